package com.yw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 1为wifi，2为移动网络，3为未连接无网络
	 * 
	 * @param ctx
	 * @return
	 */
	public static int getNetworkType(Context ctx) {
		// wifi
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi counts even while connecting and is checked first, so a device with both Wi-Fi and
		// mobile reports 1.
		// A type the phone does not have (no Wi-Fi or no mobile radio) gives no NetworkInfo.
		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState() == NetworkInfo.State.CONNECTED
				|| connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING)) {
			return 1;
		}
		// 移动网络
		else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& (connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING)) {
			return 2;
		}
		// Every other state, including disconnected, suspended and unknown, reports 3.
		return 3;
	}

}
