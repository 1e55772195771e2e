/*
 * Checks that RiskManagement loads the address stored under FKUrl into its WebView, and shows the
 * no-result text instead when that address is empty. open writes the setting before the screen is
 * built, because the screen reads it while it is being created.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.yw.TestUtil;
import com.yw.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The risk-management page of the account, as More and OtherFunctions open it. */
@RunWith(RobolectricTestRunner.class)
public class RiskManagementTest {

	private static RiskManagement open(String fkUrl) {
		// what Login stores from the account login's "fkurl" ("" for a device login)
		Settings.getInstance().putString("FKUrl", fkUrl);
		return TestUtil.open(RiskManagement.class, 101);
	}

	@Test
	public void showsTheStoredRiskPage() {
		RiskManagement screen = open("http://risk.example/fk.aspx");
		assertEquals("http://risk.example/fk.aspx", shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
		// With an address loaded, the no-result text is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_no_result).getVisibility());
	}

	@Test
	public void withoutAnAddressShowsNoResult() {
		RiskManagement screen = open("");
		// With an empty address nothing is loaded, so the last loaded URL stays null.
		assertNull(shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_result).getVisibility());
	}
}
