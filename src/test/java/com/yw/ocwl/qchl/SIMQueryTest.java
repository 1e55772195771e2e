/*
 * Opens SIMQuery for a device and checks the SIM details it shows, the usage ring, the way to
 * Recharge, and how the manual number search handles blank and unknown input. RechargeTest also
 * uses open, which builds the screen with DeviceID and waits until the detail block is visible.
 * That visibility shows the lookup's answer has been applied. The search test types into
 * et_search, presses btn_search, and waits for the no-result view.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.await;
import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.model.SimCardInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SIM card screen (opened from More with the device id) against the stand-in SIM service. */
@RunWith(RobolectricTestRunner.class)
public class SIMQueryTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.start();
	}

	static SIMQuery open(int deviceId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SIMQuery.class).putExtra("DeviceID", deviceId);
		final SIMQuery screen = Robolectric.buildActivity(SIMQuery.class, intent).setup().get();
		// The detail block stays hidden until the query answers, so waiting on its visibility
		// avoids reading empty fields.
		await(() -> screen.findViewById(R.id.ll_detail).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void showsTheDeviceSimAndOpensRecharge() throws Exception {
		TestUtil.signIn(101);
		SIMQuery screen = open(101);
		// queried by the device's SIM number
		assertEquals(standin.Data.device(101).getString("PhoneNum"), text(screen, R.id.tv_SIM_No));
		assertEquals(screen.getString(R.string.china_mobile), text(screen, R.id.tv_operator));
		assertEquals("88", text(screen, R.id.tv_remaining_SMS));
		assertEquals("2026/12/31", text(screen, R.id.tv_renewal_deadline));
		// Advances the clock 1.6 s so that ring updates posted during that time have run before
		// max and progress are read through reflection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		View ring = screen.findViewById(R.id.circleBar);
		assertEquals(1024, (int) ReflectionHelpers.getField(ring, "max"));
		assertEquals(724, (int) ReflectionHelpers.getField(ring, "progress"));

		screen.findViewById(R.id.btn_recharge).performClick();
		// The button starts Recharge directly, so the intent is available without waiting.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Recharge.class.getName(), next.getComponent().getClassName());
		assertEquals(101, next.getIntExtra("DeviceID", 0));
		// The SIM details are passed on as a serialized SimCardInfo, and sPCode is one of the
		// fields carried over.
		assertEquals("M1G12", ((SimCardInfo) next.getSerializableExtra("SIMDetail")).sPCode);
	}

	@Test
	public void emptyNumberIsRefusedAndAnUnknownCardShowsNoResult() throws Exception {
		TestUtil.signIn(101);
		final SIMQuery screen = open(101);
		TextView number = screen.findViewById(R.id.et_search);
		// A number made only of a space is refused the same way as an empty one.
		number.setText(" ");
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(screen.getString(R.string.no_null), ShadowToast.getTextOfLatestToast());

		number.setText("5550999");
		screen.findViewById(R.id.btn_search).performClick();
		// An unknown number shows the no-result text and hides both the detail block and the
		// recharge button.
		await(() -> screen.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_detail).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_recharge).getVisibility());
	}
}
