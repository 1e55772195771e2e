/*
 * Follows a SIM renewal for device 101. The recharge button on the SIM card screen opens Recharge,
 * which shows the card number and deadline, and confirming with WeChat starts WXPayEntryActivity.
 * The card's rDate in standin.Data is then moved forward, so the refreshed deadline proves that
 * Recharge asked again after the result screen opened. The finally block restores the old date.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.await;
import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.TestUtil;
import com.yw.ocwl.qchl.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SIM renewal by WeChat Pay, opened from the SIM card screen. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.start();
	}

	@Test
	public void paysWithWeChatAndTheResultRefreshesTheScreen() throws Exception {
		TestUtil.signIn(101);
		TestUtil.installWeChat();
		SIMQuery sim = SIMQueryTest.open(101);
		sim.findViewById(R.id.btn_recharge).performClick();
		// Recharge is built from the exact intent SIMQuery started, so it receives the extras the
		// SIM screen passes.
		final Recharge screen = Robolectric.buildActivity(Recharge.class, shadowOf(sim).getNextStartedActivity()).setup().get();
		assertEquals("5551101", text(screen, R.id.tv_SIM));
		assertEquals("2026/12/31", text(screen, R.id.tv_renewal_deadline));

		WXAPIFactory.setPaid(true);
		screen.findViewById(R.id.btn_confrim).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent wechat = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		// Confirm is disabled as soon as the payment starts, before any result arrives.
		assertFalse(screen.findViewById(R.id.btn_confrim).isEnabled());

		// the operator has renewed the card by the time the app asks again
		JSONObject card = standin.Data.root().getJSONArray("sims").getJSONObject(0);
		card.put("rDate", "2027/12/31");
		try {
			// Opening the result screen is what leads Recharge to query the card again.
			WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get();
			assertEquals(screen.getString(R.string.recharge_success), text(result, R.id.textView_status));
			// The new deadline arrives asynchronously, so the test waits for it instead of
			// asserting at once.
			await(() -> text(screen, R.id.tv_renewal_deadline).equals("2027/12/31"));
			assertFalse(screen.findViewById(R.id.btn_confrim).isEnabled());
		} finally {
			card.put("rDate", "2026/12/31");
		}
	}
}
