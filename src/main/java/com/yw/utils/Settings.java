/*
 * Singleton over the private "config" SharedPreferences. Its typed getters and setters commit each
 * write at once. Some variants build the stored key by joining strings: key+"ID"+id, key+suffix,
 * or key plus the current LoginMode value and id. That way one setting can hold a separate value
 * per id or per login mode. The constructor calls App.getInstance(), so the first getInstance must
 * come after the application has been created.
 */
package com.yw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Settings {

	private Context context;

	private SharedPreferences prefs = null;

	/**
	 * Read by WXPayEntryActivity when it registers with the WeChat SDK.
	 */
	public static String wxAppId = "YOUR_WX_APP_ID";

	public Settings() {
		context = App.getInstance().getApplicationContext();
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getStringById(String key, int id) {
		// Key "Name" with id 7 reads "NameID7"; an empty string when it is absent.
		return prefs.getString(key + "ID" + String.valueOf(id), "");
	}

	public void putStringById(String key, int id, String value) {
		prefs.edit().putString(key + "ID" + String.valueOf(id), value).commit();
	}

	public String getSuffixedString(String key, String suffix) {
		return prefs.getString(key + suffix, "");
	}

	public void putSuffixedString(String key, String suffix, String value) {
		prefs.edit().putString(key + suffix, value).commit();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getLoginModeInt(String key, int id) {
		// With LoginMode stored as 2, key "X" and id 5 read "XLoginMode2ID5"; 0 when it is absent.
		return prefs.getInt(
				key + "LoginMode" + String.valueOf(getInt("LoginMode")) + "ID"
						+ String.valueOf(id), 0);
	}

	public void putLoginModeInt(String key, int id, int value) {
		prefs.edit()
				.putInt(
						key + "LoginMode" + String.valueOf(getInt("LoginMode"))
								+ "ID" + String.valueOf(id), value).commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	private static Lock lock = new ReentrantLock();
	private static Settings instance = null;

	public static Settings getInstance() {
		// The lock makes threads that race on the first call share one instance.
		lock.lock();
		if (instance == null) {
			instance = new Settings();
		}
		lock.unlock();

		return instance;
	}

	public String packageName;

}
