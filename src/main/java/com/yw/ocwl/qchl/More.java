/*
 * Builds the per-device "more" menu: it resolves a device id, loads the stored DeviceSetting,
 * shows or hides menu rows by the device's model code and login mode, and opens the matching
 * screen when a row is tapped. The rows and the two title-bar buttons share one click handler.
 * Server replies come back through onResponse, and the msgType chosen when each request is made
 * selects the branch that handles them. Sending the center number starts a chain of steps: the
 * returned command id starts GetResponse polling, which Handlers and a Timer repeat until the
 * device answers or the retries run out, and then the settings are reloaded.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.Settings;
import com.yw.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the menu rows and as the response listener for every
 * HttpRequest it makes, so all server replies go through onResponse.
 */
public class More extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
	private Activity activity;
	private int deviceId;
	/**
	 * Read from the local DeviceDao in onCreate and refreshed in place by a successful
	 * GetDeviceInfo reply.
	 */
	DeviceSetting device;
	/**
	 * The single "waiting for response" dialog, shared by showProgressHandler and
	 * dismissProgressHandler.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Schedules the delayed GetResponse retries and is replaced for each retry. It is cancelled
	 * when a poll ends and in onDestroy.
	 */
	Timer timer;
	/**
	 * How many GetResponse polls have been made for the current command. It is reset to 1 when a
	 * new command id arrives.
	 */
	private int sendCount;
	/**
	 * Id returned by SendCommandByAPP and sent as CommandID on every poll.
	 */
	private int commandId;
	/**
	 * Center number taken from the GetDeviceSetInfo reply, used to prefill the click-monitoring
	 * dialog.
	 */
	String masterCenter;
	String commandType;

	private final int MSG_IDLE = 0;
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_RESPONSE = 2;
	private final int MSG_POLL = 3;

	/**
	 * Chooses the device and model-specific layout. The device id comes from the DeviceID extra.
	 * -1 means the extra is absent, so the last selected id saved in Settings is used instead.
	 * Several visibility blocks below depend on device.getModel(), so the device must already be
	 * loaded from DeviceDao before any of them run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		App.getInstance().addActivity(this);

		activity = this;
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		}
		// 获取设备信息
		device = new DeviceDao().getDevice(deviceId);
		// These model codes are handed to MoreN with the same DeviceID. finish() does not return
		// from onCreate, so the view wiring below still runs for this activity.
		if (device.getModel() == 83 ||device.getModel() == 84 ||device.getModel() == 85 
				||device.getModel() == 86 ||device.getModel() == 87||device.getModel() == 82 ||device.getModel() == 88||device.getModel() == 89
				||device.getModel() == 165 ||device.getModel() == 168 ) {
			this.finish();
			Intent intent = new Intent(activity, MoreN.class);
			intent.putExtra("DeviceID", deviceId);
			this.startActivity(intent);
		} else {
			// Only devices that stay on this screen fetch fresh info from the server. The reply is
			// stored through onResponse with msgType 0.
			loadDeviceInfo();
		}

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);// 设备指令按钮

		findViewById(R.id.rl_command).setOnClickListener(this);
		findViewById(R.id.rl_click_monitoring).setOnClickListener(this);
		findViewById(R.id.rl_fence).setOnClickListener(this);
		findViewById(R.id.rl_device_info).setOnClickListener(this);
		findViewById(R.id.rl_msg_center).setOnClickListener(this);
		findViewById(R.id.rl_instructions).setOnClickListener(this);
		findViewById(R.id.rl_report).setOnClickListener(this);
		findViewById(R.id.rl_recharge).setOnClickListener(this);
		findViewById(R.id.rl_vibration_alarm).setOnClickListener(this);
		findViewById(R.id.rl_long_audio).setOnClickListener(this);
		findViewById(R.id.rl_audio).setOnClickListener(this);
		// The SIM query row is hidden here for every model, although it still gets the click
		// listener.
		findViewById(R.id.rl_SIM_query).setVisibility(View.GONE);
		findViewById(R.id.rl_SIM_query).setOnClickListener(this);
		findViewById(R.id.rl_risk_management).setOnClickListener(this);

		applyTitleBar();

		// For codes 165 and 168 the command row is replaced by the command-record button. Click
		// monitoring is shown only for 165, and the device settings are fetched so that
		// masterCenter is ready for its dialog.
		if (device.getModel() == 165 ||device.getModel() == 168) {
			findViewById(R.id.rl_command).setVisibility(View.GONE);
			if(device.getModel() == 165 ){
				findViewById(R.id.rl_click_monitoring).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.rl_click_monitoring).setVisibility(View.GONE);
			}
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			loadDeviceSetInfo();
		} else {
			findViewById(R.id.rl_command).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_click_monitoring).setVisibility(View.GONE);
		}

		// The message center and fence rows appear only in login mode 2.
		if (Settings.getInstance().getInt("LoginMode") != 2) {
			findViewById(R.id.rl_msg_center).setVisibility(View.GONE);
			findViewById(R.id.rl_fence).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_msg_center).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_fence).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.rl_recharge).setVisibility(View.GONE);
		// The vibration-alarm row is hidden for these codes and shown for all others.
		if ((device.getModel() == 127 || device.getModel() == 140
				|| device.getModel() == 20 || device.getModel() == 12
				|| device.getModel() == 172
				||device.getModel() == 165 ||device.getModel() == 168)) {
			findViewById(R.id.rl_vibration_alarm).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_vibration_alarm).setVisibility(View.VISIBLE);
		}

		if (device.getModel() == 164 || device.getModel() == 21
				|| device.getModel() == 63
				|| device.getModel() == 72 || device.getModel() == 124
				|| device.getModel() == 130
				|| device.getModel() == 125 || device.getModel() == 129
				|| device.getModel() == 67 || device.getModel() == 69
				|| device.getModel() == 174 || device.getModel() == 83
				|| device.getModel() == 84 || device.getModel() == 85 ||
				device.getModel() == 86||device.getModel() == 87
				||device.getModel() == 88 ||device.getModel() == 89
				||device.getModel() == 165) {
			findViewById(R.id.rl_long_audio).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_long_audio).setVisibility(View.GONE);
		}

		if (device.getModel() == 700 || device.getModel() == 702) {
			findViewById(R.id.rl_audio).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_audio).setVisibility(View.GONE);
		}

		// The risk-management row appears only when an FKUrl setting is stored. TextUtils.isEmpty
		// treats both null and an empty value as absent.
		if (!TextUtils.isEmpty(Settings.getInstance().getString("FKUrl"))) {
			findViewById(R.id.rl_risk_management).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_risk_management).setVisibility(View.GONE);
		}
	
		if (device.getModel() == 700 || device.getModel() == 702) {
			findViewById(R.id.rl_audio).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_audio).setVisibility(View.GONE);
		}
		// The instructions row is always hidden at the end, whatever was decided earlier.
		findViewById(R.id.rl_instructions).setVisibility(View.GONE);
	}
	
	/**
	 * Colours the title bar and top line from the current App theme style.
	 */
	private void applyTitleBar() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	/**
	 * Sends each row to its screen, always passing DeviceID and using the same left-push
	 * animation. Some rows pick the target screen or extras by model code.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_click_monitoring:
			showMasterNumberDialog();
			break;

		// Models 84 and 86 show a SIM hint and model 90 shows a "not available" notice. Every
		// other model opens SIMQuery.
		case R.id.rl_SIM_query:
			if (device.getModel() == 84 || device.getModel() == 86) {
				MessageToast.makeText(R.string.sim_show_ps).show();
			} else if (device.getModel() == 90) {
				MessageToast.makeText(R.string.not_check_this_free).show();
			} else {
				intent = new Intent(activity, SIMQuery.class);
				intent.putExtra("DeviceID", deviceId);
				this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		// Opens the command history for this device. The button is made visible only for codes 165
		// and 168.
		case R.id.btn_right: {
			intent = new Intent(activity, CommandRecord.class);
			intent.putExtra("DeviceID", deviceId);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		// The listed codes use CommandN2, which gets DeviceID only. All other models use CommandN
		// with type 0 and sendtype 1.
		case R.id.rl_command:
			if (device.getModel() == 127 || device.getModel() == 140
					|| device.getModel() == 20 || device.getModel() == 12
					||device.getModel() == 172 ||device.getModel() == 700
					||device.getModel() == 702 ||device.getModel() == 83
					||device.getModel() == 84 ||device.getModel() == 85
					||device.getModel() == 86 ||device.getModel() == 87
					||device.getModel() == 82 ||device.getModel() == 88
					||device.getModel() == 89 ||device.getModel() == 165
					||device.getModel() == 168) {
				intent = new Intent(activity, CommandN2.class);
				intent.putExtra("DeviceID", deviceId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				intent = new Intent(activity, CommandN.class);
				intent.putExtra("DeviceID", deviceId);
				intent.putExtra("type", 0);
				intent.putExtra("sendtype", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.rl_fence:
			intent = new Intent(activity, Fence.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.rl_device_info:
			intent = new Intent(activity, DeviceInfo.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.rl_msg_center:
			intent = new Intent(activity, MsgCenter.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_instructions:
			intent = new Intent(activity, DeviceInstructions.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_report:
			intent = new Intent(activity, Report.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.rl_recharge:
			intent = new Intent(activity, Pay.class);
			intent.putExtra("DeviceID", deviceId);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// The shock alarm goes to CommandN2 with the String type "alarm_shock" for these codes.
		// Otherwise it goes to CommandN with the int type 2, so each receiver has to read the
		// extra with the matching type.
		case R.id.rl_vibration_alarm:
			if (device.getModel() == 700 || device.getModel() == 702
					|| device.getModel() == 83 || device.getModel() == 84
					||device.getModel() == 85 ||device.getModel() == 86
					||device.getModel() == 87 ||device.getModel() == 82
					) {
				intent = new Intent(activity, CommandN2.class);
				intent.putExtra("DeviceID", deviceId);
				intent.putExtra("type", "alarm_shock");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				intent = new Intent(activity, CommandN.class);
				intent.putExtra("DeviceID", deviceId);
				intent.putExtra("sendtype", 1);
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.rl_long_audio:
			intent = new Intent(activity, Audio.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_risk_management:
			intent = new Intent(activity, RiskManagement.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_audio:
			intent = new Intent(activity, Audio.class);
			intent.putExtra("DeviceID", deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a small form with a grey tip and a phone-type input, and puts it in an AlertDialog.
	 * Confirm sends the typed number as a CENTER command with msgType 2, so the reply starts the
	 * polling flow in onResponse.
	 */
	private void showMasterNumberDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(50, 20, 50, 0);

		TextView tvTip = new TextView(this);
		tvTip.setText(R.string.enter_the_master_number);
		tvTip.setTextColor(Color.GRAY);
		layout.addView(tvTip);

		final EditText input = new EditText(this);
		input.setHint(R.string.phone_num);
		input.setFocusable(true);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefilled with the center value from the most recent GetDeviceSetInfo reply, if one has
		// arrived.
		input.setText(masterCenter);
		layout.addView(input);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.click_monitoring).setView(layout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String center = input.getText().toString();
						sendCommand("CENTER", center, 2);
					}
				});

		builder.create();
		builder.show();
	}

	/**
	 * Requests the device's full info with the saved login name and password. Only login mode 2
	 * sends the real device id; other modes send "0" together with their loginType. The reply is
	 * handled as msgType 0.
	 */
	private void loadDeviceInfo() {
		HttpRequest request = new HttpRequest(activity, 0, false, "GetDeviceInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Settings.getInstance().getString("LoginName"));// 用户名
		params.put("password", Settings.getInstance().getString("LoginPwd"));
		// Login mode 2 is also the mode that shows the fence and message center rows in onCreate.
		if (Settings.getInstance().getInt("LoginMode") == 2) {
			params.put("deviceId", deviceId);
		} else {
			params.put("deviceId", "0");
		}
		params.put("loginType", Settings.getInstance().getInt("LoginMode"));
		request.setResponseListener(this);
		request.execute(params);
	}

	// 操作命令
	private void sendCommand(String commandType, String paramter, int msgtype) {
		// Stores the command type before sending, then posts it with DeviceID and the parameter.
		// The msgType passed in decides how onResponse reads the reply: 2 polls for the device's
		// answer.
		this.commandType = commandType;
		HttpRequest request = new HttpRequest(this, "http://api.example:8080/openapiv3.asmx", msgtype, true,
				"SendCommandByAPP");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("SN", "");
		param.put("DeviceID", deviceId);
		param.put("CommandType", commandType);
		param.put("Model", 0);
		param.put("Paramter", paramter);
		request.setResponseListener(this);
		request.execute(param);
	}

	/**
	 * Fetches the device's setting info as msgType 1. A state of 0 in the reply updates
	 * masterCenter. It is called at start-up for codes 165 and 168 and again after a command is
	 * confirmed.
	 */
	private void loadDeviceSetInfo() {
		HttpRequest request = new HttpRequest(this, "http://api.example:8080/openapiv3.asmx", 1, true,
				"GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		request.setResponseListener(this);
		request.execute(params);
	}

	/**
	 * Branches on the msgType that was fixed when the request was built. 0 is device info, 1 is
	 * setting info, 2 is a sent command that needs an answer, 10 is a sent command that needs no
	 * answer, and 3 is a poll result. Only JSONException is caught here.
	 */
	@Override
	public void onResponse(String url, int msgType, String response) {
		try {
			if (msgType == 0) {
				JSONObject json = new JSONObject(response);
				// A Code of 1 means success. Every field read with getInt or getString must be
				// present, otherwise a JSONException ends the update before anything is saved.
				if (json.getInt("Code") == 1) {
					// Guards the case where the local lookup found no device, so the server data
					// still has an object to fill.
					if (device == null) {
						device = new DeviceSetting();
					}
					device.setDeviceId(json.getInt("DeviceId"));
					device.setCellPhone(json.getString("CellPhone"));
					device.setDeviceName(json.getString("DeviceName"));
					device.setSerialNumber(json.getString("SerialNumber"));
					device.setCarNum(json.getString("CarNum"));
					device.setHireExpireDate(json.getString("HireExpireDate"));
					device.setModelName(json.getString("ModelName"));
					device.setModel(json.getInt("Model"));
					if (json.has("ShowDW")) {
						device.setShowDW(json.getInt("ShowDW"));
					}
					device.setSimNumber(json.getString("PhoneNum"));
					device.setCarUserName(json.getString("CarUserName"));

					device.setSosAlarm(json.getString("IsSOS"));
					device.setVibrateAlarm(json.getString("IsVibrate"));
					device.setOfflineAlarm(json.getString("IsOffLine"));
					device.setLowPowerAlarm(json.getString("IsLowbat"));
					device.setPowerOffAlarm(json.getString("IsPowerOff"));
					device.setEntryFenceAlarm(json.getString("IsEnter"));
					device.setExitFenceAlarm(json.getString("IsExit"));
					device.setExpireAlarm(json.getString("IsExpired"));
					device.setNotificationOn(json.getString("IsOpen"));
					device.setSoundAlarm(json.getString("IsSound"));
					device.setShakeAlarm(json.getString("IsShake"));

					// Outside login mode 2 the device's notification flags also become the
					// app-wide settings. A value of "1" means on, for example IsSound "1" sets
					// IsNotiSound to true.
					if (Settings.getInstance().getInt("LoginMode") != 2) {
						Settings.getInstance().putBoolean("IsNoti", device.getNotificationOn().equals("1"));
						Settings.getInstance().putBoolean("IsNotiSound",
								device.getSoundAlarm().equals("1"));
						Settings.getInstance().putBoolean("IsNotiVibrate",
								device.getShakeAlarm().equals("1"));
					}
					
					if (json.has("sendCommand")) {
						device.setSendCommand(json.getString("sendCommand")); 
					}
					
					if (json.has("model2")) {
						device.setModel2(json.getInt("model2"));
					}
					
					if (json.has("icon")) {
						device.setIcon(json.getInt("icon"));
					}

					// 是否支持免提通话 1：支持，0：不支持
					if (json.has("isCall")) {
						// The boolean isCall is stored as the string "1" or "0" to match the other
						// flag fields.
						device.setIsCall(json.getBoolean("isCall") ? "1" : "0");
					}

					if (json.has("phoneSOS")) {
						device.setPhoneSOS(json.getString("phoneSOS"));
					}

					if (json.has("phoneCount")) {
						device.setPhoneCount(json.getInt("phoneCount"));
					}

					if (json.has("isLBS")) {
						device.setIsLBS(json.getString("isLBS")); //是否显示LBS定位
					}
					
					if (json.has("isWifi")) {
						device.setIsWifi(json.getString("isWifi")); //是否显示Wifi定位
					}
					
					// Saves the merged device both to the local database and to the in-memory App
					// cache.
					new DeviceDao().saveDevice(device);
					App.getInstance().putDevice(device);
				} else {
					MessageToast.makeText(R.string.get_device_info_fail).show();
				}
			} else if (msgType == 1) {
				JSONObject json = new JSONObject(response);
				// Only state 0 is read. masterCenter keeps its old value when the reply has no
				// center field.
				int state = json.getInt("state");
				if (state == 0) {
					if (json.has("center")) {
						masterCenter = json.getString("center");
					}
				}
			} else if (msgType == 2) { // 发送命令并需要返回

				// Negative codes are error replies, each shown as its own toast. Any other reply
				// is taken to be the new command id.
				if (response.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
				} else if (response.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
				} else if (response.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
				} else if (response.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
				} else if (response.equals("-5")) {
					Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
				} else if (response.equals("-9")) {
					Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
				} else {
					// Shows the waiting dialog, then cancels any timer left from an earlier
					// command so that old retries stop.
					showProgressHandler.sendEmptyMessage(0);
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					// Starts the retry count for this command at 1 and sends the first poll at
					// once. For example, a reply of "57" makes commandId 57, and GetResponse is
					// asked about 57.
					sendCount = 1;
					commandId = Integer.parseInt(response);
					pollResponseHandler.sendEmptyMessage(0);
				}
			} else if (msgType == 10) {
				// Uses the same error codes as msgType 2, but any other reply is reported as
				// success straight away, without polling.
				if (response.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
				} else if (response.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
				} else if (response.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
				} else if (response.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
				} else if (response.equals("-5")) {
					Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
				} else if (response.equals("-9")) {
					Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();

				}
			} else if (msgType == 3) { // 轮询命令是否轮询到数据
				// Poll result. State 0 with isResponse 0 means the device has not answered yet,
				// 2002 means no result, and any other state is an error.
				JSONObject json = new JSONObject(response);
				int state = json.getInt("state");
				if (state == 0) { // success
					if (json.getInt("isResponse") == 0) {
						// Allows three polls in total. The first is sent immediately, and at
						// counts 1 and 2 the next one is scheduled 5000 ms later. When the third
						// poll is still unanswered, the count is 3 and the timeout branch runs,
						// about ten seconds after the first poll.
						if (sendCount < 3) {
							sendCount++;
							if (timer != null) {
								timer.cancel();
							}
							// TimerTask runs on the timer's own thread, so it posts to
							// pollResponseHandler, which sends the request from the handler's
							// thread.
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									pollResponseHandler.sendEmptyMessage(0);
								}
							}, 5000);
						} else {
							// timeout.
							Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
							// Timeout: stops any pending retry and closes the waiting dialog.
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							dismissProgressHandler.sendEmptyMessage(0);
						}
					} else {
						// The device answered. Polling stops and the setting info is reloaded, so
						// masterCenter reflects the new value.
						Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						dismissProgressHandler.sendEmptyMessage(0);
						// 刷新获取数据
						loadDeviceSetInfo();
					}

				} else if (state == 2002) { // no result.
					// State 2002 ends polling the same way, but reports that there is no result.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				} else { // error...
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					dismissProgressHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Cancelling the timer stops any scheduled retry from posting another poll after the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Replaces any open dialog with a new cancelable spinner, so at most one waiting dialog
	 * exists. Exceptions are only logged, so a failure to show the dialog does not stop the
	 * command flow.
	 */
	private Handler showProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(More.this);
				progressDialog.setMessage(getString(R.string.commandsendwaitresponse));
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Closes the shared waiting dialog if one is open and clears the field, so a second dismiss
	 * does nothing.
	 */
	private Handler dismissProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends one GetResponse request for the current commandId with msgType 3. Its reply either
	 * schedules the next poll or ends polling in onResponse.
	 */
	private Handler pollResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				HttpRequest request = new HttpRequest(More.this, "http://api.example:8080/openapiv3.asmx",
						3, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				// The time zone name is sent as a fixed value on every poll.
				params.put("TimeZones", "China Standard Time");
				request.setResponseListener(More.this);
				request.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Back closes the screen directly and consumes the event. Other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
