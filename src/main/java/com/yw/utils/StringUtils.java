/*
 * Cuts text to num characters plus "…", even at exactly num characters ("abc" with 3 gives
 * "abc…"); null or empty text is returned unchanged.
 */
package com.yw.utils;

import android.text.TextUtils;

public class StringUtils {

	public static String ellipsize(int num, String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		if (text.length() >= num)
			return text.substring(0, num) + "…";
		return text;
	}
	
}
