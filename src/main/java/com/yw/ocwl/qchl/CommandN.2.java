package com.yw.ocwl.qchl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.database.SendDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that lists the text commands available for one device. The list depends on commandType
 * from the intent, the grouped deviceType and the "sendtype" extra. Keys are shown through labels
 * registered with addLabel and paired with device codes through addReverseLabel.
 */
public class CommandN extends Activity implements HttpRequest.ResponseListener {
	/**
	 * Action of the broadcast that the sentReceiver below listens for. It must match the action
	 * used when the send result is broadcast.
	 */
	private static String SEND_ACTION = "lab.sodino.sms.send";

	/**
	 * Action of the broadcast that the deliveryReceiver below listens for.
	 */
	private static String DELIVERY_ACTION = "lab.sodino.sms.delivery";

	private SendDao sendRecordsDaoDao;
	private int selectedIndex;
	private int deviceID;
	private DeviceSetting device;
	private String displayMessage;
	int commandType;
	int deviceType;
	int deviceSendType;
	String content;
	String commandValue;
	private Activity mContext;
	private TextView tv_title;
	private ListView lv;
	private CommandAdapter adapter;
	private List<String> commandList;
	private String[] timezoneseentimes;
	private String[] sositems;
	private String[] gprsitems;
	private String[] alteritems;
	private String[] setlevelses;
	private HashMap<String, String> commandMap;
	private HashMap<String, String> sendMap;
	private SMSReceiver sentReceiver;
	private SMSReceiver deliveryReceiver;
	/**
	 * These formatters belong to this activity instance and use the default locale and time zone.
	 * sdfTime gives the date with 24-hour time to seconds, and sdfTime1 gives hours and minutes
	 * only.
	 */
	SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat sdfTime1 = new SimpleDateFormat("HH:mm");

	/**
	 * Holds the icon and label views of one list row.
	 */
	class ItemHolder {
		ImageView icon;
		TextView label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command);
		mContext = this;

		// This field holds the unread-message view, not the title view that is set further down.
		tv_title = (TextView) findViewById(R.id.tv_unread_msg);

		// A missing "DeviceID" extra gives -1, which falls back to the device stored as selected
		// in Settings.
		deviceID = getIntent().getIntExtra("DeviceID", -1);
		deviceSendType = getIntent().getIntExtra("sendtype", -1);
		commandType = getIntent().getIntExtra("type", 0);
		if (deviceID == -1) {
			deviceID = Settings.getInstance().getInt("SelectDeviceID");
		}
		// The model of this device is read repeatedly below to choose the command list.
		device = App.getInstance().getDevice(deviceID);

