/*
 * Application object for the whole process. onCreate stores the singleton, starts the Baidu map
 * SDK and map manager, configures Universal Image Loader, samples the network type and sets
 * AppConfig.debugMode. Other code reads lazy caches through it: device and contact settings loaded
 * from their DAOs on a first miss, and a static account list built from the user selected in
 * Settings. Activities register themselves so that finishAllActivities can close them together.
 * getInstance returns null until onCreate has run.
 */
package com.yw.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yw.database.DeviceDao;
import com.yw.database.UserDao;
import com.yw.model.DeviceSetting;
import com.yw.model.SelectionRef;
import com.yw.model.UserAlarmSetting;
import com.yw.ocwl.qchl.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application {

	private static App instance;

	public BMapManager mapManager = null;

	public String serverAddress;
	public double longitude, latitude;
	/**
	 * Taken once at startup from NetworkUtils (1 Wi-Fi, 2 mobile, 3 none) and not refreshed here.
	 */
	public static int networkType;

	private Context appContext;
	private List<Activity> activities = new ArrayList<Activity>();

	private boolean loggedIn;

	/**
	 * Static, so it is shared by all callers; clearAccountCache sets it to null so the next
	 * getAccounts rebuilds it.
	 */
	private static List<SelectionRef> accountCache;

	private Map<Integer, DeviceSetting> deviceCache;
	private Map<Integer, UserAlarmSetting> contactCache;

	private static ThemeStyle themeStyle;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		SDKInitializer.initialize(appContext);

		// 初始化百度地图
		initBaiduMap(this);

		// UIL
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_empty) // resource or
																// drawable
				.showImageOnFail(R.drawable.head_empty) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		// The disk cache is capped at 1024*1024*50 = 52,428,800 bytes or 100 files.
		ImageLoaderConfiguration universalImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.discCacheSize(1024 * 1024 * 50).discCacheFileCount(100)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(universalImageLoaderConfiguration);

		// 网络类型
		networkType = NetworkUtils.getNetworkType(this);

		AppConfig.debugMode = isDebuggable(this);
	}

	public static boolean isDebuggable(Context context)
	{
	    boolean debuggable = false;
	 
	    try
	    {
	        // A nonzero bitwise AND with FLAG_DEBUGGABLE means the app is marked debuggable; any
	        // exception reports false.
	        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }
	    catch(Exception e)
	    {
	        return false;
	    }
	 
	    return debuggable;
	}
	
	static class MapListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	// 初始化百度地图
	public void initBaiduMap(Context context) {
		// An existing manager is reused on repeat calls, but init is still run each time, and a
		// false result shows a toast.
		if (mapManager == null) {
			mapManager = new BMapManager(context);
		}
		if (!mapManager.init(new MapListener())) {
			Toast.makeText(App.getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
		Log.d("devlog", "initEngineManager");
	}

	public Map<Integer, DeviceSetting> getDeviceCache() {
		if (deviceCache == null) {
			deviceCache = new java.util.HashMap<Integer, DeviceSetting>();
		}
		return deviceCache;
	}

	/**
	 * A miss loads from DeviceDao and caches whatever comes back, null included, so containsKey is
	 * true afterwards and the DAO is not asked again for that id.
	 */
	public DeviceSetting getDevice(int deviceId) {
		if (!getDeviceCache().containsKey(deviceId)) {
			DeviceDao deviceDao = new DeviceDao();
			getDeviceCache().put(deviceId, deviceDao.getDevice(deviceId));
		}
		return getDeviceCache().get(deviceId);
	}

	/**
	 * Replaces any cached entry that has the same device id.
	 */
	public void putDevice(DeviceSetting device) {
		this.getDeviceCache().put(device.getDeviceId(), device);
	}

	public Map<Integer, UserAlarmSetting> getContactCache() {
		if (contactCache == null) {
			contactCache = new java.util.HashMap<Integer, UserAlarmSetting>();
		}
		return contactCache;
	}

	/**
	 * Same miss-then-load pattern as getDevice, using UserDao.
	 */
	public UserAlarmSetting getContact(int userId) {
		if (!getContactCache().containsKey(userId)) {
			UserDao userDao = new UserDao();
			getContactCache().put(userId, userDao.getUser(userId));
		}
		return getContactCache().get(userId);
	}

	public void putContact(UserAlarmSetting contact) {
		this.getContactCache().put(contact.getUserId(), contact);
	}

	public Context getAppContext() {
		return appContext;
	}

	public static App getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * If the list changes during the loop, the ConcurrentModificationException is caught and the
	 * loop starts over; activities already finishing are skipped on the retry.
	 */
	public void finishAllActivities() {
		try {
			for (Activity activity : activities) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		} catch (ConcurrentModificationException e) {
			finishAllActivities();
		}
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * List order is the selected user first (also marked active in the contact cache), then the
	 * users under it, then the devices under it, all keyed by the SelectUserID setting.
	 */
	public List<SelectionRef> getAccounts() {
		if (accountCache == null) {
			accountCache = new ArrayList<SelectionRef>();
			UserDao userDao = new UserDao();
			DeviceDao deviceDao = new DeviceDao();
			SelectionRef model = userDao.getUserItem(Settings.getInstance()
					.getInt("SelectUserID"));
			getContact(model.id).setActive(true);
			accountCache.add(model);
			accountCache.addAll(userDao.getUsersByParent(Settings
					.getInstance().getInt("SelectUserID")));
			accountCache.addAll(deviceDao.getDevicesByParentId(Settings
					.getInstance().getInt("SelectUserID")));
		}
		return accountCache;
	}

	public static void clearAccountCache() {
		accountCache = null;
	}

	/**
	 * Style 1 is used until setThemeStyle gives another.
	 */
	public ThemeStyle getThemeStyle() {
		if (themeStyle == null) {
			themeStyle = new ThemeStyle(1);
		}
		return themeStyle;
	}

	public void setThemeStyle(ThemeStyle style) {
		themeStyle = style;
	}
}
