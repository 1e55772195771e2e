/*
 * Lets the user renew a device's service by picking an amount and a payment method, then asks the
 * pay service for an order and hands it to WeChat or Alipay. The buttons fill the shared amount
 * and payType fields. The confirm handler sends a request tagged with flag 1 or 2, and onResponse
 * routes each reply by that flag. Success comes back as a broadcast for WeChat or through
 * resultHandler for Alipay. Both paths grey the confirm button and call requestDeviceInfo, whose
 * flag 3 reply saves the new expiry date through DeviceDao; an expiry year above 2100 marks a
 * lifetime renewal and blocks further payment.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.ocwl.qchl.wxapi.WXPayEntryActivity;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends Activity implements HttpRequest.ResponseListener {
    IWXAPI wxApi;
    private int deviceId;
    private DeviceDao deviceStore;
    private DeviceSetting deviceInfo;
    private Button rechargeButton, weixinButton, confirmButton, aliPayButton;
    private TextView deviceNumText, expireDateText;
    /**
     * 1 selects WeChat and any other value selects Alipay; it is set from the id of the clicked
     * pay type button.
     */
    private int payType;
    /**
     * Amount in whole units. The WeChat request sends it multiplied by 100, so the 60 button gives
     * TotalFee "6000".
     */
    private double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay);
        // -1 means the intent carried no DeviceID, so the device selected in the app settings is
        // used instead.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }
        applyTheme();
        deviceStore = new DeviceDao();
        // deviceInfo comes from the local store and is used below without a null check, so this id
        // must already be stored there.
        deviceInfo = deviceStore.getDevice(deviceId);
        wxApi = WXAPIFactory.createWXAPI(this, Settings.wxAppId);
        rechargeButton = (Button) findViewById(R.id.button_60);
        // Reassigning the view id lets the id double as the value: clicking this button sets
        // amount to 60.
        rechargeButton.setId(60);
        weixinButton = (Button) findViewById(R.id.button_weixin);
        weixinButton.setId(1);
        aliPayButton = (Button) findViewById(R.id.button_ailpay);
        aliPayButton.setId(2);
        // The id of an amount button is the amount to pay
        View.OnClickListener amountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the amount button's look first, then highlights whichever button was
                // clicked.
                rechargeButton.setBackgroundResource(R.drawable.select_pay);
                rechargeButton.setTextColor(0xff000000);
                Button button = (Button) v;
                button.setBackgroundResource(R.drawable.select_pay_press);
                button.setTextColor(0xffffffff);
                amount = button.getId();
            }
        };
        rechargeButton.setOnClickListener(amountClickListener);
        // The id of a pay type button is the pay type (1 = WeChat, 2 = Alipay)
        View.OnClickListener payTypeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinButton.setBackgroundResource(R.drawable.cb_circle_normal);
                aliPayButton.setBackgroundResource(R.drawable.cb_circle_normal);
                Button button = (Button) v;
                button.setBackgroundResource(R.drawable.cb_circle_pressed);
                // 1 for the WeChat button and 2 for the Alipay button, as assigned with setId
                // above.
                payType = button.getId();
            }
        };
        weixinButton.setOnClickListener(payTypeClickListener);
        aliPayButton.setOnClickListener(payTypeClickListener);
        // These simulated clicks preselect 60 and WeChat, so amount and payType are set before
        // confirm can be pressed.
        rechargeButton.performClick();
        weixinButton.performClick();
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirmButton = (Button) findViewById(R.id.button_confrim);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expiry year beyond 2100 means the service is already renewed for life
                if (null != deviceInfo.getHireExpireDate() && deviceInfo.getHireExpireDate().length() > 0) {
                    try{
                        // The first four characters are read as the year. "2199-01-01" gives 2199
                        // and stops here, while "2030-06-01" gives 2030 and continues. A
                        // non-numeric prefix is caught and payment goes ahead.
                        int year = Integer.parseInt(deviceInfo.getHireExpireDate().substring(0, 4));
                        if (year > 2100) {
                            Toast.makeText(Pay.this, "已续费终身,无需再进行续费", 3000).show();
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // If WeChat is not installed, nothing is sent and no message is shown.
                if (payType == 1) {
                    if (wxApi.isWXAppInstalled()) {
                        // Flag 1 routes this reply to the WeChat branch of onResponse.
                        HttpRequest httpRequest = new HttpRequest(Pay.this,
                                "http://pay.example/payservice.asmx",
                                1, true, "WxPay");
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("LoginName", Settings.getInstance().getString("LoginName"));
                        params.put("Password", Settings.getInstance().getString("LoginPwd"));
                        params.put("LoginType", Settings.getInstance().getInt("LoginMode"));
                        params.put("DeviceId", deviceId);
                        params.put("ObjType", "2");
                        params.put("SimNum", deviceInfo.getSimNumber());
                        // The cast truncates, so amount 60.0 becomes "6000".
                        params.put("TotalFee", String.valueOf((int) (amount * 100)));
                        httpRequest.setResponseListener(Pay.this);
                        httpRequest.execute(params);
                    }
                } else {
                    // Flag 2 routes this reply to the Alipay branch of onResponse.
                    HttpRequest httpRequest = new HttpRequest(Pay.this,
                            "http://pay.example/payservice.asmx",
                            2, true, "AliPay");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("LoginName", Settings.getInstance().getString("LoginName"));
                    params.put("Password", Settings.getInstance().getString("LoginPwd"));
                    params.put("LoginType", Settings.getInstance().getInt("LoginMode"));
                    params.put("DeviceId", deviceId);
                    params.put("ObjType", "2");
                    params.put("SimNum", deviceInfo.getSimNumber());
                    params.put("WIDsubject", "爱车生活平台服务费");
                    params.put("WIDtotal_fee", "0.01");
                    httpRequest.setResponseListener(Pay.this);
                    httpRequest.execute(params);
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yw.acsh.ocwl.pay");
        // Receives the WeChat payment outcome broadcast on this action; a Result of 1 means
        // success.
        registerReceiver(payResultReceiver, intentFilter);

        deviceNumText = (TextView) findViewById(R.id.tv_device_num);
        expireDateText = (TextView) findViewById(R.id.tv_hireexpiredate);
        deviceNumText.setText(deviceInfo.getSimNumber());
        expireDateText.setText(deviceInfo.getHireExpireDate());

        // Skips the server refresh when the stored expiry already marks a lifetime renewal. The
        // button is only greyed, not disabled, so the confirm handler repeats the year check and
        // shows its toast.
        boolean needRequest = true;
        if (null != deviceInfo.getHireExpireDate() && deviceInfo.getHireExpireDate().length() > 0) {
            try {
                int year = Integer.parseInt(deviceInfo.getHireExpireDate().substring(0, 4));
                if (year > 2100) {
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                    needRequest = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (needRequest){
            requestDeviceInfo();
        }
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yw.acsh.ocwl.pay")) {
                // A missing Result reads as 0, which counts as failure and re-enables confirm so
                // the user can retry.
                if (intent.getIntExtra("Result", 0) == 1) {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                    expireDateText.setText(R.string.recharge_confirming);
                    // While the refresh is pending, the expiry label shows the confirming text;
                    // only a changed date in the flag 3 reply replaces it.
                    requestDeviceInfo();
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        }
    };

    private void applyTheme() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
    }

    @Override
    public void onResponse(String url, int flag, String rlst) {
        try {
            JSONObject jsonObject = new JSONObject(rlst);
            // The flags mirror the requests: 1 is the WeChat order, 2 the Alipay order and 3 the
            // device info.
            if (flag == 1) {
                // Code 0 means the order was created; the reply fields map one to one onto the
                // WeChat PayReq.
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
                }
                else{
                    Toast.makeText(this,jsonObject.getString("Message"),3000).show();
                }
            }
            else if(flag==2){
                if (jsonObject.getInt("Code") == 0) {
                    final String payInfo = jsonObject.getString("result");
                    confirmButton.setEnabled(false);
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
                    // and reports back through resultHandler.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {

                            // 参数1 为订单的字符串。参数2 为判断SDK 是否需要弹出loading
                            PayTask alipay = new PayTask(Pay.this);
                            // 调用支付接口
                            String result = alipay.pay(payInfo, true);

                            Log.i("Pay", result);
                            // Takes the text between "resultStatus={" and "};memo=". For
                            // "resultStatus={9000};memo={};result={...}" this gives "9000".
                            String resultStatus=result.substring(result.indexOf("resultStatus=")+"resultStatus={".length(),result.indexOf("};memo="));
                            // Statuses 9000 and 8000 both count as success and post message 1; any
                            // other status posts 0.
                            if(resultStatus.equals("9000")||resultStatus.equals("8000")){
                                resultHandler.sendEmptyMessage(1);
                            }
                            else{
                                resultHandler.sendEmptyMessage(0);
                            }
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                else{
                    Toast.makeText(this,jsonObject.getString("Message"),3000).show();
                }
            }
            else if(flag == 3){
                // This endpoint reports success as Code 1, unlike the pay endpoints, which use 0.
                if (jsonObject.getInt("Code") == 1) {
                    String expiredDate = jsonObject.getString("HireExpireDate");
                    // Only a non-empty date that differs from the stored one updates the label and
                    // the local store, so an unchanged reply leaves the confirming text in place.
                    if (expiredDate != null && expiredDate.length() > 0 && !expiredDate.equals(deviceInfo.getHireExpireDate())) {
                        deviceInfo.setHireExpireDate(jsonObject.getString("HireExpireDate"));
                        expireDateText.setText(deviceInfo.getHireExpireDate());
                        deviceStore.saveDevice(deviceInfo);

                        // A newly returned lifetime date greys the button the same way onCreate
                        // does.
                        if (null != deviceInfo.getHireExpireDate() && deviceInfo.getHireExpireDate().length() > 0) {
                            try {
                                int year = Integer.parseInt(deviceInfo.getHireExpireDate().substring(0, 4));
                                if (year > 2100) {
                                    confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    MessageToast.makeText(R.string.get_device_info_fail).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the HttpRequest constructor without a URL, with flag 3, so the reply reaches the device
     * info branch of onResponse.
     */
    private void requestDeviceInfo() {
        HttpRequest httpRequest = new HttpRequest(this,
                3, false, "GetDeviceInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        // Only login mode 2 sends the real device id; every other mode sends "0".
        if (Settings.getInstance().getInt("LoginMode") == 2) {
            params.put("deviceId", deviceId);
        } else {
            params.put("deviceId", "0");
        }
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));
        httpRequest.setResponseListener(this);
        httpRequest.execute(params);
    }

    /**
     * This handler is created while the activity is constructed on the main thread, so messages
     * from the Alipay thread are handled there. A what of 1 means success.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                    expireDateText.setText(R.string.recharge_confirming);
                    requestDeviceInfo();
                    break;
                default:
                    confirmButton.setEnabled(true);
                    break;
            }
            // Both outcomes then open WXPayEntryActivity with the same Result value.
            Intent intent = new Intent();
            intent.setClass(Pay.this, WXPayEntryActivity.class);
            intent.putExtra("Result", msg.what);
            startActivity(intent);
        }
    };
}
