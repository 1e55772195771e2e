/*
 * Drives the Pay screen of devices 102 and 104 through the WeChat and Alipay routes and checks
 * what the user sees before and after the result screen opens. Each test signs in, opens Pay with
 * a device id, and calls confirm to press the confirm button and take the WXPayEntryActivity
 * intent it starts. Building that result screen is what leads Pay to show the new expiry or the
 * confirming text. The tests change both standin.Data and the local DeviceDao in place, so a
 * served value a test overwrites is put back in a finally block.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.await;
import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.ocwl.qchl.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Service renewal (opened from More with the device id) by WeChat Pay or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.start();
	}

	/** Confirms and waits for the result screen Pay or the WeChat stand-in opens. */
	private static Intent confirm(final Pay screen) throws Exception {
		screen.findViewById(R.id.button_confrim).performClick();
		// await polls because the payment answer comes from another thread. peek leaves the intent
		// queued, so getNextStartedActivity on the next line can take it.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The WeChat and Alipay routes both end on WXPayEntryActivity, so this check holds for
		// either.
		assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void renewsWithWeChatAndTheResultRefreshesTheExpiry() throws Exception {
		TestUtil.signIn(102);
		// The local record is first set to an older expiry. The later equality then shows that
		// opening Pay replaced it with the served one.
		ContentValues stored = new ContentValues();
		stored.put("HireExpireDate", "2027/01/01 00:00:00");
		new DeviceDao().updateDevice(102, stored);
		TestUtil.installWeChat();
		final Pay screen = TestUtil.open(Pay.class, 102);
		assertEquals("5551102", text(screen, R.id.tv_device_num));
		await(() -> text(screen, R.id.tv_hireexpiredate).equals("2027/06/30 23:59:59"));
		assertEquals("2027/06/30 23:59:59", new DeviceDao().getDevice(102).getHireExpireDate());

		// Makes the next WeChat request answer as paid. Without it, the result would be unpaid.
		WXAPIFactory.setPaid(true);
		Intent wechat = confirm(screen);
		// the platform has renewed the service by the time the app asks again
		JSONObject device = standin.Data.device(102);
		device.put("HireExpireDate", "2028/06/30 23:59:59");
		try {
			// The result screen is built from the intent Pay started. After that, Pay shows the
			// renewed expiry read back from the server.
			Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
			await(() -> text(screen, R.id.tv_hireexpiredate).equals("2028/06/30 23:59:59"));
			// After a paid renewal, the confirm button stays disabled.
			assertFalse(screen.findViewById(R.id.button_confrim).isEnabled());
		} finally {
			// Puts the served expiry back so later tests start from the original value.
			device.put("HireExpireDate", "2027/06/30 23:59:59");
		}
	}

	@Test
	public void alipayAnswersUnpaidUnlessPaid() throws Exception {
		TestUtil.signIn(102);
		Pay screen = TestUtil.open(Pay.class, 102);
		// The view with id 2 selects Alipay. Its answer comes back in the Result extra: 0 for
		// unpaid and 1 for paid.
		screen.findViewById(2).performClick();
		assertEquals(0, confirm(screen).getIntExtra("Result", -1));
		// An unpaid answer leaves confirm enabled, so the user can try again.
		assertTrue(screen.findViewById(R.id.button_confrim).isEnabled());

		PayTask.setPaid(true);
		Intent paid = confirm(screen);
		assertEquals(1, paid.getIntExtra("Result", -1));
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get();
		assertEquals(screen.getString(R.string.recharge_success), text(result, R.id.textView_status));
		assertFalse(screen.findViewById(R.id.button_confrim).isEnabled());
		// After an Alipay success, the expiry field shows the confirming text instead of a new
		// date.
		assertEquals(screen.getString(R.string.recharge_confirming), text(screen, R.id.tv_hireexpiredate));
	}

	@Test
	public void serviceRenewedForLifeIsNotPaidAgain() throws Exception {
		TestUtil.signIn(104);
		TestUtil.installWeChat();
		Pay screen = TestUtil.open(Pay.class, 104);
		assertEquals("2101/01/01 00:00:00", text(screen, R.id.tv_hireexpiredate));
		// Device 104 is renewed for life, so pressing confirm only shows the toast.
		screen.findViewById(R.id.button_confrim).performClick();
		assertEquals("已续费终身,无需再进行续费", ShadowToast.getTextOfLatestToast());
		// Runs the looper fifty times with 10 ms sleeps, about half a second, so any background
		// request has time to start an activity before the test asserts that none started.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
