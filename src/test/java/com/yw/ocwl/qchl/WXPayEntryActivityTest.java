/*
 * Checks both ways into WXPayEntryActivity. Started by the WeChat API after a pay request, it
 * shows success or failure and broadcasts the Result on com.yw.acsh.ocwl.pay. Started with a
 * Result extra from the Alipay path, it shows that outcome and sends no broadcast. payWithWeChat
 * sends an empty PayReq through the API registered with Settings.wxAppId, opens the activity from
 * the intent that call started, checks the status text, and returns the last broadcast's Result.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.TestUtil;
import com.yw.ocwl.qchl.wxapi.WXPayEntryActivity;
import com.yw.utils.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment result screen: WeChat's answer, or the Alipay result Pay hands over. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The screen as WeChat opens it after a pay request, and the result it broadcasts. */
	private int payWithWeChat(String status) {
		IWXAPI api = WXAPIFactory.createWXAPI(app, Settings.wxAppId);
		api.registerApp(Settings.wxAppId);
		// sendReq starts the result screen on the application, so the intent is taken from the
		// application's queue.
		api.sendReq(new PayReq());
		WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The status and the broadcast are set only after the looper runs the posted answer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(status, text(screen, R.id.textView_status));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is read, because broadcasts from earlier calls stay in the list.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.yw.acsh.ocwl.pay", last.getAction());
		return last.getIntExtra("Result", -1);
	}

	@Test
	public void showsTheWeChatResultAndBroadcastsIt() {
		TestUtil.installWeChat();
		// Before setPaid, the answer is unpaid, giving the failure text and Result 0.
		assertEquals(0, payWithWeChat(app.getString(R.string.recharge_fail)));
		WXAPIFactory.setPaid(true);
		assertEquals(1, payWithWeChat(app.getString(R.string.recharge_success)));

		// a start that carries a paid answer of its own is answered by the stand-in: unpaid
		Intent forged = new Intent(app, WXPayEntryActivity.class).putExtra("wxstandin.type", 5).putExtra("wxstandin.errCode", 0);
		WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, forged).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The extras claiming a paid answer do not change the outcome, so the status stays failed.
		assertEquals(app.getString(R.string.recharge_fail), text(screen, R.id.textView_status));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(0, sent.get(sent.size() - 1).getIntExtra("Result", -1));
	}

	@Test
	public void anAlipayFailureHandedOverIsShownWithoutBroadcast() {
		Intent intent = new Intent(app, WXPayEntryActivity.class).putExtra("Result", 0);
		WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.recharge_fail), text(screen, R.id.textView_status));
		// Unlike the WeChat path, this path sends no broadcast.
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());
	}
}
