/*
 * Renews a SIM card's plan through WeChat Pay, starting from a SimCardInfo passed in the launching
 * intent. The confirm button asks the pay service for a WeChat order tagged with flag 1, carrying
 * the card number and plan code, and onResponse turns the reply into a PayReq. A success broadcast
 * or resultHandler message greys the button and calls requestSimInfo. Its flag 0 reply rebuilds
 * simDetail and shows the new renewal date.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.model.SimCardInfo;
import com.yw.ocwl.qchl.wxapi.WXPayEntryActivity;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends Activity implements View.OnClickListener, HttpRequest.ResponseListener {
    IWXAPI wxApi;
    private int deviceId;
    private TextView simNumText, expireDateText;
    private Button confirmButton;
    SimCardInfo simDetail;
    /**
     * These two flags are passed to HttpRequest and checked in onResponse to tell the WeChat order
     * reply from the SIM info reply.
     */
    final int wxPayType = 1;
    final int simInfoType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge);
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }
        // The extra must be present, since simDetail is dereferenced just below and in every
        // request.
        simDetail = (SimCardInfo) getIntent().getSerializableExtra("SIMDetail");
        wxApi = WXAPIFactory.createWXAPI(this, Settings.wxAppId);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_confrim).setOnClickListener(this);
        simNumText = (TextView) findViewById(R.id.tv_SIM);
        System.out.println(simDetail.cNo + "   " + simDetail.rDate);
        simNumText.setText(simDetail.cNo);
        expireDateText = (TextView) findViewById(R.id.tv_renewal_deadline);
        expireDateText.setText(simDetail.rDate);
        confirmButton = (Button) findViewById(R.id.btn_confrim);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yw.acsh.ocwl.pay");
        // Listens for the WeChat payment outcome on this action; a Result of 1 means success.
        registerReceiver(payResultReceiver, intentFilter);
        applyTheme();
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yw.acsh.ocwl.pay")) {
                // A missing Result reads as 0, which counts as failure and re-enables confirm for
                // a retry.
                if (intent.getIntExtra("Result", 0) == 1) {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                    expireDateText.setText(R.string.recharge_confirming);
                    requestSimInfo();
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        }
    };

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any value other than 1 is a failure and re-enables confirm. Either way the result is
            // then passed on to WXPayEntryActivity.
            if (msg.what != 1) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                expireDateText.setText(R.string.recharge_confirming);
                requestSimInfo();
            }
            Intent intent = new Intent();
            intent.setClass(Recharge.this, WXPayEntryActivity.class);
            intent.putExtra("Result", msg.what);
            startActivity(intent);
        }
    };

    private void applyTheme() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen and the confirm button starts payment; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_confrim:
                startWxPay();
                break;
            default:
                break;
        }
    }

    private void startWxPay() {
        // If WeChat is not installed, the click does nothing.
        if (wxApi.isWXAppInstalled()) {
            HttpRequest httpRequest = new HttpRequest(Recharge.this,
                    "http://recharge.example:8085/payservice.asmx",
                    1, true, "WxPay");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("LoginName", Settings.getInstance().getString("LoginName"));
            params.put("Password", Settings.getInstance().getString("LoginPwd"));
            params.put("LoginType", Settings.getInstance().getInt("LoginMode"));
            params.put("DeviceId", deviceId);
            params.put("ObjType", "2");
            params.put("SimNum", simDetail.cNo);
            // The fee is fixed at 3600 whatever plan is shown. This is the same hundredths unit
            // that Pay gets as amount times 100, so it stands for 36.00.
            params.put("TotalFee", String.valueOf(3600));
            // The plan code comes from simDetail, so after a SIM refresh it is taken from the
            // newly parsed data.
            params.put("MealCode", simDetail.sPCode);
            params.put("key", "YOUR_PAY_KEY");
            httpRequest.setResponseListener(Recharge.this);
            httpRequest.execute(params);
        }
    }

    @Override
    public void onResponse(String url, int flag, String rlst) {
        try {
            JSONObject jsonObject = new JSONObject(rlst);
            if (flag == wxPayType) {
                if (jsonObject.getInt("Code") == 0) {

                    PayReq req = new PayReq();
                    req.appId = Settings.wxAppId;
                    req.partnerId = jsonObject.getString("partnerid");
                    req.prepayId = jsonObject.getString("prepay_id");
                    req.nonceStr = jsonObject.getString("nonce_str");
                    req.timeStamp = jsonObject.getString("timestamp");
                    req.packageValue = jsonObject.getString("package");
                    req.sign = jsonObject.getString("sign");
                    // Confirm is disabled only if registration succeeds; the payment broadcast
                    // re-enables it on failure.
                    if (wxApi.registerApp(Settings.wxAppId)) {
                        confirmButton.setEnabled(false);
                        wxApi.sendReq(req);
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("Message"), 1).show();
                }
            } else if (flag == simInfoType) {
                // This endpoint signals success with a lowercase "code" of 10000.
                if (jsonObject.getInt("code") == 10000) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A fresh object replaces simDetail, so cNo and sPCode for later requests come
                    // from this reply. Every key must be present, or JSONException jumps to the
                    // catch after the replacement.
                    simDetail = new SimCardInfo();
                    simDetail.cNo = data.getString("cNo");
                    simDetail.iccid = data.getString("iccid");
                    simDetail.imsi = data.getString("imsi");
                    simDetail.imei = data.getString("imei");
                    simDetail.soDate = data.getString("soDate");
                    simDetail.cState = data.getString("cState");
                    simDetail.lCycle = data.getString("lCycle");
                    simDetail.mState = data.getString("mState");
                    simDetail.rFlow = data.getDouble("rFlow");
                    simDetail.oType = data.getString("oType");
                    simDetail.tFlow = data.getDouble("tFlow");
                    simDetail.sPName = data.getString("sPName");
                    simDetail.sPeriod = data.getString("sPeriod");
                    simDetail.ePeriod = data.getString("ePeriod");
                    simDetail.silEDate = data.getString("silEDate");
                    simDetail.rDate = data.getString("rDate");
                    simDetail.suspend = data.getString("suspend");
                    simDetail.uFlow = data.getDouble("uFlow");
                    simDetail.fPeriod = data.getString("fPeriod");
                    simDetail.bOState = data.getString("bOState");
                    simDetail.sPDate = data.getString("sPDate");
                    simDetail.oRDate = data.getString("oRDate");
                    simDetail.ntReason = data.getString("ntReason");
                    simDetail.cNetNoRN = data.getString("cNetNoRN");
                    simDetail.authState = data.getString("authState");
                    simDetail.pASms = data.getInt("pASms");
                    simDetail.pUSms = data.getInt("pUSms");
                    simDetail.sPCode = data.getString("sPCode");
                    simDetail.pULbs = data.getString("pULbs");
                    simDetail.bNo = data.getString("bNo");
                    simDetail.tEDate = data.getString("tEDate");
                    simDetail.pALbs = data.getString("pALbs");
                    simDetail.authType = data.getString("authType");
                    expireDateText.setText(simDetail.rDate);
                } else {
                    // On failure, the earlier renewal date replaces the confirming text.
                    expireDateText.setText(simDetail.rDate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Flag 0 routes this reply to the SIM branch of onResponse; the card number alone identifies
     * the SIM.
     */
    private void requestSimInfo() {
        HttpRequest httpRequest = new HttpRequest(Recharge.this,
                "http://recharge.example:8085/payservice.asmx",
                0, true, "GetSIMInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        params.put("SimNum", simDetail.cNo);
        httpRequest.setResponseListener(this);
        httpRequest.execute(params);
    }
}
