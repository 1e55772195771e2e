/*
 * Checks that DeviceInstructions, opened with a device id, loads the manual page for that device's
 * model into a WebView, or shows a no-result text when the model has none. Both tests sign in to
 * the device, open the screen and wait for the outcome, since the lookup finishes after setup.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.yw.TestUtil;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device manual (opened from More with the device id), found by the device's model. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstructionsTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.start();
	}

	@Test
	public void showsTheManualOfTheDeviceModel() throws Exception {
		TestUtil.signIn(101);
		// TestUtil.open passes the device id as More would; device 101's model is GT140.
		DeviceInstructions screen = TestUtil.open(DeviceInstructions.class, 101);
		final WebView web = screen.findViewById(R.id.web);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The expected address ends with Locale.getDefault(), so the assert depends on the JVM's
		// default locale.
		assertEquals("http://www.instructions.example/manual.aspx?modelType=GT140&language=" + Locale.getDefault(),
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_no_result).getVisibility());
	}

	@Test
	public void aModelWithoutManualShowsNoResult() throws Exception {
		TestUtil.signIn(104);
		final DeviceInstructions screen = TestUtil.open(DeviceInstructions.class, 104);
		// Device 104's model has no manual, so the screen shows tv_no_result, and the progress bar
		// must be hidden too.
		await(() -> screen.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
	}
}
