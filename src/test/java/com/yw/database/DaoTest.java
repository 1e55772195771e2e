/*
 * Checks that DeviceDao, UserDao, LocationDao, LoginDao and SendDao store rows in the Robolectric
 * app's database and read them back, either through the same DAO or through a raw query. The
 * helpers build DeviceSetting and UserAlarmSetting objects with fixed field values, so each
 * assertion shows that a column survives the round trip. App.getAccounts builds its tree from the
 * user and device tables and caches it statically, so the account test clears that cache before
 * reading, and tearDown clears it afterwards.
 */
package com.yw.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.yw.model.DeviceLocation;
import com.yw.model.DeviceSetting;
import com.yw.model.ItemRecord;
import com.yw.model.LoginInfo;
import com.yw.model.SelectionRef;
import com.yw.model.UserAlarmSetting;
import com.yw.utils.App;
import com.yw.utils.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The local store as the sign-in and the main screens use it: saved, then read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@After
	public void tearDown() {
		// The account tree is kept statically; later tests build their own.
		App.clearAccountCache();
	}

	/**
	 * Every device gets level 1, model 86, icon 106, status Move and a SIM number of 1380000
	 * followed by the id, e.g. 11 gives 138000011; only the id, name, parent and selection vary.
	 */
	private static DeviceSetting device(int id, String name, String parentId, String selected) {
		DeviceSetting d = new DeviceSetting();
		d.setDeviceId(id);
		d.setDeviceName(name);
		d.setParentId(parentId);
		d.setIsSelected(selected);
		d.setLevel(1);
		d.setModel(86);
		d.setModelName("GT" + id);
		d.setIcon(106);
		d.setStatus("Move");
		d.setSosAlarm("1");
		d.setEntryFenceAlarm("0");
		d.setSimNumber("1380000" + id);
		return d;
	}

	/**
	 * Users carry only id, name, parent, selection and level; a test that checks alarm fields sets
	 * them itself.
	 */
	private static UserAlarmSetting user(int id, String name, String parentId, String selected, int level) {
		UserAlarmSetting u = new UserAlarmSetting();
		u.setUserId(id);
		u.setUserName(name);
		u.setParentId(parentId);
		u.setIsSelected(selected);
		u.setLevel(level);
		return u;
	}

	@Test
	public void deviceListOfAUserIsReadBackSortedAndCached() {
		DeviceDao dao = new DeviceDao();
		// Saved with 12 before 11, while the list is expected back as 11 then 12; device 13
		// belongs to parent 8.
		dao.saveDevice(device(12, "Van", "7", "0"));
		dao.saveDevice(device(11, "Car", "7", "1"));
		dao.saveDevice(device(13, "Bike", "8", "0"));

		List<SelectionRef> list = dao.getDevicesByParentId(7);
		assertEquals(2, list.size());
		assertEquals(11, list.get(0).id);
		// A type of 1 marks a device entry; users in the account tree below carry type 0.
		assertEquals(1, list.get(0).type);
		// parentId is saved as the text "7" and comes back as the number 7.
		assertEquals(7, list.get(0).parentId);
		assertEquals(1, list.get(0).level);
		assertTrue(list.get(0).selected);
		assertFalse(list.get(1).selected);

		DeviceSetting car = list.get(0).getDevice();
		assertEquals("Car", car.getDeviceName());
		assertEquals(86, car.getModel());
		assertEquals("GT11", car.getModelName());
		assertEquals(106, car.getIcon());
		assertEquals("Move", car.getStatus());
		assertEquals("1", car.getSosAlarm());
		assertEquals("0", car.getEntryFenceAlarm());
		assertEquals("138000011", car.getSimNumber());

		assertTrue(dao.hasDevice(13));
		dao.deleteDevicesByParentId(8);
		assertFalse(dao.hasDevice(13));
		// A missing device reads back as an object with id 0, not as null.
		assertEquals(0, dao.getDevice(13).getDeviceId());
	}

	@Test
	public void accountTreeIsTheSelectedUserItsChildrenAndItsDevices() {
		// As the sign-in does: the account's users and devices replace the stored ones.
		UserDao users = new UserDao();
		// Both tables are emptied first because the database may still hold rows saved by other
		// tests.
		users.deleteAllUsers();
		new DeviceDao().deleteAllDevices();
		UserAlarmSetting root = user(7, "Fleet", "0", "1", 0);
		root.setSosAlarm("1");
		root.setEntryFenceAlarm("0");
		users.saveUser(root);
		users.saveUser(user(9, "Branch", "7", "0", 1));
		// User 5 sits under 9, two levels below the root, and the tree of three asserted below
		// leaves it out.
		users.saveUser(user(5, "Aaa", "9", "0", 2));
		new DeviceDao().saveDevice(device(21, "Truck", "7", "1"));
		Settings.getInstance().putInt("SelectUserID", 7);
		// Cleared after the writes so that getAccounts builds from these rows rather than from a
		// tree cached earlier.
		App.clearAccountCache();

		List<SelectionRef> tree = App.getInstance().getAccounts();
		assertEquals(3, tree.size());
		assertEquals(7, tree.get(0).id);
		assertEquals(0, tree.get(0).type);
		assertTrue(tree.get(0).selected);
		assertEquals(9, tree.get(1).id);
		assertEquals(7, tree.get(1).parentId);
		assertEquals(1, tree.get(1).level);
		assertEquals(21, tree.get(2).id);
		assertEquals(1, tree.get(2).type);
		assertTrue(tree.get(0).getUser().isActive());

		// IsSOS and IsEnter are separate columns.
		UserAlarmSetting back = users.getUser(7);
		assertEquals("1", back.getSosAlarm());
		assertEquals("0", back.getEntryFenceAlarm());
		assertEquals("Branch", users.getUsersByParent(7).get(0).getUser().getUserName());
	}

	@Test
	public void deviceLocationIsReadBack() {
		LocationDao dao = new LocationDao();
		// With no row, this returns null, unlike DeviceDao.getDevice.
		assertNull(dao.getLocation(31));
		DeviceLocation l = new DeviceLocation();
		l.setDeviceId(31);
		l.setDeviceName("Car");
		l.setLatitude(22.5);
		l.setLongitude(114.1);
		l.setOLat(22.49);
		l.setOLng(114.09);
		l.setCourse("due north");
		l.setCarNowStatus("Stop");
		l.setCarStopTime("75");
		l.setIcon(106);
		l.setBattery(80);
		l.setBatteryLevel(4);
		l.setDeviceUtcDate("2024/01/31 20:30:00");
		dao.saveLocation(l);

		DeviceLocation back = dao.getLocation(31);
		assertEquals(22.5, back.getLatitude(), 0);
		// OLat and OLng are stored apart from Latitude and Longitude; a delta of 0 demands the
		// exact double back.
		assertEquals(114.09, back.getOLng(), 0);
		assertEquals("due north", back.getCourse());
		assertEquals("Stop", back.getCarNowStatus());
		assertEquals("75", back.getCarStopTime());
		assertEquals(106, back.getIcon());
		assertEquals(4, back.getBatteryLevel());
		assertEquals("2024/01/31 20:30:00", back.getDeviceUtcDate());
		assertNull(back.getAddress());
	}

	@Test
	public void rememberedLoginIsKeptPerModeAndReplaced() {
		LoginDao dao = new LoginDao();
		LoginInfo info = new LoginInfo();
		info.loginMode = 1;
		info.loginName = "demo";
		info.pwd = "old";
		// Saving the same mode and name again replaces the row, so one login remains with the
		// second password, and mode 2 sees none.
		dao.saveLogin(info);
		info.pwd = "new";
		dao.saveLogin(info);

		List<LoginInfo> logins = dao.getLogins(1);
		assertEquals(1, logins.size());
		assertEquals("new", logins.get(0).pwd);
		assertEquals(0, dao.getLogins(2).size());
		// Deletion is keyed by both mode and name.
		dao.deleteLogin(1, "demo");
		assertEquals(0, dao.getLogins(1).size());
	}

	@Test
	public void sentCommandIsStored() {
		ItemRecord record = new ItemRecord();
		record.deviceId = 11;
		record.sendTime = "2024/01/31 20:30:00";
		record.sendMode = 2;
		record.commandKey = "DY";
		record.content = "13800000000";
		new SendDao(App.getInstance()).saveSend(record);

		// A raw query pins the column names: deviceId is stored in imei, sendMode in sendtype,
		// commandKey in command and content in description.
		Cursor c = DatabaseHelper.getInstance(App.getInstance()).getReadableDatabase()
				.rawQuery("select * from Sends where imei = ?", new String[] {"11"});
		assertTrue(c.moveToFirst());
		assertEquals("2024/01/31 20:30:00", c.getString(c.getColumnIndex("time")));
		assertEquals(2, c.getInt(c.getColumnIndex("sendtype")));
		assertEquals("DY", c.getString(c.getColumnIndex("command")));
		assertEquals("13800000000", c.getString(c.getColumnIndex("description")));
		c.close();
	}
}