		// Group the device model into the command set it supports
		if (device.getModel() == 71) {
			deviceType = 2;
		} else if (device.getModel() == 123) {
			deviceType = 4;
		} else if (device.getModel() == 114) {
			deviceType = 5;
		} else if (device.getModel() != 162 && device.getModel() != 163 && device.getModel() != 164) {
			if (device.getModel() == 90) {
				deviceType = 7;
			} else {
				deviceType = 1;
			}
		} else {
			deviceType = 6;
		}

		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CommandRecord.class));
			}
		});

		sendRecordsDaoDao = new SendDao(this);
		commandList = new ArrayList<String>();
		commandMap = new HashMap<String, String>();
		sendMap = new HashMap<String, String>();

		// Whole-hour offsets from -12 to 12: 25 entries, with "0" at index 12.
		timezoneseentimes = new String[] { "-12", "-11", "-10", "-9",
				"-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2",
				"3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

		// Ten choices, where index 0 is level 1 and index 9 is level 10.
		alteritems = new String[] { getResources().getString(R.string.level) + "1",
				getResources().getString(R.string.level) + "2", getResources().getString(R.string.level) + "3",
				getResources().getString(R.string.level) + "4", getResources().getString(R.string.level) + "5",
				getResources().getString(R.string.level) + "6", getResources().getString(R.string.level) + "7",
				getResources().getString(R.string.level) + "8", getResources().getString(R.string.level) + "9",
				getResources().getString(R.string.level) + "10",};
		// Index 0 is English and index 1 is Chinese.
		sositems = new String[]{getResources().getString(R.string.language_en), getResources().getString(R.string.language_cn)};
		// Index 0 is SMS mode and index 1 is GPRS mode.
		gprsitems = new String[]{getResources().getString(R.string.SMS_Mode), getResources().getString(R.string.GPRS_Mode)};
		// Four choices, from index 0 (Close) to index 3 (SMS first, then call).
		setlevelses = new String[]{getResources().getString(R.string.Close), getResources().getString(R.string.SMS),
				getResources().getString(R.string.Call), getResources().getString(R.string.First_SMS_and_then_call)};
		addLabel(R.string.Set_Master_number, "adm");
		// Keys are matched as exact strings. "sos,", "sos,,", "SOS" and "sos%@" are all different
		// keys, as are "SLP" and "SLP,", so list entries must copy them character for character.
		addLabel(R.string.Delete_Master_number, "adm%@,");
		addLabel(R.string.Set_SOS_number, "sos,");
		addLabel(R.string.Delete_SOS_number, "sos,,");
		addLabel(R.string.Search_SOS_number, "SOS");
		addLabel(R.string.Revise_password, "pwd");

		addLabel(R.string.reg, "pw,");
		addLabel(R.string.close_door, "DC");
		addLabel(R.string.open_door, "DO");

		addLabel(R.string.ARM, "111");
		addLabel(R.string.DimARM, "000");
		addLabel(R.string.Oil_on, "666");
		addLabel(R.string.Oil_off, "555");
		addLabel(R.string.Set_APN, "apn");
		addLabel(R.string.Set_Auto_ARM_after_open_and_rest_10_mins, "auto1");
		addLabel(R.string.Auto_DisARM_after_closed_and_rest_10_mins, "auto0");
		addLabel(R.string.Start_engine_cut_ARM_by_external_power, "pwr1");
		addLabel(R.string.Close_engine_cut_ARM_by_external_power, "pwr0");
		addLabel(R.string.Shake_alarm_timespan, "tim");
		addLabel(R.string.Shake_alarm, "vib");
		addLabel(R.string.SOS_alarm, "sos%@");
		addLabel(R.string.Set_Move_Alarm, "move");
		addLabel(R.string.Disable_Move_Alarm, "move0");
		addLabel(R.string.Set_OverSpeed_alarm, "spd");
		addLabel(R.string.Disable_OverSpeed_alarm, "spd0");
		addLabel(R.string.SMS_GPRS_mode, "gprs");
		addLabel(R.string.Real_time_location_query, "123");
		addLabel(R.string.Lat_lon_positioning_and_web_links, "where");
		addLabel(R.string.Set_auto_continuous_positioningSMS_mode, "t");
		addLabel(R.string.Disable_auto_continuous_positioningSMS_mode, "notn");
		addLabel(R.string.Set_GEO_Fence, "stockade");
		addLabel(R.string.Delete_GEO_Fence, "nostockade");
		addLabel(R.string.Listen_and_talk, "222");
		addLabel(R.string.Server_setting, "DOMAIN");

		addLabel(R.string.Restart, "RST");
		addLabel(R.string.Restore_factory_settings, "format");
		addLabel(R.string.Language, "LAG");
		addLabel(R.string.Timezone, "time");
		addLabel(R.string.Set_Sleep_mode, "SLP");
		addLabel(R.string.Disable_sleep, "SLP,");
		addLabel(R.string.Set_shake_alarm_times, "almcall");
		addLabel(R.string.Set_monitor_mode, "201");
		addLabel(R.string.Set_positioning_mode, "301");

		addLabel(R.string.Check_Current_Status, "STATUS");
		addLabel(R.string.Check_network_parameter, "PARAM1");
		addLabel(R.string.Check_other_parameter, "PARAM2");

		addLabel(R.string.Auto_ARM_time, "acclt");
		addLabel(R.string.Auto_DisARM_time, "accrt");
		addLabel(R.string.Move_upload_frequency, "run");
		addLabel(R.string.Rest_upload_frequency, "stop");

		addLabel(R.string.ACC_ON, "accon");
		addLabel(R.string.ACC_OFF, "accoff");


		addLabel(R.string.GPS_work_hours, "GPS_workTime");
		addLabel(R.string.GPS_on, "GPS_ON");
		addLabel(R.string.GPS_off, "GPS_OFF");
		addLabel(R.string.upload_interval, "GPS_interval");
		addLabel(R.string.timing_upload, "GPS_upload");

		// Lower-case "sf" and "cf" are separate keys from the "SF" and "CF" registered further
		// down, even though they share the same labels.
		addLabel(R.string.setfence, "sf");
		addLabel(R.string.removefence, "cf");


		// R.string.timing_upload is also the label of "GPS_upload". Labels may be shared, but keys
		// must differ.
		addLabel(R.string.timing_upload, "330S7133");
		addLabel(R.string.vibration_mode, "vibration_mode");
		addLabel(R.string.timing_openOrClose, "openORClose_YSJ");
		addLabel(R.string.timing_openOrClose_no_easy, "openORClose_YSJA");
		addLabel(R.string.work_model, "work_YSJ");
		addLabel(R.string.alarmVibration, "vib_YSJ");
		addLabel(R.string.alarmVibrationOpen, "vib_YSJ_open");
		addLabel(R.string.alarmVibrationClose, "vib_YSJ_close");
		addLabel(R.string.authorized_person_set, "author_YSJ");
		addLabel(R.string.upload_interval, "upload_YSJ");
		addLabel(R.string.call_back, "call_YSJ");

		addLabel(R.string.setfence, "808SF");
		addLabel(R.string.removefence, "808CF");

		addLabel(R.string.Oil_on, "808HFYD");
		addLabel(R.string.Oil_off, "808DYD");

		addLabel(R.string.SMS_alter_number, "808DXH");
		addLabel(R.string.set_speed_alarm, "808SPEED");


		addReverseLabel("S7101", "S7101");
		addReverseLabel("DY", "DY");
		addReverseLabel("HFY", "HFY");
		addReverseLabel("SF", "SF");
		addReverseLabel("CF", "CF");
		addReverseLabel("S7122", "S7122");
		addReverseLabel("R8", "R8");
		addReverseLabel("S71ZDLMD", "S71ZDLMD");
		addReverseLabel("R1", "R1");
		addReverseLabel("S7113", "S7113");
		addReverseLabel("S71ZDXM", "S71ZDXM");
		addReverseLabel("S71SJXM", "S71SJXM");


		// Several keys share one code here. "S7101" is paired with "adm", "adm%@," and "S7101",
		// and "R8", "R1", "S7113" and "S7122" each appear under two keys.
		addReverseLabel("S7101", "adm");
		addReverseLabel("S7101", "adm%@,");
		addReverseLabel("S7102", "sos,");
		// Codes with a "|" suffix pair the base code with a fixed value for that key, as with
		// "S7110" and "S7110|0".
		addReverseLabel("S7102||", "sos,,");
		addReverseLabel("S7103", "pwd");
		addReverseLabel("SCF0", "111");
		addReverseLabel("SCF1", "000");
		addReverseLabel("S200", "666");
		addReverseLabel("S201", "555");
		addReverseLabel("S7106111", "auto1");
		addReverseLabel("S7106000", "auto0");
		addReverseLabel("S7107111", "pwr1");
		addReverseLabel("S7107000", "pwr0");

		addReverseLabel("S7108", "tim");
		addReverseLabel("S7109", "vib");
		addReverseLabel("S7109SOS", "sos%@");
		addReverseLabel("S7110", "move");
		addReverseLabel("S7110|0", "move0");
		addReverseLabel("S7111", "spd");
		addReverseLabel("S7111|0", "spd0");
		addReverseLabel("S7112", "gprs");
		addReverseLabel("S21", "stockade");
		addReverseLabel("S21|---", "nostockade");
		addReverseLabel("R8", "222");
		addReverseLabel("R1", "RST");
		addReverseLabel("S7113", "format");
		addReverseLabel("S7114", "LAG");
		addReverseLabel("S7115", "time");
		addReverseLabel("S7116", "SLP");
		addReverseLabel("S7116", "SLP,");
		addReverseLabel("S71171", "201");
		addReverseLabel("S71170", "301");
		addReverseLabel("S7118", "PARAM1");
		addReverseLabel("S7119", "PARAM2");
		addReverseLabel("S7120", "acclt");
		addReverseLabel("S7121", "accrt");
		addReverseLabel("S7122", "run");
		addReverseLabel("S7123", "stop");
		addReverseLabel("S7124", "accon");
		addReverseLabel("S7125", "accoff");
		addReverseLabel("330S711", "GPS_workTime");
		addReverseLabel("330S712", "GPS_ON");
		addReverseLabel("330S713", "GPS_OFF");
		addReverseLabel("330S714", "GPS_interval");
		addReverseLabel("330S715", "GPS_upload");

		addReverseLabel("S71ZD", "vibration_mode");
		addReverseLabel("SF", "sf");
		addReverseLabel("CF", "cf");

		addReverseLabel("330S7133", "330S7133");
		addReverseLabel("YSJPOWER", "openORClose_YSJ");
		addReverseLabel("YSJPOWER", "openORClose_YSJA");
		addReverseLabel("YSJSLEEP", "work_YSJ");
		addReverseLabel("YSJVIBRATION", "vib_YSJ");
		addReverseLabel("YSJVIBRATION|3,1", "vib_YSJ_open");
		addReverseLabel("YSJVIBRATION|0", "vib_YSJ_close");
		addReverseLabel("YSJCENTER", "author_YSJ");
		addReverseLabel("YSJTIMER", "upload_YSJ");
		addReverseLabel("YSJCALL", "call_YSJ");

		addReverseLabel("808SF", "808SF");
		addReverseLabel("808CF", "808CF");
		addReverseLabel("808DYD", "808DYD");
		addReverseLabel("808HFYD", "808HFYD");
		addReverseLabel("808DXH", "808DXH");
		addReverseLabel("808SPEED", "808SPEED");


		addLabel(R.string.device_wake_up, "YWSLEEP");
		addLabel(R.string.work_model, "BSJWORKMODEL");
		addLabel(R.string.setfence, "BSJSF");
		addLabel(R.string.removefence, "BSJCF");
		addLabel(R.string.SMS_alter_number, "BSJDXH");
		addLabel(R.string.monitor, "MC");
		addLabel(R.string.super_power_saving_mode, "BSJSLEEP");
		addLabel(R.string.close_super_power_saving_mode, "BSJSLEEPOFF");
		addLabel(R.string.back_interval, "TIMER");
		addLabel(R.string.set_speed_alarm, "BSJSPEED");
		addLabel(R.string.Disable_OverSpeed_alarm, "BSJSPEEDOFF");
		addReverseLabel("YWSLEEP", "YWSLEEP");
		addReverseLabel("BSJWORKMODEL", "BSJWORKMODEL");
		addReverseLabel("BSJSF", "BSJSF");
		addReverseLabel("BSJCF", "BSJCF");
		addReverseLabel("BSJDXH", "BSJDXH");
		addReverseLabel("MC", "MC");
		addReverseLabel("BSJSLEEP", "BSJSLEEP");
		addReverseLabel("BSJSLEEPOFF", "BSJSLEEPOFF");
		addReverseLabel("TIMER", "TIMER");
		addReverseLabel("BSJSPEED", "BSJSPEED");
		addReverseLabel("BSJSPEEDOFF", "BSJSPEEDOFF");



		addLabel(R.string.work_model, "UPLOAD");
		addLabel(R.string.SMS_monitor_num, "CENTER");
		addLabel(R.string.whitelist, "WHITELIST1");
		addLabel(R.string.voice_monitoring, "MONITOR");
		addLabel(R.string.languageAndTimeZone, "LZ");
		addLabel(R.string.removeAlert, "REMOVE");
		addLabel(R.string.alarmVibration, "SENALM");
		addLabel(R.string.alarmDisplacement, "MOVEALM");
		addLabel(R.string.shutdown, "POWEROFF");

		addReverseLabel("UPLOAD", "UPLOAD");
		addReverseLabel("CENTER", "CENTER");
		addReverseLabel("WHITELIST1", "WHITELIST1");
		addReverseLabel("MONITOR", "MONITOR");
		addReverseLabel("LZ", "LZ");
		addReverseLabel("REMOVE", "REMOVE");
		addReverseLabel("SENALM", "SENALM");
		addReverseLabel("MOVEALM", "MOVEALM");
		addReverseLabel("POWEROFF", "POWEROFF");

		addLabel(R.string.changePassword, "changePwd");
		addReverseLabel("changePwd", "changePwd");

		addLabel(R.string.oiloff, "DY");
		addLabel(R.string.oilon, "HFY");

		// "SF" and "CF" were first registered only as codes, and this call gives them labels.
		addLabel(R.string.setfence, "SF");
		addLabel(R.string.removefence, "CF");

		addLabel(R.string.Set_Master_number, "S7101");


		addLabel(R.string.upload_frequency, "S7122");
		addLabel(R.string.Listen_and_talk, "R8");
		addLabel(R.string.vibration_sensitivity, "S71ZDLMD");

		addLabel(R.string.Remote_restart, "R1");
		addLabel(R.string.Restore_factory_settings, "S7113");
		addLabel(R.string.Tracking_mode, "S71ZDXM");
		addLabel(R.string.Anti_detection_mode, "S71SJXM");
		addLabel(R.string.timing_openOrClose, "S7146");
		addReverseLabel("S7146", "S7146");
		addLabel(R.string.position_regularly, "330S714");
		addReverseLabel("330S714", "330S714");
		addLabel(R.string.close_real_time_location, "330S712");
		addReverseLabel("330S712", "330S712");
		addLabel(R.string.auditory_function, "S71173");
		addReverseLabel("S71173", "S71173");
		addLabel(R.string.set_master_number, "S7101171");
		// Unlike its neighbours, this pair does not repeat the key: the code "S7101171" is paired
		// with the key "S7101".
		addReverseLabel("S7101171", "S7101");

		// The title is set only for commandType 0 to 3. Type 3 only changes the title, since no
		// branch below adds commands for it.
		if (commandType == 0) {
			((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.setting));
		} else if (commandType == 1) {
			((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.setting));
		} else if (commandType == 2) {
			((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.alarmVibration));
		} else if (commandType == 3) {
			((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.Move_Alarm));
		}

		Log.e("print", "--deviceType-aaaa" + getIntent().getIntExtra("type", 0) + "===deviceTYpe=" + deviceType + "===" + deviceType + "---model--" + device.getModel());
		if (commandType == 0) {
			if (deviceType == 1) {
				Log.e("print", "--deviceType-" + deviceType + "---model--" + device.getModel());
				// Any other send type, including the -1 default when the "sendtype" extra is
				// missing, takes the else branch and gets the longer list.
				if (deviceSendType == 1) {
					if (device.getModel() == 21) {
						String[] temps = new String[]{
								"BSJWORKMODEL"
						};
						for (String e : temps) {
							commandList.add(e);
						}
						requestDeviceSettings();
					} else if (device.getModel() == 159) {
						String[] temps = new String[]{
								"UPLOAD",
								"WHITELIST1",
								"MONITOR",
								"POWEROFF"
						};
						for (String e : temps) {
							commandList.add(e);
						}
						requestDeviceSettings();
					} else {

						Log.e("print", "---model111--" + device.getModel());
						// Models 72, 129 and 130 get only "run" and no speed-alarm keys.
						if (device.getModel() != 72 && device.getModel() != 129 && device.getModel() != 130) {
							String[] commands = new String[]{
									"spd", "spd0", "run"
							};
							for (String e : commands) {
								commandList.add(e);
							}
						} else {
							commandList.add("run");

						}

						// Models 171, 173 and 174 clear the list built just above and replace it,
						// so the speed and "run" keys added for them are discarded.
						if (device.getModel() == 171) {
							commandList.clear();
							String[] temps = new String[]{
									"S7122",
									"R1",
									"S7113",
							};
							for (String e : temps) {
								commandList.add(e);
							}

							requestDeviceSettings();
						}
						if (device.getModel() == 173) {
							commandList.clear();
							String[] temps = new String[]{
									"DY",
									"HFY",
									"S7122",
									"R1",
									"S7113"

							};
							for (String e : temps) {
								commandList.add(e);
							}
							requestDeviceSettings();
						}
						if (device.getModel() == 174) {
							commandList.clear();
							String[] temps = new String[]{
									"S7101",
									"S7122",
									"R8",
									"S71ZDLMD",
									"R1",
									"S7113"
							};
							for (String e : temps) {
								commandList.add(e);
							}
							requestDeviceSettings();
						}
						// Model 67 is in both this check and the one below, so it gets "vib" and
						// then "S7146".
						if (device.getModel() == 63
								|| device.getModel() == 72
								|| device.getModel() == 62
								|| device.getModel() == 125
								|| device.getModel() == 129
								|| device.getModel() == 124
								|| device.getModel() == 130
								|| device.getModel() == 67) {
							commandList.add("vib");
						}

						if (device.getModel() == 67 || device.getModel() == 69) {
							commandList.add("S7146");


						}
					}

				} else {
					String[] commands = new String[]{
							"adm", "adm%@,",
							"sos,", "sos,,",
							"SOS",
							"spd", "spd0",
							"123", "where",
							"SLP",
							"SLP,",
							"run"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}

				// "run" was registered earlier with Move_upload_frequency. This call registers it
				// again with upload_frequency for this device group, after the list is built.
				addLabel(R.string.upload_frequency, "run");

			} else if (deviceType == 2) {

				if (deviceSendType == 1) {
					Log.e("print", "TQ---" + device.getModel() + "---deviceSendType-=1-");
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"SOS",
							"sos,",
							"sos,,",
							"111",
							"000",
							"666",
							"555",
							"vib",
							"run",
							"stop"
					};
					for (String e : commands) {
						commandList.add(e);
					}

					if (device.getModel() == 71) {
						String[] temps = new String[]{
								"DY",
								"HFY",
								"SF",
								"CF",
								"S7101",
								"S7122",
								"R8",
								"S71ZDLMD",
								"R1",
								"S7113",
								"S71ZDXM",
								"S71SJXM",
						};
						// The generic list above is cleared and replaced for model 71.
						commandList.clear();
						for (String e : temps) {
							commandList.add(e);
						}
					}
				} else {
					String[] temps = new String[]{
							"adm",
							"adm%@,",
							"SOS",
							"sos,",
							"sos,,",
							"SOS",
							"123",
							"where",
							"111",
							"000",
							"666",
							"555",
							"vib",
							"run",
							"stop",
							"SLP",
							"SLP,"
					};
					for (String e : temps) {
						commandList.add(e);
					}
				}
			} else if (deviceType == 3) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"sos,",
							"sos,,",
							"SOS",
							"111",
							"000",
							"666",
							"555",
							"vib",
							"spd",
							"spd0",
							"123",
							"where",
							"stockade",
							"nostockade",
							"run",
							"stop",
							"accon",
							"accoff",
							"DC",
							"DO"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				} else {
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"sos,",
							"sos,,",
							"SOS",
							"111",
							"000",
							"666",
							"555",
							"vib",
							"spd",
							"spd0",
							"123",
							"where",
							"stockade",
							"nostockade",
							"run",
							"stop",
							"accon",
							"accoff",
							"DC",
							"DO"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}

			} else if (deviceType == 4) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"GPS_workTime",
							"GPS_ON",
							"GPS_OFF",
							"GPS_interval",
							"GPS_upload",
							"format"
					};

					for (String e : commands) {
						commandList.add(e);
					}

				} else {
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"GPS_workTime",
							"GPS_ON",
							"GPS_OFF",
							"GPS_interval",
							"GPS_upload",
							"format"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}

			}else if (deviceType== 5){
				// For group 5, only send type 1 adds commands. Any other send type leaves the list
				// empty apart from the relabelled "run".
				if (deviceSendType == 1) {
					String[] commands=new String[]{
							"spd",
							"spd0",
							"run",
							"vib",
							"S71173",
					};
					for (String e:commands){
						commandList.add(e);
					}
				}
				addLabel(R.string.upload_frequency, "run");
			}
			else if (deviceType==6){
				if (deviceSendType==1){
					String[] commands;
					// Model 162 gets "openORClose_YSJ", while models 163 and 164 get the
					// "openORClose_YSJA" variant. Both map back to the code "YSJPOWER".
					if (device.getModel()!=163&&device.getModel()!=164) {
						commands=new String[]{
								"openORClose_YSJ",
								"work_YSJ",
								"upload_YSJ"
						};
					}else {
						commands = new String[]{
								"openORClose_YSJA",
								"work_YSJ",
								"upload_YSJ"
						};
					}
					for (String e : commands){
						commandList.add(e);
					}
				}
			}else if (deviceType==7){
				if (deviceSendType==1){
					String[] commands=new String[]{
							"808DYD",
							"808HFYD",
							"808SPEED"
					};
					for (String e : commands){
						commandList.add(e);
					}
				}
			}
		} else if (commandType == 1) {
			if (deviceType == 1) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"pwd",
							"sos%@",
							"222",
							"RST",
							"format",
							"LAG",
							"time",
							"201",
							"301"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				} else {
					String[] commands = new String[]{
							"pwd",
							"apn",
							"sos%@",
							"gprs",
							"t",
							"notn",
							"222",
							"RST",
							"format",
							"LAG",
							"time",
							"201",
							"301",
							"PARAM1",
							"PARAM2"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}

			} else if (deviceType == 2) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"sos%@",
							"auto1",
							"auto0",
							"pwr1",
							"pwr0",
							"spd",
							"spd0",
							"tim",
							"222",
							"LAG",
							"time",
							"RST",
							"format"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				} else {
					String[] commands = new String[]{
							"apn",
							"sos%@",
							"auto1",
							"auto0",
							"pwr1",
							"pwr0",
							"spd",
							"spd0",
							"tim",
							"222",
							"LAG",
							"time",
							"RST",
							"format",
							"PARAM1",
							"PARAM2"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}

			} else if (deviceType == 3) {
				String[] commands = new String[]{
						"pwd",
						"auto1",
						"auto0",
						"pwr1",
						"pwr0",
						"tim",
						"sos%@",
						"gprs",
						"222",
						"RST",
						"format",
						"LAG",
						"time",
						"almcall",
						"201",
						"301",
						"STATUS",
						"PARAM1",
						"PARAM2",
						"acclt",
						"accrt"
				};
				for (String e : commands) {
					commandList.add(e);
				}
			} else if (deviceType == 4) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"GPS_workTime",
							"GPS_ON",
							"GPS_OFF",
							"GPS_interval",
							"GPS_upload",
							"format"
					};

					for (String e : commands) {
						commandList.add(e);
					}

				} else {
					String[] commands = new String[]{
							"adm",
							"adm%@,",
							"GPS_workTime",
							"GPS_ON",
							"GPS_OFF",
							"GPS_interval",
							"GPS_upload",
							"format"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}

			}
			// This is appended for every device group under commandType 1, so groups with no
			// branch here (5, 6, 7) still show this one entry.
			commandList.add("changePwd");

		} else if (commandType == 2) {
			if (deviceType == 6) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"vib_YSJ",
							"vib_YSJ_open",
							"vib_YSJ_close"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}
			} else if (deviceType == 7) {
				if (deviceSendType == 1) {
					String[] commands = new String[]{
							"808SF",
							"808CF",
							"808DXH"
					};
					for (String e : commands) {
						commandList.add(e);
					}
				}
			} else {
				// Only send types 1, 2 and 3 get fence commands. Others leave the list empty for
				// this group.
				if (deviceSendType == 1 || deviceSendType == 2 || deviceSendType == 3) {
					String[] commands;
					if (device.getModel() == 21) {
						commands = new String[]{
								"BSJSF",
								"BSJCF"

						};
						requestDeviceSettings();
					} else if (device.getModel() != 171 &&
							device.getModel() != 173) {
						commands = new String[]{
								"sf",
								"cf"
						};
					} else {
						commands = new String[]{
								"sf",
								"cf",
								"vib",
								"S7101171"
						};
						requestDeviceSettings();
					}
					for (String e : commands) {
						commandList.add(e);
					}
				}
			}

		}

		// For send type 1, every group except 1 and 4 loses these keys, whichever commandType
		// built the list, because this filter runs after all the branches above.
		if (deviceType != 1) {
			if (deviceType != 4) {
				if (deviceSendType == 1) {
					// List.remove(Object) drops only the first equal entry and ignores keys that
					// are absent, so a key listed twice in one branch would survive once.
					commandList.remove("SOS");
					commandList.remove("123");
					commandList.remove("where");
					commandList.remove("t");
					commandList.remove("notn");
					commandList.remove("DOMAIN");
					commandList.remove("almcall");
					commandList.remove("STATUS");
					commandList.remove("gprs");
				}
			}
		}

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This is called after the command list is final and before the adapter below is created.
		buildIconMap();

		lv = (ListView) findViewById(R.id.lv);
		adapter = new CommandAdapter(mContext);
		lv.setAdapter(adapter);
		// A transparent cache colour hint lets the list background show through while the list
		// scrolls.
		lv.setCacheColorHint(0);
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The position indexes commandList in its final order after filtering.
				selectedIndex = position;
				showCommandDialog(selectedIndex);
			}
		});

		// ---when the SMS has been sent---
		sentReceiver = new SMSReceiver();
		IntentFilter sendfilter = new IntentFilter(SEND_ACTION);
		// Both receivers are registered here and must be unregistered before the activity is
		// destroyed, or Android reports a leaked receiver.
		registerReceiver(sentReceiver, sendfilter);

		// ---when the SMS has been delivered---
		deliveryReceiver = new SMSReceiver();
		IntentFilter delivery = new IntentFilter(DELIVERY_ACTION);
		registerReceiver(deliveryReceiver, delivery);

		// This runs for device types 6 and 7 and the listed models, whatever commandType is.
		// Models 21, 159 and 174 request settings only from the branches above, so models 171 and
		// 173 can reach this request after one already made above.
		if (deviceType == 6 || deviceType == 7
				|| device.getModel() == 67 || device.getModel() == 69 || device.getModel() == 72
				|| device.getModel() == 129 || device.getModel() == 130
				|| device.getModel() == 171 || device.getModel() == 173) {
			requestDeviceSettings();
		}

		applyTheme();
		registerUnreadReceiver();
	}

}
