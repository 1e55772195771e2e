/*
 * Runs HttpRequest against the backend that standin.Backend.start() brings up, with ServerPath
 * stored in Settings, and checks what reaches the ResponseListener: the request type given to the
 * constructor, the reply text and the thread it arrives on. call() starts a request and then
 * waits, checking every 50 ms up to 200 times (about 10 s), and idles the main looper each round
 * so that work posted to it runs. Each test then asserts on the fields the listener filled in.
 */
package com.yw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	private int type;
	/**
	 * This stays null until the listener runs. JUnit makes a new instance for each test, so every
	 * test starts with it null, and that null keeps call()'s wait loop going.
	 */
	private String result;
	private Thread thread;

	@Before
	public void setUp() {
		standin.Backend.start();
		Settings.getInstance().putString("ServerPath", "http://tracker-a.example/WebService.asmx");
	}

	private void call(HttpRequest request, HashMap<String, Object> params) throws InterruptedException {
		request.setResponseListener(new HttpRequest.ResponseListener() {
			public void onResponse(String method, int requestType, String reply) {
				type = requestType;
				result = reply;
				thread = Thread.currentThread();
			}
		});
		request.execute(params);
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private HashMap<String, Object> login(String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("program", "OCWL");
		params.put("loginName", "fleet");
		params.put("password", password);
		params.put("loginType", 2);
		return params;
	}

	@Test
	public void loginReplyComesWithItsTypeOnTheMainThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with an activity and a message, the request shows a dialog with that text and
		// closes it once the reply is in. The reply comes with type 7 on the main looper's thread,
		// and the correct password gives Code 1.
		call(new HttpRequest(activity, 7, "Signing in", "Login"), login("fleet123"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Signing in", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		assertFalse(dialog.isShowing());
		assertEquals(7, type);
		assertSame(Looper.getMainLooper().getThread(), thread);
		assertEquals(1, new JSONObject(result).getInt("Code"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		call(new HttpRequest(RuntimeEnvironment.getApplication(), 0, false, "Login"), login("nope"));
		// The same login with a wrong password gives Code 4.
		assertEquals(4, new JSONObject(result).getInt("Code"));
	}

	@Test
	public void failedCallHandsOnTheNetworkError() throws Exception {
		call(new HttpRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/x.asmx", 3, false, "Login"),
				login("fleet123"));
		assertEquals(3, type);
		assertEquals("waring_internet_error", result);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.waring_internet_error),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licenceCheckRefuses() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The licence check sends the configured ServerPath as URL, and this backend answers "0".
		params.put("URL", Settings.getInstance().getString("ServerPath"));
		call(new HttpRequest(RuntimeEnvironment.getApplication(), "http://auth.example/AppService.asmx", 5, false,
				"ValidAppLogin"), params);
		assertEquals("0", result);
	}
}
