/*
 * Creates and migrates the app's local SQLite database, which holds five tables: devices, users,
 * per-device locations, sent commands and saved logins. getInstance caches one helper in a static
 * field, so every caller shares the same SQLiteOpenHelper and the connection it manages.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet and onUpgrade when the
 * version stored in the file is lower than VERSION. For that reason onCreate has to describe the
 * newest schema in full, while onUpgrade carries older files forward one step at a time.
 */
package com.yw.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * 数据库版本号
	 */
	public static final int VERSION = 5;
	/**
	 * Filled on the first call to getInstance and reused after that. The constructor is private,
	 * so getInstance is the only way to obtain a helper.
	 */
	private static DatabaseHelper instance;
	
	/*
	 * 定位信息表名称
	 */
	public static final String LOCATIONS_TABLE_NAME = "Locations";
	/*
	 * 设备信息表名称
	 */
	public static final String DEVICES_TABLE_NAME = "Devices";
	/*
	 * 用户信息表名称
	 */
	public static final String USERS_TABLE_NAME = "Users";
	/*
	 * 发送指令表名称
	 */
	public static final String SENDS_TABLE_NAME = "Sends";
	
	/*
	 * 保存帐号密码表
	 */
	public static final String LOGINS_TABLE_NAME = "Logins";
	
	/**
	 * 数据库名字
	 */
	private static String getDbFileName() {
		// The file name is fixed, so all five tables live in this one file. Changing the name
		// would make the app start from a new, empty database instead of migrating the old file.
		return "acsh_demo.db";
	}

	private DatabaseHelper(Context context) {
		// Passing VERSION here makes SQLiteOpenHelper compare it with the version stored in the
		// file when the database is first opened. Raising VERSION to 6 without adding a case 5 to
		// onUpgrade would leave existing files unchanged, while fresh installs would get whatever
		// onCreate builds.
		super(context, getDbFileName(), null, VERSION);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null ) {
			// Only the first call creates the helper, and later calls ignore their context
			// argument. The application context is stored rather than the one passed in, so the
			// cached helper does not keep the caller's activity or service alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Runs once, when the database file is first created. Each table is built in its own
	 * StringBuffer and executed as a separate statement, because execSQL runs a single SQL
	 * statement.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/***************************************************************************************************/
		/********************************************** 设备列表信息 ***************************************/
		/***************************************************************************************************/
		StringBuffer deviceSql = new StringBuffer();
		// DeviceID is declared INTEGER PRIMARY KEY, which makes it the row id, so each device has
		// at most one row. DeviceDao.saveDevice relies on this to overwrite an existing row
		// through replace. The columns isCall through CarStopTime are the ones onUpgrade adds to
		// older files, so any column added here must also get a new onUpgrade case.
		deviceSql.append("CREATE TABLE ").append(DEVICES_TABLE_NAME).append(" (")
				.append("CellPhone TEXT, ")     		// 设备手机号码
				.append("DeviceName TEXT, ")       		// 设备名称
				.append("SerialNumber TEXT, ")          // 设备SN
				.append("CarNum TEXT, ")    		    // 车牌号
				.append("CarNowStatus TEXT, ")          // 车辆状态
				.append("HireExpireDate TEXT, ")        // 截止日期
				.append("ModelName TEXT, ")             // 设备类型名称
				.append("Model INTEGER, ")              // 设备类型
				.append("ShowDW INTEGER, ")             // 单位
				.append("PhoneNum TEXT, ")              // 驾车人手机号码
				.append("CarUserName TEXT, ")           // 联系人
				.append("IsSOS TEXT, ")                 // 紧急情况
				.append("IsVibrate TEXT, ")             // 震动报警
				.append("IsOffLine TEXT, ")             // 离线报警
				.append("IsLowbat TEXT, ")              // 低电报警
				.append("IsPowerOff TEXT, ")            // 断电报警
				.append("IsEnter TEXT, ")               // 进围栏
				.append("IsExit TEXT, ")                // 出围栏
				.append("IsExpired TEXT, ")             // 到期提醒
				.append("IsOpen TEXT, ")                // 开门报警
				.append("IsSound TEXT, ")               // 声音报警
				.append("IsShake TEXT, ")               // 移动报警
				.append("IsShift TEXT, ")               // 偏移报警
				.append("ParentId TEXT, ")              // 父节点ID
				.append("IsSelected TEXT, ")            // 是否选中
				.append("Level INTEGER, ")              // 层级
				.append("sendCommand TEXT, ")           // 发送指令方式
				.append("model2 INTEGER, ")             // 设备类型2
				.append("icon INTEGER, ")               // 图标ID
				.append("isCall TEXT, ")                // 是否回拨
				.append("phoneSOS TEXT, ")              // sos号码
				.append("phoneCount INTEGER, ")         // 号码个数
				.append("isLBS TEXT, ")                 // 是否开启LBS定位
				.append("isWifi TEXT, ")                // 是否开启wifi定位
				.append("Speed TEXT, ")                 // 汽车速度
				.append("Status TEXT, ")                // 车辆状态
				.append("CarStopTime TEXT, ")           // 停车时间
				.append("DeviceID INTEGER PRIMARY KEY);"); // 设备ID
		db.execSQL(deviceSql.toString());
		
		/***************************************************************************************************/
		/********************************************** 用户列表信息 ***************************************/
		/***************************************************************************************************/
		StringBuffer userSql = new StringBuffer();
		// Keyed by UserID, so each user has at most one row. It repeats the alarm flag columns of
		// Devices, IsSOS through IsShift, together with the parent, selection and level columns.
		userSql.append("CREATE TABLE ").append(USERS_TABLE_NAME).append(" (")
				.append("UserName TEXT, ")              // 用户名
				.append("LoginName TEXT, ")             // 登录名
				.append("HeadImg TEXT, ")               // 头像图片链接
				.append("FirstName TEXT, ")             // 名字
				.append("CellPhone TEXT, ")             // 手机号码
				.append("PrimaryEmail TEXT, ")          // 邮箱
				.append("Address TEXT, ")               // 地址
				.append("IsSOS TEXT, ")                 // 紧急情况
				.append("IsVibrate TEXT, ")             // 震动报警
				.append("IsOffLine TEXT, ")             // 离线报警
				.append("IsLowbat TEXT, ")              // 低电报警
				.append("IsPowerOff TEXT, ")            // 断电报警
				.append("IsEnter TEXT, ")               // 进围栏
				.append("IsExit TEXT, ")                // 出围栏
				.append("IsExpired TEXT, ")             // 到期提醒
				.append("IsOpen TEXT, ")                // 开门报警
				.append("IsSound TEXT, ")               // 声音报警
				.append("IsShake TEXT, ")               // 移动报警
				.append("IsShift TEXT, ")               // 偏移报警
				.append("ParentID TEXT, ")              // 父节点ID
				.append("IsSelected TEXT, ")            // 是否选中
				.append("Level INTEGER, ")              // 层级
				.append("UserID INTEGER PRIMARY KEY);");// 用户ID
		db.execSQL(userSql.toString());
		
		/***************************************************************************************************/
		/********************************************** 设备定位信息 ***************************************/
		/***************************************************************************************************/
		StringBuffer locationSql = new StringBuffer();
		// Keyed by DeviceID, so the table keeps at most one position per device. Corrected
		// coordinates (Latitude, Longitude) and original coordinates (OLatitude, OLongitude) are
		// stored side by side.
		locationSql.append("CREATE TABLE ").append(LOCATIONS_TABLE_NAME).append(" (")
				.append("DeviceName TEXT, ")            // 设备名称
				.append("DeviceUtcDate TEXT, ")         // 设备UTC时间
				.append("Latitude DOUBLE, ")            // 纠偏纬度
				.append("Longitude DOUBLE, ")           // 纠偏经度
				.append("OLatitude DOUBLE, ")           // 原纬度
				.append("OLongitude DOUBLE, ")          // 原经度
				.append("Course TEXT, ")                // 汽车方向
				.append("Speed TEXT, ")                 // 汽车速度
				.append("CarNowStatus TEXT, ")          // 汽车状态
				.append("Status TEXT, ")                // 车辆状态
				.append("CarStopTime TEXT, ")           // 停车时间
				.append("icon INTEGER, ")               // 图标ID
				.append("battery INTEGER, ")            // 电量
				.append("ServerUtcDate TEXT, ")         // 服务器UTC时间
				.append("batdj INTEGER, ")              // 电量等级
				.append("DeviceID INTEGER PRIMARY KEY);"); // 设备ID
		db.execSQL(locationSql.toString());

		/***************************************************************************************************/
		/********************************************** 发送指令列表信息 ***************************************/
		/***************************************************************************************************/
		StringBuffer sendsSql = new StringBuffer();
		// imei is the primary key, so the table can hold at most one entry per IMEI.
		sendsSql.append("CREATE TABLE ").append(SENDS_TABLE_NAME).append(" (")
				.append("time TEXT, ")    		 // log创建时间
				.append("sendtype INTEGER, ")    // log指令类型
				.append("command TEXT, ")        // log指令字段
				.append("description TEXT, ")    // log描述字段
				.append("imei TEXT PRIMARY KEY);");  // IMEI号
		db.execSQL(sendsSql.toString());
		
		
		/***************************************************************************************************/
		/********************************************** 保存用户信息 ***************************************/
		/***************************************************************************************************/
		StringBuffer loginsSql = new StringBuffer();
	    // loginName is the primary key, so each login name has at most one saved row. The same
	    // statement is repeated in onUpgrade case 4, and both copies must stay identical so that
	    // fresh and upgraded installs end up with the same table.
	    loginsSql.append("CREATE TABLE ").append(LOGINS_TABLE_NAME).append(" (")
				.append("pwd TEXT, ")       //密码
				.append("loginMode INTEGER, ")   //登录模式
				.append("loginName TEXT PRIMARY KEY);"); //登录名
	    db.execSQL(loginsSql.toString());
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case ends with break, so execution starts at the case that matches oldVersion and
        // falls through every later case, applying each migration in order. For example, a file at
        // version 2 runs cases 2, 3 and 4: it adds Speed, Status and CarStopTime to Devices, adds
        // batdj to Locations, and creates Logins. A file at version 4 only creates Logins, and
        // newVersion is never consulted.
        switch (oldVersion) {
            case 1:
            	// ALTER TABLE ADD COLUMN without a default leaves every existing row with NULL in
            	// the new column.
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "isCall" + " text");
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "phoneSOS" + " text");
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "phoneCount" + " integer");
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "isLBS" + " text");
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "isWifi" + " text");
            	
            	// Prints the step number to standard output, so the log shows which migrations
            	// ran.
            	System.out.println("onUpgrade>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>          1");
            case 2:
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "Speed" + " text");
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "Status" + " text");
            	db.execSQL("alter table " + DEVICES_TABLE_NAME + " add column " + "CarStopTime" + " integer");
            	
            	System.out.println("onUpgrade>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>          2");
            case 3:
            	
            	// Step 3 touches only Locations.
            	db.execSQL("alter table " + LOCATIONS_TABLE_NAME + " add column " + "batdj" + " integer");
            	System.out.println("onUpgrade>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>          3");
            case 4:
            	// Version-4 files have no Logins table yet. Creating it is the last step, so a
            	// file at any older version ends up with the same Logins table that onCreate
            	// builds.
            	StringBuffer loginsSql = new StringBuffer();
        	    loginsSql.append("CREATE TABLE ").append(LOGINS_TABLE_NAME).append(" (")
        				.append("pwd TEXT, ")       //密码
        				.append("loginMode INTEGER, ")   //登录模式
        				.append("loginName TEXT PRIMARY KEY);"); //登录名
    	        db.execSQL(loginsSql.toString());
    	        System.out.println("onUpgrade>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>          4");
        }

	}
}
