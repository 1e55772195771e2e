// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): the native engine is not loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context appContext) {
	}
}
