package com.yw.ocwl.qchl;

import static com.yw.ocwl.qchl.SIMQueryTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device manual (opened from More with the device id), found by the device's model. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstructionsTest {

	@Before
	public void setUp() {
		standin.Backend.start();
	}

	private static DeviceInstructions open(int deviceId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInstructions.class).putExtra("DeviceID", deviceId);
		return Robolectric.buildActivity(DeviceInstructions.class, intent).setup().get();
	}

	@Test
	public void showsTheManualOfTheDeviceModel() throws Exception {
		SIMQueryTest.signIn(101, null);
		DeviceInstructions screen = open(101);
		final WebView web = screen.findViewById(R.id.web);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://www.instructions.example/manual.aspx?modelType=GT140&language=" + Locale.getDefault(),
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_no_result).getVisibility());
	}

	@Test
	public void aModelWithoutManualShowsNoResult() throws Exception {
		SIMQueryTest.signIn(104, null);
		final DeviceInstructions screen = open(104);
		await(() -> screen.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
	}
}
