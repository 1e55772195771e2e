/*
 * Shows one device's stored details and lets the user edit them, and each edit goes to the server
 * before the local copy changes. onCreate resolves the device id, wires every row and checkbox to
 * onClick, and fills the views from the DeviceDao record held in device. Text rows open an
 * EditDialog whose confirm calls saveField. saveField posts the whole editable record and, on
 * success, patches device, the matching view and the local database; the two filter checkboxes go
 * through saveField too. Icon changes take their own path: updateIcon remembers the choice in
 * pendingIcon, and the activity's own onResponse applies it once the server answers.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.utils.StringUtils;
import com.yw.views.EditDialog;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息设置
 *
 */
public class DeviceInfo extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener
{
	/**
	 * Same object as this, kept so code inside the anonymous listener classes can pass the
	 * activity to EditDialog and HttpRequest.
	 */
	private Activity activity;

	private TextView deviceNameView, deviceNumView, expireDateView, carPlateView, modelView, devicePhoneView, contactsView, contactsPhoneView, sosPhoneView, sosRemainderView;
	CheckBox lbsCheckBox;
	CheckBox wifiCheckBox;
	ImageView iconView;
	/**
	 * The icon picker that is open, kept so a second tap on the icon row can cancel it and so the
	 * radio listener can dismiss it after a choice.
	 */
	Dialog iconDialog;
	/**
	 * Icon code sent by updateIcon but not yet confirmed; onResponse case 2 copies it into device
	 * on success and then resets it to 0.
	 */
	int pendingIcon;

	private int deviceId;
	/**
	 * In-memory record that every view reads; saveField builds its request from it and patches it
	 * when the server accepts a change.
	 */
	private DeviceSetting device;
	DeviceDao deviceDao = new DeviceDao();

