/*
 * Checks the defaults Settings gives for unset keys and how its keyed helpers build stored key
 * names. ById helpers append "ID" and the id. LoginMode helpers append "LoginMode", the current
 * LoginMode value, "ID" and the id.
 */
package com.yw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		// The Settings instance outlives a test; later tests start in login mode 0.
		Settings.getInstance().putInt("LoginMode", 0);
	}

	@Test
	public void unsetKeysGiveEmptyZeroAndFalse() {
		Settings s = Settings.getInstance();
		assertEquals("", s.getString("NoSuchKey"));
		assertEquals(0, s.getInt("NoSuchKey"));
		assertFalse(s.getBoolean("NoSuchKey"));
		s.putBoolean("IsNoti", true);
		assertTrue(s.getBoolean("IsNoti"));
	}

	@Test
	public void perDeviceKeysAreNotScopedByLoginMode() {
		Settings s = Settings.getInstance();
		s.putInt("LoginMode", 1);
		s.putStringById("SelectDevices", 5, "11,12");
		s.putInt("LoginMode", 2);
		assertEquals("11,12", s.getStringById("SelectDevices", 5));
		assertEquals("", s.getStringById("SelectDevices", 6));
		// The key is built as SelectDevices + "ID" + 5, with no login mode in it.
		assertEquals("11,12", s.getString("SelectDevicesID5"));
	}

	@Test
	public void countersAreKeptPerLoginModeAndId() {
		Settings s = Settings.getInstance();
		s.putInt("LoginMode", 1);
		s.putLoginModeInt("UnReadMsg", 7, 3);
		assertEquals(3, s.getLoginModeInt("UnReadMsg", 7));
		// Mode 1 and id 7 store the value under UnReadMsgLoginMode1ID7.
		assertEquals(3, s.getInt("UnReadMsgLoginMode1ID7"));
		assertEquals(0, s.getLoginModeInt("UnReadMsg", 8));
		s.putInt("LoginMode", 2);
		// Mode 2 reads a separate key, so it gets 0, and writing 9 there leaves mode 1's 3
		// untouched.
		assertEquals(0, s.getLoginModeInt("UnReadMsg", 7));
		s.putLoginModeInt("UnReadMsg", 7, 9);
		s.putInt("LoginMode", 1);
		assertEquals(3, s.getLoginModeInt("UnReadMsg", 7));
	}
}
