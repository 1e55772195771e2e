/*
 * Looks up a SIM number through a web service and shows the card's details, with a button that
 * opens the recharge screen for the last successful result. onCreate resolves which device to use,
 * loads it from DeviceDao and pre-fills the search box with that device's SIM number. It then
 * fires a query at once, so the screen fills without user input. querySimInfo sends the text with
 * the stored login, and onResponse parses the reply into the shared simInfo field and fills every
 * view. The search button repeats the query, and the recharge button only acts once simInfo is
 * set.
 */
package com.yw.ocwl.qchl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.model.SimCardInfo;
import com.yw.utils.App;
import com.yw.utils.Settings;
import com.yw.utils.HttpRequest;
import com.yw.views.CircleBar;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMQuery extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	/**
	 * These views are written only by onResponse, after a lookup that returns code 10000.
	 */
	TextView operatorName, simNo, simState, operatingState, currentMeal,
			totalFlow, usedFlow, serviceState, serviceCycle, serviceCycleLabel, renewalDeadline,
			remainingSms, updateTime, certification, imsi, iccid, noResultView;
	private CircleBar circleBar;
	ImageView operatorIcon;
	EditText searchEdit;
	private DeviceSetting device;
	int deviceId;
	/**
	 * Holds this activity and is passed to HttpRequest as its context.
	 */
	private SIMQuery context;
	/**
	 * Holds the last successful result. It is null until the first success and is reset to null on
	 * any other code, which makes the recharge button do nothing.
	 */
	SimCardInfo simInfo;

	private final int initialFlag = 0;

	DeviceDao dataManager = new DeviceDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sim_query);
		context = this;
		// -1 marks a missing extra, in which case the device stored under SelectDeviceID is used
		// instead.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		}
		device = dataManager.getDevice(this.deviceId);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.et_search);
		operatorIcon = (ImageView) findViewById(R.id.iv_operator);
		operatorName = (TextView) findViewById(R.id.tv_operator);
		simNo = (TextView) findViewById(R.id.tv_SIM_No);
		simState = (TextView) findViewById(R.id.tv_SIM_state);
		operatingState = (TextView) findViewById(R.id.tv_operating_state);
		currentMeal = (TextView) findViewById(R.id.tv_current_set_meal);
		totalFlow = (TextView) findViewById(R.id.tv_total_flow);
		usedFlow = (TextView) findViewById(R.id.tv_used_flow);
		serviceState = (TextView) findViewById(R.id.tv_service_state);
		serviceCycle = (TextView) findViewById(R.id.tv_service_cycle);
		serviceCycleLabel = (TextView) findViewById(R.id.tv_s_c);
		renewalDeadline = (TextView) findViewById(R.id.tv_renewal_deadline);
		remainingSms = (TextView) findViewById(R.id.tv_remaining_SMS);
		updateTime = (TextView) findViewById(R.id.tv_update_time);
		certification = (TextView) findViewById(R.id.tv_certification);
		imsi = (TextView) findViewById(R.id.tv_IMSI);
		iccid = (TextView) findViewById(R.id.tv_ICCID);
		noResultView = (TextView) findViewById(R.id.tv_no_result);
		circleBar = (CircleBar) findViewById(R.id.circleBar);

		// Pre-filling the box is what gives the query on the next step its input, so this must
		// come before querySimInfo.
		searchEdit.setText(device.getSimNumber());

		querySimInfo();
		
		applyTheme();
	}

	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btn_search:
				querySimInfo();
				break;
			case R.id.btn_recharge:
				// Recharge opens only after a successful lookup and receives both the device id
				// and the parsed card under SIMDetail.
				if (simInfo != null) {
					Intent rechargeIntent = new Intent(this, Recharge.class);
					rechargeIntent.putExtra("DeviceID", deviceId);
					rechargeIntent.putExtra("SIMDetail", simInfo);
					startActivity(rechargeIntent);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Sends the trimmed search text with the stored login name and password; the reply arrives in
	 * onResponse.
	 */
	private void querySimInfo() {
		String sim = searchEdit.getText().toString().trim();
		// Empty or whitespace-only input shows a toast and sends nothing, so results already on
		// screen stay as they are.
		if (TextUtils.isEmpty(sim)) {
			MessageToast.makeText(R.string.no_null).show();
			return;
		}
		HttpRequest request = new HttpRequest(context, "http://service.example:8085/service.asmx", 0, true, "GetSIMInfo");
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		params.put("SimNum", sim);
		request.setResponseListener(this);
		request.execute(params);
	}

	@Override
	public void onResponse(String tag, int resultCode, String result) {
		try {
			JSONObject object;
			object = new JSONObject(result);
			// The reply is parsed before resultCode is checked. Any resultCode other than 0 leaves
			// the screen unchanged.
			if (resultCode == 0) {
				// Only code 10000 counts as a found card. Any other code clears simInfo, shows the
				// no-result text and hides the details and recharge button.
				if (object.getInt("code") == 10000) {
					JSONObject dataJson = object.getJSONObject("data");
					simInfo = new SimCardInfo();
					// Every key read without a has() check is required. A missing one throws
					// JSONException, which stops the update at that point and is caught below.
					simInfo.cNo = dataJson.getString("cNo");
					simInfo.iccid = dataJson.getString("iccid");
					simInfo.imsi = dataJson.getString("imsi");
					simInfo.imei = dataJson.getString("imei");
					simInfo.soDate = dataJson.getString("soDate");
					simInfo.cState = dataJson.getString("cState");
					simInfo.lCycle = dataJson.getString("lCycle");
					simInfo.mState = dataJson.getString("mState");
					simInfo.rFlow = dataJson.getDouble("rFlow");
					simInfo.oType = dataJson.getString("oType");
					simInfo.tFlow = dataJson.getDouble("tFlow");
					simInfo.sPName = dataJson.getString("sPName");
					// These three keys are optional and are read only when present. They decide
					// how the service-cycle row is shown further down.
					if (dataJson.has("sPeriod")) {
						simInfo.sPeriod = dataJson.getString("sPeriod");
					}
					if (dataJson.has("ePeriod")) {
						simInfo.ePeriod = dataJson.getString("ePeriod");
					}
					if (dataJson.has("silEDate")) {
						simInfo.silEDate = dataJson.getString("silEDate");
					}
					simInfo.rDate = dataJson.getString("rDate");
					simInfo.suspend = dataJson.getString("suspend");
					simInfo.uFlow = dataJson.getDouble("uFlow");
					simInfo.fPeriod = dataJson.getString("fPeriod");
					simInfo.bOState = dataJson.getString("bOState");
					simInfo.sPDate = dataJson.getString("sPDate");
					simInfo.oRDate = dataJson.getString("oRDate");
					simInfo.ntReason = dataJson.getString("ntReason");
					simInfo.cNetNoRN = dataJson.getString("cNetNoRN");
					simInfo.authState = dataJson.getString("authState");
					simInfo.pASms = dataJson.getInt("pASms");
					simInfo.pUSms = dataJson.getInt("pUSms");
					simInfo.sPCode = dataJson.getString("sPCode");
					simInfo.pULbs = dataJson.getString("pULbs");
					simInfo.bNo = dataJson.getString("bNo");
					simInfo.tEDate = dataJson.getString("tEDate");
					simInfo.pALbs = dataJson.getString("pALbs");
					simInfo.authType = dataJson.getString("authType");

					// oType is matched against localized strings. If none matches, the icon and
					// operator name keep whatever they showed before.
					if (this.simInfo.oType.equals(getString(R.string.china_m))) {
						this.operatorIcon.setImageResource(R.drawable.ic_mobile);
						this.operatorName.setText(R.string.china_mobile);
					}
					else if (this.simInfo.oType.equals(getString(R.string.china_u))) {
						this.operatorIcon.setImageResource(R.drawable.ic_unicom);
						this.operatorName.setText(R.string.china_unicom);
					}
					else if (this.simInfo.oType.equals(getString(R.string.china_t))) {
						this.operatorIcon.setImageResource(R.drawable.ic_telecom);
						this.operatorName.setText(R.string.china_telecom);
					}
					this.simNo.setText(this.simInfo.cNo);
					this.simState.setText(this.simInfo.cState);
					this.operatingState.setText(this.simInfo.bOState);
					this.currentMeal.setText(this.simInfo.sPName);
					this.totalFlow.setText(String.valueOf(this.simInfo.tFlow) + "M");
					this.usedFlow.setText(String.valueOf(this.simInfo.uFlow) + "M");
					// The circle shows the remaining data volume out of the total
					this.circleBar.setMaxStepNumber((int) this.simInfo.tFlow);
					this.circleBar.animateProgress((int) this.simInfo.tFlow - (int) this.simInfo.uFlow, 1500);
					this.serviceState.setText(this.simInfo.lCycle);
					// If both period ends are present, the row shows "start\t~end" with the
					// service-cycle label. Otherwise it falls back to silEDate with the
					// quiet-expiration label, and if that is empty too the row is hidden.
					if (!TextUtils.isEmpty(this.simInfo.sPeriod) && !TextUtils.isEmpty(this.simInfo.ePeriod)) {
						this.serviceCycle.setText(this.simInfo.sPeriod + "\t~" + this.simInfo.ePeriod);
						this.serviceCycleLabel.setText(R.string.service_cycle);
						findViewById(R.id.ll_service_cycle).setVisibility(View.VISIBLE);
					}
					else if (!TextUtils.isEmpty(this.simInfo.silEDate)) {
						this.serviceCycle.setText(this.simInfo.silEDate);
						this.serviceCycleLabel.setText(R.string.quiet_expiration);
						findViewById(R.id.ll_service_cycle).setVisibility(View.VISIBLE);
					}
					else {
						findViewById(R.id.ll_service_cycle).setVisibility(View.GONE);
					}
					this.renewalDeadline.setText(this.simInfo.rDate);
					// Remaining SMS is pASms minus pUSms, for example 100 - 37 = 63.
					this.remainingSms.setText(String.valueOf(this.simInfo.pASms - this.simInfo.pUSms));
					this.updateTime.setText(this.simInfo.oRDate);
					this.certification.setText(this.simInfo.authState);
					this.imsi.setText(this.simInfo.imsi);
					this.iccid.setText(this.simInfo.iccid);
					
					noResultView.setVisibility(View.GONE);
					findViewById(R.id.ll_detail).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_recharge).setVisibility(View.VISIBLE);
				}
				else {
					simInfo = null;
					noResultView.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_detail).setVisibility(View.GONE);
					findViewById(R.id.btn_recharge).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as btn_left, finishing with the same slide animation, and returning
		// true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
