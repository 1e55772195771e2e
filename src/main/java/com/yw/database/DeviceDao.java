/*
 * Reads and writes rows of the Devices table through the shared DatabaseHelper, copying each row
 * to or from a DeviceSetting bean column by column. The read methods take the readable database,
 * the write methods take the writable one, and each method skips its work when the database is not
 * open. getDevicesByParentId turns matching rows into SelectionRef entries that carry level,
 * parent and selection state, while getDevice and hasDevice look up a single DeviceID. saveDevice
 * inserts or overwrites a whole row by DeviceID, updateDevice changes only the columns it is
 * given, and the three delete methods remove rows by DeviceID, by ParentId, or all of them.
 */
package com.yw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.DeviceSetting;
import com.yw.model.SelectionRef;
import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
	
	/**
	 * Resolved once per DeviceDao object from the app-wide context. Because getInstance caches the
	 * helper, every DAO shares the same SQLiteOpenHelper and therefore the same open database.
	 */
	private DatabaseHelper dbHelper = DatabaseHelper.getInstance(App.getInstance().getAppContext());
	
	/**
	 * 获取父节点下的设备列表
	 * @param parentId
	 * @return
	 */
	public List<SelectionRef> getDevicesByParentId(int parentId) {
		// Returns one SelectionRef per device whose ParentId equals parentId, ordered by
		// DeviceName. As a side effect, each device read is also handed to App.putDevice. Gives an
		// empty list when no row matches or the database is not open.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		List<SelectionRef> listRefs = new ArrayList<SelectionRef>();
		if (db.isOpen()) {
			
			String sql = "select * from Devices where ParentId = ? order by DeviceName";
	    	// parentId is bound as a string and ParentId is a TEXT column, so the comparison is
	    	// text to text. Only rows whose ParentId is exactly the decimal form, such as "12",
	    	// match; a stored "012" would not.
	    	Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(parentId)});
			while (cursor.moveToNext()) {
				
				// 读取数据
				int deviceID = cursor.getInt(cursor.getColumnIndex("DeviceID"));
		    	String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
		    	String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
		    	String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
		    	String carNum = cursor.getString(cursor.getColumnIndex("CarNum"));
		    	String carNowStatus = cursor.getString(cursor.getColumnIndex("CarNowStatus"));
		    	String hireExpireDate = cursor.getString(cursor.getColumnIndex("HireExpireDate"));
		    	String modelName = cursor.getString(cursor.getColumnIndex("ModelName"));
		    	int model = cursor.getInt(cursor.getColumnIndex("Model"));
		    	int showDW = cursor.getInt(cursor.getColumnIndex("ShowDW"));
		    	String phoneNum = cursor.getString(cursor.getColumnIndex("PhoneNum"));
		    	String carUserName = cursor.getString(cursor.getColumnIndex("CarUserName"));
		    	String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
		    	String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
		    	String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
		    	String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
		    	String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
		    	String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
		    	String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
		    	String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
		    	String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
		    	String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
		    	String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
		    	String isShift = cursor.getString(cursor.getColumnIndex("IsShift"));
		    	String parentId1 = cursor.getString(cursor.getColumnIndex("ParentId"));
		    	String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
		    	int level = cursor.getInt(cursor.getColumnIndex("Level"));
		    	String sendCommand = cursor.getString(cursor.getColumnIndex("sendCommand"));
		    	int model2 = cursor.getInt(cursor.getColumnIndex("model2"));
		    	int icon = cursor.getInt(cursor.getColumnIndex("icon"));
		    	String isCall = cursor.getString(cursor.getColumnIndex("isCall"));
		    	String phoneSOS = cursor.getString(cursor.getColumnIndex("phoneSOS"));
		    	int phoneCount = cursor.getInt(cursor.getColumnIndex("phoneCount"));
		    	String isLBS = cursor.getString(cursor.getColumnIndex("isLBS"));
		    	String isWifi = cursor.getString(cursor.getColumnIndex("isWifi"));
		    	String Speed = cursor.getString(cursor.getColumnIndex("Speed"));
		    	String Status = cursor.getString(cursor.getColumnIndex("Status"));
		    	String CarStopTime = cursor.getString(cursor.getColumnIndex("CarStopTime"));
		    	
		    	// 组合类
		    	DeviceSetting deviceBean = new DeviceSetting();
		    	deviceBean.setDeviceId(deviceID);
		    	deviceBean.setCellPhone(cellPhone);
		    	deviceBean.setDeviceName(deviceName);
		    	deviceBean.setSerialNumber(serialNumber);
		    	deviceBean.setCarNum(carNum);
		    	deviceBean.setCarNowStatus(carNowStatus);
		    	deviceBean.setHireExpireDate(hireExpireDate);
		    	deviceBean.setModelName(modelName);
		    	deviceBean.setModel(model);
		    	deviceBean.setShowDW(showDW);
		    	// The PhoneNum column goes into the bean's sim number field, and saveDevice writes
		    	// that field back to PhoneNum.
		    	deviceBean.setSimNumber(phoneNum);
		    	deviceBean.setCarUserName(carUserName);
		    	deviceBean.setSosAlarm(isSOS);
		    	deviceBean.setVibrateAlarm(isVibrate);
		    	deviceBean.setOfflineAlarm(isOffLine);
		    	deviceBean.setLowPowerAlarm(isLowbat);
		    	deviceBean.setPowerOffAlarm(isPowerOff);
		    	deviceBean.setEntryFenceAlarm(isEnter);
		    	deviceBean.setExitFenceAlarm(isExit);
		    	deviceBean.setExpireAlarm(isExpired);
		    	// IsOpen maps to the bean's notification field, and saveDevice maps it back the
		    	// same way.
		    	deviceBean.setNotificationOn(isOpen);
		    	deviceBean.setSoundAlarm(isSound);
		    	deviceBean.setShakeAlarm(isShake);
		    	deviceBean.setIsShift(isShift);
		    	deviceBean.setParentId(parentId1);
		    	deviceBean.setIsSelected(isSelected);
		    	deviceBean.setLevel(level);
		    	deviceBean.setSendCommand(sendCommand);
		    	deviceBean.setModel2(model2);
		    	deviceBean.setIcon(icon);
		    	deviceBean.setIsCall(isCall);
		    	deviceBean.setPhoneSOS(phoneSOS);
		    	deviceBean.setPhoneCount(phoneCount);
		    	deviceBean.setIsLBS(isLBS);
		    	deviceBean.setIsWifi(isWifi);
		    	deviceBean.setSpeed(Speed);
		    	deviceBean.setStatus(Status);
		    	deviceBean.setCarStopTime(CarStopTime);
		    	
		    	SelectionRef selectionRef = new SelectionRef();
		    	// Every ref built here gets type 1 and uses the DeviceID as its id.
		    	selectionRef.type = 1;
		    	selectionRef.id = deviceBean.getDeviceId();
		    	
		    	App.getInstance().putDevice(deviceBean);
		    	
		    	selectionRef.level = deviceBean.getLevel();
		    	// ParentId is stored as text, so it is parsed back to an int here. Integer.valueOf
		    	// throws NumberFormatException if the value from the bean is null or is not
		    	// decimal text.
		    	selectionRef.parentId = Integer.valueOf(deviceBean.getParentId());
		    	// Only the exact string "1" counts as selected, so null, "0" or any other text
		    	// gives false. Calling equals on the literal avoids a NullPointerException when
		    	// IsSelected is null.
		    	selectionRef.selected = "1".equals(deviceBean.getIsSelected());
		    	
		    	listRefs.add(selectionRef);
		    }
			
			// Only the cursor is closed here. The database is left open because its helper is
			// shared by every DAO.
			cursor.close();
		}
				
		return listRefs;
	}
	
	/**
	 * 通过设备ID获取设备信息
	 * @param deviceId
	 * @return
	 */
	public DeviceSetting getDevice(int deviceId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The bean is created before the query, so callers always get a non-null DeviceSetting.
		// When no row matches or the database is not open, it holds only what its constructor
		// sets; hasDevice tells that case apart from a real row.
		DeviceSetting deviceBean = new DeviceSetting();
		if (db.isOpen()) {
			
			String sql = "select * from Devices where DeviceID = ?";
	    	Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(deviceId)});
	    	// DeviceID is the primary key, so at most one row can match, and only the first row is
	    	// read.
	    	if (cursor != null && cursor.moveToFirst()) {
	    		// 读取数据
				int deviceID = cursor.getInt(cursor.getColumnIndex("DeviceID"));
		    	String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
		    	String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
		    	String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
		    	String carNum = cursor.getString(cursor.getColumnIndex("CarNum"));
		    	String carNowStatus = cursor.getString(cursor.getColumnIndex("CarNowStatus"));
		    	String hireExpireDate = cursor.getString(cursor.getColumnIndex("HireExpireDate"));
		    	String modelName = cursor.getString(cursor.getColumnIndex("ModelName"));
		    	int model = cursor.getInt(cursor.getColumnIndex("Model"));
		    	int showDW = cursor.getInt(cursor.getColumnIndex("ShowDW"));
		    	String phoneNum = cursor.getString(cursor.getColumnIndex("PhoneNum"));
		    	String carUserName = cursor.getString(cursor.getColumnIndex("CarUserName"));
		    	String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
		    	String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
		    	String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
		    	String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
		    	String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
		    	String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
		    	String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
		    	String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
		    	String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
		    	String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
		    	String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
		    	String isShift = cursor.getString(cursor.getColumnIndex("IsShift"));
		    	String parentId = cursor.getString(cursor.getColumnIndex("ParentId"));
		    	String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
		    	int level = cursor.getInt(cursor.getColumnIndex("Level"));
		    	String sendCommand = cursor.getString(cursor.getColumnIndex("sendCommand"));
		    	int model2 = cursor.getInt(cursor.getColumnIndex("model2"));
		    	int icon = cursor.getInt(cursor.getColumnIndex("icon"));
		    	String isCall = cursor.getString(cursor.getColumnIndex("isCall"));
		    	String phoneSOS = cursor.getString(cursor.getColumnIndex("phoneSOS"));
		    	int phoneCount = cursor.getInt(cursor.getColumnIndex("phoneCount"));
		    	String isLBS = cursor.getString(cursor.getColumnIndex("isLBS"));
		    	String isWifi = cursor.getString(cursor.getColumnIndex("isWifi"));
		    	String Speed = cursor.getString(cursor.getColumnIndex("Speed"));
		    	String Status = cursor.getString(cursor.getColumnIndex("Status"));
		    	String CarStopTime = cursor.getString(cursor.getColumnIndex("CarStopTime"));
		    	
		    	// 组合类
		    	deviceBean.setDeviceId(deviceID);
		    	deviceBean.setCellPhone(cellPhone);
		    	deviceBean.setDeviceName(deviceName);
		    	deviceBean.setSerialNumber(serialNumber);
		    	deviceBean.setCarNum(carNum);
		    	deviceBean.setCarNowStatus(carNowStatus);
		    	deviceBean.setHireExpireDate(hireExpireDate);
		    	deviceBean.setModelName(modelName);
		    	deviceBean.setModel(model);
		    	deviceBean.setShowDW(showDW);
		    	deviceBean.setSimNumber(phoneNum);
		    	deviceBean.setCarUserName(carUserName);
		    	deviceBean.setSosAlarm(isSOS);
		    	deviceBean.setVibrateAlarm(isVibrate);
		    	deviceBean.setOfflineAlarm(isOffLine);
		    	deviceBean.setLowPowerAlarm(isLowbat);
		    	deviceBean.setPowerOffAlarm(isPowerOff);
		    	deviceBean.setEntryFenceAlarm(isEnter);
		    	deviceBean.setExitFenceAlarm(isExit);
		    	deviceBean.setExpireAlarm(isExpired);
		    	deviceBean.setNotificationOn(isOpen);
		    	deviceBean.setSoundAlarm(isSound);
		    	deviceBean.setShakeAlarm(isShake);
		    	deviceBean.setIsShift(isShift);
		    	deviceBean.setParentId(parentId);
		    	deviceBean.setIsSelected(isSelected);
		    	deviceBean.setLevel(level);
		    	deviceBean.setSendCommand(sendCommand);
		    	deviceBean.setModel2(model2);
		    	deviceBean.setIcon(icon);
		    	deviceBean.setIsCall(isCall);
		    	deviceBean.setPhoneSOS(phoneSOS);
		    	deviceBean.setPhoneCount(phoneCount);
		    	deviceBean.setIsLBS(isLBS);
		    	deviceBean.setIsWifi(isWifi);
		    	deviceBean.setSpeed(Speed);
		    	deviceBean.setStatus(Status);
		    	deviceBean.setCarStopTime(CarStopTime);
	    	}
	    	cursor.close();
		}
		
		return deviceBean;
	}
	
	/**
	 * 判断设备是否存在
	 * @param deviceId
	 * @return true:存在, false:不存在
	 */
	public boolean hasDevice(int deviceId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean hasData = false;
		if (db.isOpen()) {
			
			// All columns are fetched, but the result depends only on whether moveToFirst finds a
			// row. An empty result leaves hasData false.
			String sql = "select * from Devices where DeviceID = ?";
	    	Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(deviceId)});
	    	if (cursor != null && cursor.moveToFirst()) {
	    		hasData = true;
	    	}
	    	cursor.close();
		}
		return hasData;
	}
	
	/**
	 * Changes only the columns present in values, and only on the row with this DeviceID. When no
	 * such row exists, nothing is written and no row is inserted. Keys in values must be Devices
	 * column names such as "Speed" or "IsSelected".
	 */
	public void updateDevice(int deviceId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(DatabaseHelper.DEVICES_TABLE_NAME, values, "DeviceID = ?", new String[] {String.valueOf(deviceId)});
		}
	}
	
	public void deleteDevice(int deviceId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes at most one row, since DeviceID is the primary key; an id with no row
			// deletes nothing.
			db.delete(DatabaseHelper.DEVICES_TABLE_NAME, "DeviceID = ?", new String[] {String.valueOf(deviceId)});
		}
	}

	public void deleteDevicesByParentId(int parentId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Uses the same text comparison on ParentId as getDevicesByParentId, so it removes
			// exactly the rows that method would list for the same parentId.
			db.delete(DatabaseHelper.DEVICES_TABLE_NAME, "ParentId = ?", new String[] {String.valueOf(parentId)});
		}
	}
	
	public void deleteAllDevices() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// A null where clause makes delete remove every row of Devices while keeping the table
			// itself.
			db.delete(DatabaseHelper.DEVICES_TABLE_NAME, null, null);
		}
	}
	
	public void saveDevice(DeviceSetting deviceBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The whole row is built before the database is checked, and nothing is written when the
		// database is not open.
		ContentValues values = new ContentValues();
		
		// DeviceID is always put, so replace can find and overwrite an existing row with the same
		// key.
		values.put("DeviceID", deviceBean.getDeviceId());
		
		// String fields are put only when non-null. Because replace deletes the old row and
		// inserts a new one, a field left out here ends up NULL in the table instead of keeping
		// its stored value. updateDevice is the way to change some columns while keeping the rest.
		if (deviceBean.getCellPhone() != null) {
			values.put("CellPhone", deviceBean.getCellPhone());
		}
		
		if (deviceBean.getDeviceName() != null) {
			values.put("DeviceName", deviceBean.getDeviceName());
		}
		
		if (deviceBean.getSerialNumber() != null) {
			values.put("SerialNumber", deviceBean.getSerialNumber());
		}
		
		if (deviceBean.getCarNum() != null) {
			values.put("CarNum", deviceBean.getCarNum());
		}
		
		if (deviceBean.getCarNowStatus() != null) {
			values.put("CarNowStatus", deviceBean.getCarNowStatus());
		}
		
		if (deviceBean.getHireExpireDate() != null) {
			values.put("HireExpireDate", deviceBean.getHireExpireDate());
		}
		
		if (deviceBean.getModelName() != null) {
			values.put("ModelName", deviceBean.getModelName());
		}
		
		// Model and ShowDW, like Level, model2, icon and phoneCount below, are put without a null
		// check, so they are written on every save.
		values.put("Model", deviceBean.getModel());
		values.put("ShowDW", deviceBean.getShowDW());
		
		if (deviceBean.getSimNumber() != null) {
			// The bean's sim number field is stored in the PhoneNum column, matching the reads in
			// getDevice.
			values.put("PhoneNum", deviceBean.getSimNumber());
		}
		
		if (deviceBean.getCarUserName() != null) {
			values.put("CarUserName", deviceBean.getCarUserName());
		}
		if (deviceBean.getSosAlarm() != null) {
			values.put("IsSOS", deviceBean.getSosAlarm());
		}
		if (deviceBean.getVibrateAlarm() != null) {
			values.put("IsVibrate", deviceBean.getVibrateAlarm());
		}
		if (deviceBean.getOfflineAlarm() != null) {
			values.put("IsOffLine", deviceBean.getOfflineAlarm());
		}
		if (deviceBean.getLowPowerAlarm() != null) {
			values.put("IsLowbat", deviceBean.getLowPowerAlarm());
		}
		if (deviceBean.getPowerOffAlarm() != null) {
			values.put("IsPowerOff", deviceBean.getPowerOffAlarm());
		}
		if (deviceBean.getEntryFenceAlarm() != null) {
			values.put("IsEnter", deviceBean.getEntryFenceAlarm());
		}
		if (deviceBean.getExitFenceAlarm() != null) {
			values.put("IsExit", deviceBean.getExitFenceAlarm());
		}
		if (deviceBean.getExpireAlarm() != null) {
			values.put("IsExpired", deviceBean.getExpireAlarm());
		}
		if (deviceBean.getNotificationOn() != null) {
			values.put("IsOpen", deviceBean.getNotificationOn());
		}
		if (deviceBean.getSoundAlarm() != null) {
			values.put("IsSound", deviceBean.getSoundAlarm());
		}
		if (deviceBean.getShakeAlarm() != null) {
			values.put("IsShake", deviceBean.getShakeAlarm());
		}
		if (deviceBean.getIsShift() != null) {
			values.put("IsShift", deviceBean.getIsShift());
		}
		if (deviceBean.getParentId() != null) {
			values.put("ParentId", deviceBean.getParentId());
		}
		if (deviceBean.getIsSelected() != null) {
			values.put("IsSelected", deviceBean.getIsSelected());
		}
		
		values.put("Level", deviceBean.getLevel());
		
		if (deviceBean.getSendCommand() != null) {
			values.put("sendCommand", deviceBean.getSendCommand());
		}
		
		values.put("model2", deviceBean.getModel2());
		values.put("icon", deviceBean.getIcon());
		
		if (deviceBean.getIsCall() != null) {
			values.put("isCall", deviceBean.getIsCall());
		}
		if (deviceBean.getPhoneSOS() != null) {
			values.put("phoneSOS", deviceBean.getPhoneSOS());
		}
		values.put("phoneCount", deviceBean.getPhoneCount());
		
		if (deviceBean.getIsLBS() != null) {
			values.put("isLBS", deviceBean.getIsLBS());
		}
		if (deviceBean.getIsWifi() != null) {
			values.put("isWifi", deviceBean.getIsWifi());
		}
		
		if (deviceBean.getSpeed() != null) {
			values.put("Speed", deviceBean.getSpeed());
		}
		if (deviceBean.getStatus() != null) {
			values.put("Status", deviceBean.getStatus());
		}
		if (deviceBean.getCarStopTime() != null) {
			values.put("CarStopTime", deviceBean.getCarStopTime());
		}
		
		if (db.isOpen()) {
			// replace runs SQLite's INSERT OR REPLACE. If a row with DeviceID 42 already exists,
			// that row is removed and this one is inserted; otherwise a new row is added. The
			// return value (the new row id, or -1 on failure) is ignored.
			db.replace(DatabaseHelper.DEVICES_TABLE_NAME, null, values);
		}
	}
}
