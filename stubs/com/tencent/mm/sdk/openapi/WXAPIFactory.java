// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app behind it: billing is
// not rebuilt. A request is answered by starting the app's <package>.wxapi.WXPayEntryActivity, as WeChat does,
// with a not-paid answer (errCode -2, cancelled); only a test's own call to setPaid(true) makes the next one paid.
// The answer handleIntent gives is the one the stand-in decided at sendReq, never one the intent carries.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wxstandin.type";

	private static boolean paid;
	/** The errCode decided for the last request, handed on once; unpaid when none was decided. */
	private static int answer = -2;

	/** For tests only: the next request is answered paid (errCode 0), then the stand-in answers unpaid again. */
	public static synchronized void setPaid(boolean next) {
		paid = next;
	}

	private static synchronized void decide() {
		answer = paid ? 0 : -2;
		paid = false;
	}

	private static synchronized int takeAnswer() {
		int decided = answer;
		answer = -2;
		return decided;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null && isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !isWXAppInstalled()) {
					return false;
				}
				Intent back = new Intent();
				back.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				back.putExtra(EXTRA_TYPE, req.getType());
				decide();
				if (!(context instanceof Activity)) {
					back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(back);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				// The answer is taken once, so handling the same intent again gives -2, where the
				// SDK would read the same result from the intent again.
				resp.errCode = takeAnswer();
				handler.onResp(resp);
				return true;
			}
		};
	}
}
