// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app behind it: billing is
// not rebuilt. A request is answered by starting the app's <package>.wxapi.WXPayEntryActivity, as WeChat does,
// with a not-paid answer (errCode -2, cancelled); only a test's own call to setPaid(true) makes the next one paid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wxstandin.type", EXTRA_ERR = "wxstandin.errCode";

	private static boolean paid;

	/** For tests only: the next request is answered paid (errCode 0), then the stand-in answers unpaid again. */
	public static synchronized void setPaid(boolean next) {
		paid = next;
	}

	private static synchronized boolean takePaid() {
		boolean ok = paid;
		paid = false;
		return ok;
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
				back.putExtra(EXTRA_ERR, takePaid() ? 0 : -2);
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
				resp.errCode = intent.getIntExtra(EXTRA_ERR, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
