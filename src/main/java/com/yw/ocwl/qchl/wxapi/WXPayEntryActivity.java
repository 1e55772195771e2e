/*
 * Shows the result of a WeChat payment. The SDK passes the launching intent to this activity,
 * which acts as its event handler. A pay response in onResp is posted to resultHandler, which
 * updates the status text and image and broadcasts the result code to receivers in this app's
 * package. A launch intent carrying Result 0 shows the failure state straight away.
 */
package com.yw.ocwl.qchl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.ocwl.qchl.R;
import com.yw.utils.Settings;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	/**
	 * Created in onCreate with the configured app id; onNewIntent relies on it already existing.
	 */
	private IWXAPI wxApi;

	/**
	 * Set only by resultHandler on a success message.
	 */
	private boolean paySuccess;

	private ImageView statusImage;

	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payresult);

		statusText = (TextView) this.findViewById(R.id.textView_status);
		statusImage = (ImageView) this.findViewById(R.id.imageView_status);

		View button = this.findViewById(R.id.btn_left);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				if (paySuccess) {
				}
			}
		});

		wxApi = WXAPIFactory.createWXAPI(this, Settings.wxAppId);
		// handleIntent calls onReq or onResp on this object when the intent carries an SDK
		// message.
		wxApi.handleIntent(getIntent(), this);
		// A missing Result extra defaults to 1, so only an explicit 0 shows the failure screen
		// here.
		if (this.getIntent().getIntExtra("Result", 1) == 0) {
			statusText.setText(R.string.recharge_fail);
			statusImage.setBackgroundResource(R.drawable.recharge_fail);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it rather than the one from
		// creation.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				// The UI update runs in resultHandler's handleMessage; what 1 means success and 0
				// means any other errCode.
				resultHandler.sendEmptyMessage(1);
			} else {
				resultHandler.sendEmptyMessage(0);
			}
		}
	}

	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Log.i(TAG, "recharge_success");
					statusText.setText(R.string.recharge_success);
					statusImage.setBackgroundResource(R.drawable.recharge_success);
					paySuccess = true;
				} else {
					Log.i(TAG, "recharge_fail");
					statusText.setText(R.string.recharge_fail);
					statusImage.setBackgroundResource(R.drawable.recharge_fail);
				}
				Intent intent = new Intent();
				intent.setAction("com.yw.acsh.ocwl.pay");
				intent.setPackage(getPackageName());
				// Receivers get the same code as the handler: 1 after success, 0 otherwise.
				intent.putExtra("Result", msg.what);
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};
}