	private final int stateIdle = 0, stateBusy = 1, stateDone = 2;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info);
		App.getInstance().addActivity(this);
		activity = this;
		// -1 marks an intent without the extra, which the fallback further down replaces with the
		// selected device.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.ll_device_name).setOnClickListener(this);
		findViewById(R.id.ll_device_num).setOnClickListener(this);
		findViewById(R.id.ll_hireexpiredate).setOnClickListener(this);
		findViewById(R.id.ll_car_plate).setOnClickListener(this);
		findViewById(R.id.ll_device_model).setOnClickListener(this);
		findViewById(R.id.ll_device_phone).setOnClickListener(this);
		findViewById(R.id.ll_contacts).setOnClickListener(this);
		findViewById(R.id.ll_contacts_phone).setOnClickListener(this);
		findViewById(R.id.ll_icon).setOnClickListener(this);
		findViewById(R.id.ll_sos_phone).setOnClickListener(this);
		deviceNameView = (TextView) findViewById(R.id.tv_device_name);
		deviceNumView = (TextView) findViewById(R.id.tv_device_num);
		expireDateView = (TextView) findViewById(R.id.tv_hireexpiredate);
		carPlateView = (TextView) findViewById(R.id.tv_car_plate);
		modelView = (TextView) findViewById(R.id.tv_device_model);
		devicePhoneView = (TextView) findViewById(R.id.tv_device_phone);
		contactsView = (TextView) findViewById(R.id.tv_contacts);
		contactsPhoneView = (TextView) findViewById(R.id.tv_contacts_phone);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		sosPhoneView = (TextView) findViewById(R.id.tv_sos_phone);
		sosRemainderView = (TextView) findViewById(R.id.tv_remainder_sos_phone);
		lbsCheckBox = (CheckBox) findViewById(R.id.cb_filter_LBS);
		wifiCheckBox = (CheckBox) findViewById(R.id.cb_filter_Wifi);
		lbsCheckBox.setOnClickListener(this);
		wifiCheckBox.setOnClickListener(this);
		// Without an explicit id, the screen edits whichever device is stored as selected in
		// Settings.
		if (deviceId == -1)
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		// Must run after every view above is looked up, because refreshViews writes into all of
		// them; true makes it read the record from DeviceDao first.
		refreshViews(true);
		applyTheme();
	}
	
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
	}

	/**
	 * With reload true, device is replaced by a fresh DeviceDao read; with false, the views are
	 * redrawn from the in-memory copy, as onResponse does after it fills device from a server
	 * reply.
	 */
	private void refreshViews(boolean reload)
	{
		if (reload)
		{
			device = deviceDao.getDevice(deviceId);
		}
		iconView.setImageResource(iconResId());
		// The name goes through StringUtils.ellipsize with 12 here and in saveField's success
		// path, so both places show it the same way.
		deviceNameView.setText(StringUtils.ellipsize(12, device.getDeviceName()));
		deviceNumView.setText(device.getSerialNumber());
		expireDateView.setText(device.getHireExpireDate());
		carPlateView.setText(device.getCarNum());
		modelView.setText(device.getModelName());
		contactsPhoneView.setText(device.getCellPhone());
		contactsView.setText(device.getCarUserName());
		devicePhoneView.setText(device.getSimNumber());
		// The SOS number and remaining-count rows are only made visible when isCall holds the
		// string "1".
		if (device.getIsCall().equals("1"))
		{
			sosPhoneView.setText(device.getPhoneSOS());
			sosRemainderView.setText(String.valueOf(device.getPhoneCount()));
			// these model types have no editable SOS phone
			if (!(device.getModel() == 84 || device.getModel() == 86 || device.getModel() == 87 || device.getModel() == 82))
				findViewById(R.id.ll_sos_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_remainder_sos_phone).setVisibility(View.VISIBLE);
		}
		// Both filter flags are stored as the strings "1" and "0", so any other value leaves the
		// box unchecked.
		lbsCheckBox.setChecked(device.getIsLBS().equals("1"));
		wifiCheckBox.setChecked(device.getIsWifi().equals("1"));
	}

	/**
	 * Maps the stored icon code to a drawable: 101 to 106 each pick their own image, for example
	 * 103 gives horse_static, and any other code, such as the 1 the picker sends for the normal
	 * choice, gives m_static_n.
	 */
	private int iconResId()
	{
		return device.getIcon() == 101 ? R.drawable.cattle_static : device.getIcon() == 102 ? R.drawable.electrombile_static : device.getIcon() == 103 ? R.drawable.horse_static
				: device.getIcon() == 104 ? R.drawable.sheep_static : device.getIcon() == 105 ? R.drawable.user_static : device.getIcon() == 106 ? R.drawable.car_static : R.drawable.m_static_n;
	}

	@Override
	public void onClick(View sender)
	{
		switch (sender.getId())
		{
			case R.id.btn_left:
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
				break;
			// Every text row follows this pattern: the dialog is prefilled with the current value,
			// and confirm passes both the new and the old value so saveField can skip a change
			// that changes nothing.
			case R.id.ll_device_name:
				EditDialog dlg = new EditDialog(activity, R.string.devicename, InputType.TYPE_CLASS_TEXT);
				dlg.setContent(device.getDeviceName());
				dlg.setOnETClickListener(new EditDialog.EditDialogListener()
				{
					@Override
					public void onConfirm(String value)
					{
						saveField(R.string.devicename, value, device.getDeviceName());
					}
				});
				dlg.show();
				break;
			case R.id.ll_device_phone:
				dlg = new EditDialog(activity, R.string.devicephone, InputType.TYPE_CLASS_PHONE);
				dlg.setContent(device.getSimNumber());
				dlg.setOnETClickListener(new EditDialog.EditDialogListener()
				{
					@Override
					public void onConfirm(String value)
					{
						saveField(R.string.devicephone, value, device.getSimNumber());
					}
				});
				dlg.show();
				break;
			case R.id.ll_car_plate:
				dlg = new EditDialog(activity, R.string.devicecarno, InputType.TYPE_CLASS_TEXT);
				dlg.setContent(device.getCarNum());
				dlg.setOnETClickListener(new EditDialog.EditDialogListener()
				{
					@Override
					public void onConfirm(String value)
					{
						saveField(R.string.devicecarno, value, device.getCarNum());
					}
				});
				dlg.show();
				break;
			case R.id.ll_contacts:
				dlg = new EditDialog(activity, R.string.Contacts, InputType.TYPE_CLASS_TEXT);
				dlg.setContent(device.getCarUserName());
				dlg.setOnETClickListener(new EditDialog.EditDialogListener()
				{
					@Override
					public void onConfirm(String value)
					{
						saveField(R.string.Contacts, value, device.getCarUserName());
					}
				});
				dlg.show();
				break;
			case R.id.ll_contacts_phone:
				dlg = new EditDialog(activity, R.string.contactphone, InputType.TYPE_CLASS_PHONE);
				dlg.setContent(device.getCellPhone());
				dlg.setOnETClickListener(new EditDialog.EditDialogListener()
				{
					@Override
					public void onConfirm(String value)
					{
						saveField(R.string.contactphone, value, device.getCellPhone());
					}
				});
				dlg.show();
				break;
			case R.id.ll_icon:
				// Cancels any picker still open so a repeated tap never stacks two dialogs that
				// both point at iconDialog.
				if (iconDialog != null)
					iconDialog.cancel();
				View v = getLayoutInflater().inflate(R.layout.dialog_select_device_icon, null);
				iconDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
				iconDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Makes the dialog window span the full screen width and only as tall as its
				// content.
				WindowManager.LayoutParams wl = iconDialog.getWindow().getAttributes();
				wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
				wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				iconDialog.onWindowAttributesChanged(wl);
				iconDialog.setCanceledOnTouchOutside(true);
				final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg);
				RadioButton radioNormal = (RadioButton) v.findViewById(R.id.rbtn_normal);
				RadioButton radioCattle = (RadioButton) v.findViewById(R.id.rbtn_cattle);
				RadioButton radioElectrombile = (RadioButton) v.findViewById(R.id.rbtn_electrombile);
				RadioButton radioHorse = (RadioButton) v.findViewById(R.id.rbtn_horse);
				RadioButton radioSheep = (RadioButton) v.findViewById(R.id.rbtn_sheep);
				RadioButton radioUser = (RadioButton) v.findViewById(R.id.rbtn_user);
				RadioButton radioCar = (RadioButton) v.findViewById(R.id.rbtn_car);
				// The current icon is preselected before the change listener is attached below, so
				// this setChecked does not trigger updateIcon.
				switch (device.getIcon())
				{
					case 101:
						radioCattle.setChecked(true);
						break;
					case 102:
						radioElectrombile.setChecked(true);
						break;
					case 103:
						radioHorse.setChecked(true);
						break;
					case 104:
						radioSheep.setChecked(true);
						break;
					case 105:
						radioUser.setChecked(true);
						break;
					case 106:
						radioCar.setChecked(true);
						break;
					default:
						radioNormal.setChecked(true);
						break;
				}
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
					{
						// 1 is the code for the normal choice and for any radio id not listed.
						int icon = 1;
						switch (checkedId)
						{
							case R.id.rbtn_cattle:
								icon = 101;
								break;
							case R.id.rbtn_electrombile:
								icon = 102;
								break;
							case R.id.rbtn_horse:
								icon = 103;
								break;
							case R.id.rbtn_sheep:
								icon = 104;
								break;
							case R.id.rbtn_user:
								icon = 105;
								break;
							case R.id.rbtn_car:
								icon = 106;
								break;
							default:
								break;
						}
						// The dialog closes at once; the outcome only shows later, when onResponse
						// handles request id 2.
						updateIcon(icon);
						iconDialog.dismiss();
					}
				});
				iconDialog.show();
				break;
			case R.id.ll_sos_phone:
				dlg = new EditDialog(activity, R.string.sos_phone, InputType.TYPE_CLASS_PHONE);
				dlg.setContent(device.getPhoneSOS());
				dlg.setOnETClickListener(new EditDialog.EditDialogListener()
				{
					@Override
					public void onConfirm(String value)
					{
						saveField(R.string.sos_phone, value, device.getPhoneSOS());
					}
				});
				dlg.show();
				break;
			// The click has already toggled the box, so isChecked is the new state; it is turned
			// into "1" or "0" to match the stored form.
			case R.id.cb_filter_LBS:
				saveField(R.string.filter_LBS, lbsCheckBox.isChecked() ? "1" : "0", device.getIsLBS());
				break;
			case R.id.cb_filter_Wifi:
				saveField(R.string.filter_Wifi, wifiCheckBox.isChecked() ? "1" : "0", device.getIsWifi());
				break;
			default:
				break;
		}
	}

	/**
	 * Sends every editable field in one request, using value for the field named by fieldId and
	 * the current device values for the rest. For example, editing the car plate sends carNum as
	 * the new text and deviceName, phoneNum and the others unchanged from device.
	 */
	private void saveField(final int fieldId, final String value, String oldValue)
	{
		// An unchanged value sends no request and shows no toast.
		if (value.equals(oldValue))
			return;
		// Request id 1 is the id the listener below checks in its switch.
		HttpRequest req = new HttpRequest(activity, 1, true, "UpdateDeviveInfo3");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", Settings.getInstance().getString("LoginName"));
		map.put("password", Settings.getInstance().getString("LoginPwd"));
		map.put("deviceId", deviceId);
		map.put("loginType", Settings.getInstance().getInt("LoginMode"));
		if (fieldId == R.string.devicename)
		{
			map.put("deviceName", value);
		} else
		{
			map.put("deviceName", device.getDeviceName());
		}
		if (fieldId == R.string.devicecarno)
		{
			map.put("carNum", value);
		} else
		{
			map.put("carNum", device.getCarNum());
		}
		if (fieldId == R.string.devicephone)
		{
			map.put("phoneNum", value);
		} else
		{
			map.put("phoneNum", device.getSimNumber());
		}
		if (fieldId == R.string.Contacts)
		{
			map.put("carUserName", value);
		} else
		{
			map.put("carUserName", device.getCarUserName());
		}
		if (fieldId == R.string.contactphone)
		{
			map.put("cellPhone", value);
		} else
		{
			map.put("cellPhone", device.getCellPhone());
		}
		if (fieldId == R.string.sos_phone)
		{
			map.put("phoneSOS", value);
		} else
		{
			map.put("phoneSOS", device.getPhoneSOS());
		}
		if (fieldId == R.string.filter_LBS)
		{
			map.put("isLBS", value);
		} else
		{
			map.put("isLBS", device.getIsLBS());
		}
		if (fieldId == R.string.filter_Wifi)
		{
			map.put("isWifi", value);
		} else
		{
			map.put("isWifi", device.getIsWifi());
		}
		// The listener keeps fieldId and value (both final) so the reply patches the same field
		// that was sent.
		req.setResponseListener(new HttpRequest.ResponseListener()
		{
			@Override
			public void onResponse(String requestUrl, int id, String response)
			{
				try
				{
					JSONObject j = new JSONObject(response);
					switch (id)
					{
						case 1:
							int code = j.getInt("Code");
							// Code 1 means the server took the change; only then are device, the
							// view and the local database updated.
							if (code == 1)
							{
								// Holds just the one changed column, under the local database's
								// column names, for DeviceDao.updateDevice.
								ContentValues values = new ContentValues();
								if (fieldId == R.string.devicename)
								{
									values.put("DeviceName", value);
									device.setDeviceName(value);
									deviceNameView.setText(StringUtils.ellipsize(12, device.getDeviceName()));
								}
								if (fieldId == R.string.devicecarno)
								{
									values.put("CarNum", value);
									device.setCarNum(value);
									carPlateView.setText(device.getCarNum());
								}
								if (fieldId == R.string.devicephone)
								{
									values.put("PhoneNum", value);
									device.setSimNumber(value);
									devicePhoneView.setText(device.getSimNumber());
								}
								if (fieldId == R.string.Contacts)
								{
									values.put("CarUserName", value);
									device.setCarUserName(value);
									contactsView.setText(device.getCarUserName());
								}
								if (fieldId == R.string.contactphone)
								{
									values.put("CellPhone", value);
									device.setCellPhone(value);
									contactsPhoneView.setText(device.getCellPhone());
								}
								if (fieldId == R.string.sos_phone)
								{
									values.put("phoneSOS", value);
									device.setPhoneSOS(value);
									sosPhoneView.setText(device.getPhoneSOS());
								}
								if (fieldId == R.string.filter_LBS)
								{
									values.put("isLBS", value);
									device.setIsLBS(value);
								}
								if (fieldId == R.string.filter_Wifi)
								{
									values.put("isWifi", value);
									device.setIsWifi(value);
								}
								new DeviceDao().updateDevice(device.getDeviceId(), values);
							} else if (code == 12)
							{
								MessageToast.makeText(R.string.car_number_existed).show();
							} else
							{
								MessageToast.makeText(R.string.alter_fail).show();
							}
							break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// A filter box shows what is stored, so a change the server did not take is undone.
				lbsCheckBox.setChecked(device.getIsLBS().equals("1"));
				wifiCheckBox.setChecked(device.getIsWifi().equals("1"));
			}
		});
		req.execute(map);
	}

	/**
	 * The reply carries only a code, so the chosen icon is kept in pendingIcon until onResponse
	 * confirms it.
	 */
	private void updateIcon(int icon)
	{
		pendingIcon = icon;
		// Request id 2, with this activity as listener, routes the reply to case 2 of onResponse.
		HttpRequest req = new HttpRequest(activity, 2, false, "UpdateDeviveInfoIcon");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", Settings.getInstance().getString("LoginName"));
		map.put("password", Settings.getInstance().getString("LoginPwd"));
		map.put("deviceId", deviceId);
		map.put("loginType", Settings.getInstance().getInt("LoginMode"));
		map.put("icon", icon);
		req.setResponseListener(this);
		req.execute(map);
	}

	/**
	 * Handles replies sent to the activity itself: case 0 reloads the whole record and case 2
	 * confirms an icon change; a reply that does not parse is only logged.
	 */
	@Override
	public void onResponse(String requestUrl, int id, String response)
	{
		try
		{
			JSONObject j = new JSONObject(response);
			switch (id)
			{
				// Copies the full record from the reply into device; the keys read with has() are
				// optional, so a missing key leaves the value device already holds.
				case 0:
					int code = j.getInt("Code");
					if (code == 1)
					{
						device.setDeviceId(j.getInt("DeviceId"));
						device.setCellPhone(j.getString("CellPhone"));
						device.setDeviceName(j.getString("DeviceName"));
						device.setSerialNumber(j.getString("SerialNumber"));
						device.setCarNum(j.getString("CarNum"));
						device.setHireExpireDate(j.getString("HireExpireDate"));
						device.setModelName(j.getString("ModelName"));
						device.setModel(j.getInt("Model"));
						if (j.has("ShowDW"))
							device.setShowDW(j.getInt("ShowDW"));
						device.setSimNumber(j.getString("PhoneNum"));
						device.setCarUserName(j.getString("CarUserName"));
						device.setSosAlarm(j.getString("IsSOS"));
						device.setVibrateAlarm(j.getString("IsVibrate"));
						device.setOfflineAlarm(j.getString("IsOffLine"));
						device.setLowPowerAlarm(j.getString("IsLowbat"));
						device.setPowerOffAlarm(j.getString("IsPowerOff"));
						device.setEntryFenceAlarm(j.getString("IsEnter"));
						device.setExitFenceAlarm(j.getString("IsExit"));
						device.setExpireAlarm(j.getString("IsExpired"));
						device.setNotificationOn(j.getString("IsOpen"));
						device.setSoundAlarm(j.getString("IsSound"));
						device.setShakeAlarm(j.getString("IsShake"));
						// Unless LoginMode is 2, the device's notification, sound and shake flags
						// are also copied into the app-wide Settings booleans.
						if (Settings.getInstance().getInt("LoginMode") != 2)
						{
							Settings.getInstance().putBoolean("IsNoti", device.getNotificationOn().equals("1"));
							Settings.getInstance().putBoolean("IsNotiSound", device.getSoundAlarm().equals("1"));
							Settings.getInstance().putBoolean("IsNotiVibrate", device.getShakeAlarm().equals("1"));
						}
						if (j.has("sendCommand"))
							device.setSendCommand(j.getString("sendCommand"));
						if (j.has("model2"))
							device.setModel2(j.getInt("model2"));
						if (j.has("icon"))
							device.setIcon(j.getInt("icon"));
						// isCall arrives as a boolean and is stored as "1" or "0", the form
						// refreshViews compares against.
						if (j.has("isCall"))
							device.setIsCall(j.getBoolean("isCall") ? "1" : "0");
						if (j.has("phoneSOS"))
							device.setPhoneSOS(j.getString("phoneSOS"));
						if (j.has("phoneCount"))
							device.setPhoneCount(j.getInt("phoneCount"));
						if (j.has("isLBS"))
							device.setIsLBS(j.getString("isLBS"));
						if (j.has("isWifi"))
							device.setIsWifi(j.getString("isWifi"));
						// The record is saved first and then redrawn with false, so the views show
						// the reply without a second DeviceDao read.
						deviceDao.saveDevice(device);
						refreshViews(false);
						MessageToast.makeText(R.string.updated_success).show();
					} else
					{
						MessageToast.makeText(R.string.get_device_info_fail).show();
					}
					break;
				case 2:
					code = j.getInt("Code");
					if (code == 1)
					{
						// The confirmed icon is pushed to the App cache and to DeviceDao so other
						// screens see it, then only the icon view is redrawn.
						device.setIcon(pendingIcon);
						App.getInstance().putDevice(device);
						deviceDao.saveDevice(device);
						iconView.setImageResource(iconResId());
						pendingIcon = 0;
						MessageToast.makeText(R.string.updated_success).show();
					} else
					{
						MessageToast.makeText(R.string.get_device_info_fail).show();
					}
					break;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handles back on key down with the same exit animation as the title bar's back button,
		// and returns true so the default handling does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
