// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.BMapManager): no engine and no key check;
// init succeeds.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
