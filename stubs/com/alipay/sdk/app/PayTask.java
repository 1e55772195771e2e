// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing is not rebuilt. Every order comes back
// unpaid (cancelled, resultStatus 6001); only a test's own call to setPaid(true) makes the next one paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	/** For tests only: the next pay() answers paid (9000), then the stand-in answers unpaid again. */
	public static synchronized void setPaid(boolean next) {
		paid = next;
	}

	public PayTask(Activity activity) {
	}

	/** Answers in the form "resultStatus={code};memo={text};result={order}". */
	public String pay(String orderInfo, boolean showLoading) {
		// showLoading is ignored and no payment screen opens, unlike the Alipay SDK.
		boolean ok;
		synchronized (PayTask.class) {
			ok = paid;
			paid = false;
		}
		return ok ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={cancelled};result={}";
	}
}
