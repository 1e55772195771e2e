/*
 * Lets the user pick a command for one tracker and send it either as a text message to the
 * device's SIM number or through the server's command API. onCreate reads DeviceID, sendtype and
 * type from the intent, sorts the device model into a deviceType group, fills the label and
 * server-type maps, and then builds commandKeys, the ordered list of keys that the ListView shows.
 * Tapping row n calls showCommandDialog(n); the branch for that key collects input, checks it and
 * calls sendCommand with either the SMS text or a server type plus parameter. For server sends,
 * onResponse drives the rest: state 1 carries the new command id, state 2 the polled reply, and
 * state 0 the device settings that later dialogs use as prefills. Text sends report back through
 * the two SMSReceiver instances, which close the spinner and record successful sends.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.database.SendDao;
import com.yw.model.DeviceSetting;
import com.yw.model.ItemRecord;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送指令界面
 * <p>
 * Screen that lists the text commands available for one device. The list depends on commandType
 * from the intent, the grouped deviceType and the "sendtype" extra. Keys are shown through labels
 * registered with addLabel and paired with device codes through addReverseLabel.
 * <p>
 * Activity that shows command labels with icons and receives the device-settings response through
 * HttpRequest.ResponseListener.
 */
public class CommandN extends Activity implements HttpRequest.ResponseListener {

    /**
     * Store for the history of text commands. SMSReceiver writes an ItemRecord here only when the
     * send broadcast reports RESULT_OK. Server sends are not recorded through this object.
     */
    private SendDao sendRecordStore;
    /**
     * Despite its name, this holds the full text of the last SMS that sendCommand handed to
     * SmsManager, not a phone number. SMSReceiver copies it into the saved record's content, so it
     * must be set before the send broadcast can arrive.
     */
    private String phoneNumber;
    /**
     * Prefill for the BSJDXH number field. It is read from the BSJDXH key of the settings reply
     * and only when the device model is 21, so other models open that dialog empty.
     */
    private String bsjDxh;
    /**
     * Prefill for the BSJSPEED and 808SPEED speed fields. onResponse fills it from the BSJSPEED
     * key for model 21 and again for model 90. Until a settings reply arrives it is null and the
     * field starts empty.
     */
    private String bsjSpeed;
    int retryCount;

    /**
     * Keys of the rows in display order. A row's position indexes this list directly, and each key
     * is looked up in commandLabels for its text, in iconMap by that text for its icon, and in
     * commandTypes for its server type. The list is finished, including the server-mode filtering,
     * before the adapter is attached, so positions match the final order.
     */
    private List<String> commandKeys;
    private ListView listView;
    private CommandAdapter adapter;
    String smsContent;
    /**
     * Spinner shown while a send is pending. The SMS path, the server wait, the timeout task and
     * SMSReceiver all share this one reference. Null means no spinner is showing, and the timeout
     * task and both dismiss paths check for null before acting.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Badge for the unread message count in the title bar. refreshUnreadBadge sets both its text
     * and whether it is visible.
     */
    private TextView unreadBadge;
    private String sendKey;
    String gprsLabel;
    private String gprsValue;
    private String replyContent;
    /**
     * Formats the send time stored in each SMS record: four-digit year, slash-separated month and
     * day, then 24-hour time with seconds. Only SMSReceiver uses it, on the main thread.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * The device being commanded. Its model chooses the command set and is sent with every server
     * command, and its SIM number is the destination of every text command. onCreate calls
     * getModel right after the lookup, so every later use assumes it is set.
     */
    private DeviceSetting device;
    private Calendar calendar = Calendar.getInstance();

    /**
     * Row last tapped. SMSReceiver reads commandKeys at this index when it saves a record, so the
     * saved key is the one for the row tapped most recently before the broadcast arrived.
     */
    private int selectedIndex;
    private String[] choiceItems;
    private int sfFlag;

    private HashMap<String, String> labelMap;
    private HashMap<String, String> labelTypeMap;

    /**
     * Created while the activity object is constructed, so it is bound to the main thread's
     * looper. onResponse sends it an empty message after a command id comes back, which opens the
     * cancelable "waiting for response" spinner. Each message builds a new dialog and stores it in
     * progressDialog.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // The dialog is created here rather than in the caller so that the UI work always
                // runs on the handler's main thread.
                progressDialog = new ProgressDialog(CommandN.this);
                progressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        };
    };

    /**
     * Closes and clears the wait spinner on the main thread. The timeout task runs on a Timer
     * thread, and the poll logic may run after a delay, so both go through this handler rather
     * than touching the dialog directly.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // The spinner may already be closed, for example when the reply arrived before the
                // timeout fired. The null check turns a second dismissal into a no-op, and
                // clearing the field tells the timeout task that no wait is pending.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        };
    };

    // Asks the server for the device's response to the last sent command
    private Handler requestResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // The state value 2 passed here comes back as the state argument of onResponse and
                // selects its polling branch. The same pattern uses 0 for the settings request and
                // 1 for the send request.
                HttpRequest request = new HttpRequest(CommandN.this,
                        "http://api.example:8080/openapiv3.asmx", 2, false,
                        "GetResponse");
                // GetResponse needs the id saved from the state-1 reply. onResponse sets commandId
                // before it sends the first message to this handler, and the retries reuse the
                // same id. The time zone name is a fixed string, whatever the device's own zone
                // is.
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("CommandID", commandId);
                param.put("TimeZones", "China Standard Time");
                request.setResponseListener(CommandN.this);
                request.execute(param);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        };
    };

    /**
     * Refreshes the badge whenever the app's unread-message broadcast arrives.
     * registerUnreadReceiver registers it at the end of onCreate with priority 5, and onDestroy
     * removes it.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadBadge();
        }
    };

	/**
	 * Action of the broadcast sent when the radio has taken or refused an SMS. sendCommand wraps
	 * it in a PendingIntent, and sentReceiver is registered for exactly this action.
	 */
	private static String SEND_ACTION = "lab.sodino.sms.send";

	/**
	 * Action of the delivery-report broadcast, paired in the same way with deliveryReceiver. Only
	 * RESULT_OK and the radio-off error are handled for it.
	 */
	private static String DELIVERY_ACTION = "lab.sodino.sms.delivery";

	private String displayMessage;
	/**
	 * Which group of commands to list, from the intent's type extra, which defaults to 0. 0 and 1
	 * are the two settings groups, 2 the vibration-alarm group, and 3 only sets the move-alarm
	 * title.
	 */
	int commandType;
	private Activity mContext;
	private ListView lv;
	SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat sdfTime1 = new SimpleDateFormat("HH:mm");

	/**
	 * Builds the screen in a fixed order: read the intent, resolve the device and its deviceType,
	 * register every label and server type, fill commandKeys from commandType, deviceType and
	 * sendMode, drop text-only keys for server mode, then attach the adapter and receivers. The
	 * maps must be filled before the lists because rows and dialogs read them by key. Several
	 * branches also start a settings request so that dialogs can show current values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command);
		// Kept so that anonymous listeners and the adapter can reach the activity as a Context.
		mContext = this;

		unreadBadge = (TextView) findViewById(R.id.tv_unread_msg);

		// -1 marks a missing DeviceID extra. The check below then falls back to the device id
		// stored under SelectDeviceID in Settings.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		// sendtype chooses the channel. 1 sends through the server API; any other value, including
		// the -1 default, makes sendCommand send a text message. Dialog branches also test for 0
		// to decide between SMS text and the server parameter format.
		sendMode = getIntent().getIntExtra("sendtype", -1);
		commandType = getIntent().getIntExtra("type", 0);
		if (deviceId == -1) {
			deviceId = Settings.getInstance().getInt("SelectDeviceID");
		}
		// The grouping below calls getModel right away, so this lookup has to yield a device for
		// the resolved id.
		device = App.getInstance().getDevice(deviceId);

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

		// The right-hand title button opens the screen that lists sent commands.
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CommandRecord.class));
			}
		});

		// The maps must exist before the addLabel and addReverseLabel calls below, which write
		// into them.
		sendRecordStore = new SendDao(this);
		commandKeys = new ArrayList<String>();
		commandLabels = new HashMap<String, String>();
		commandTypes = new HashMap<String, String>();

		// Twenty-five time-zone offsets for the time command, from -12 to 12. Index 12 is "0", so
		// the chosen index selects the text that is sent. For example, index 20 sends "8", which
		// becomes time,8 as SMS.
		options = new String[] { "-12", "-11", "-10", "-9",
				"-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2",
				"3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

		// Ten labels, level 1 to level 10, shared by the 808SF and BSJSF spinners. Positions 0 to
		// 9 pair with the speeds 80, 200, 300, 400, 500, 600, 700, 900, 1000 and 1300 in both
		// branches.
		alterItems = new String[] { getResources().getString(R.string.level) + "1",
				getResources().getString(R.string.level) + "2", getResources().getString(R.string.level) + "3",
				getResources().getString(R.string.level) + "4", getResources().getString(R.string.level) + "5",
				getResources().getString(R.string.level) + "6", getResources().getString(R.string.level) + "7",
				getResources().getString(R.string.level) + "8", getResources().getString(R.string.level) + "9",
				getResources().getString(R.string.level) + "10",};
		// Order fixes the codes sent for LAG: index 0 (English) sends 1 and index 1 (Chinese)
		// sends 2.
		lagItems = new String[]{getResources().getString(R.string.language_en), getResources().getString(R.string.language_cn)};
		// The gprs dialog sends the chosen index directly: 0 for SMS mode and 1 for GPRS mode.
		gprsItems = new String[]{getResources().getString(R.string.SMS_Mode), getResources().getString(R.string.GPRS_Mode)};
		// The sos%@ dialog sends the index 0 to 3 in this order: close, SMS, call, then SMS
		// followed by a call.
		alarmModes = new String[]{getResources().getString(R.string.Close), getResources().getString(R.string.SMS),
				getResources().getString(R.string.Call), getResources().getString(R.string.First_SMS_and_then_call)};
		// addLabel maps a list key to its display text. Because it is a HashMap put, a later call
		// with the same key wins. For example, "run" gets Move_upload_frequency further down, but
		// some list branches register it again as upload_frequency after the lists are built.
		addLabel(R.string.Set_Master_number, "adm");
		addLabel(R.string.Delete_Master_number, "adm%@,");
		addLabel(R.string.Set_SOS_number, "sos,");
		addLabel(R.string.Delete_SOS_number, "sos,,");
		addLabel(R.string.Search_SOS_number, "SOS");
		addLabel(R.string.Revise_password, "pwd");

		// Keys for door and registration commands. Only DC and DO appear in a list built below,
		// and their dialog sends the same key-plus-password text on either channel.
		addLabel(R.string.reg, "pw,");
		addLabel(R.string.close_door, "DC");
		addLabel(R.string.open_door, "DO");

		// The numeric keys 111, 000, 666 and 555 are the literal SMS texts for arm, disarm, oil on
		// and oil off. In server mode they map to SCF0, SCF1, S200 and S201 in the reverse block.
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
		// The keys from here to DOMAIN are mostly text-only. For groups other than 1 and 4,
		// several of them are removed from the list again in server mode by the filter near the
		// end of onCreate.
		addLabel(R.string.SMS_GPRS_mode, "gprs");
		addLabel(R.string.Real_time_location_query, "123");
		addLabel(R.string.Lat_lon_positioning_and_web_links, "where");
		addLabel(R.string.Set_auto_continuous_positioningSMS_mode, "t");
		addLabel(R.string.Disable_auto_continuous_positioningSMS_mode, "notn");
		addLabel(R.string.Set_GEO_Fence, "stockade");
		addLabel(R.string.Delete_GEO_Fence, "nostockade");
		addLabel(R.string.Listen_and_talk, "222");
		addLabel(R.string.Server_setting, "DOMAIN");

		// Restart, restore factory settings and the language, time zone and sleep keys. format and
		// 555/666 share a password-checked dialog, while LAG and time choose from lists.
		addLabel(R.string.Restart, "RST");
		addLabel(R.string.Restore_factory_settings, "format");
		addLabel(R.string.Language, "LAG");
		addLabel(R.string.Timezone, "time");
		addLabel(R.string.Set_Sleep_mode, "SLP");
		addLabel(R.string.Disable_sleep, "SLP,");
		addLabel(R.string.Set_shake_alarm_times, "almcall");
		addLabel(R.string.Set_monitor_mode, "201");
		addLabel(R.string.Set_positioning_mode, "301");

		// Status and parameter queries. STATUS is filtered out in server mode for groups other
		// than 1 and 4, while PARAM1 and PARAM2 map to S7118 and S7119.
		addLabel(R.string.Check_Current_Status, "STATUS");
		addLabel(R.string.Check_network_parameter, "PARAM1");
		addLabel(R.string.Check_other_parameter, "PARAM2");

		// Automatic arm timing, upload frequencies and ACC switches. Their server types run from
		// S7120 to S7125 in the reverse block.
		addLabel(R.string.Auto_ARM_time, "acclt");
		addLabel(R.string.Auto_DisARM_time, "accrt");
		addLabel(R.string.Move_upload_frequency, "run");
		addLabel(R.string.Rest_upload_frequency, "stop");

		addLabel(R.string.ACC_ON, "accon");
		addLabel(R.string.ACC_OFF, "accoff");


		// GPS keys for group 4 (model 123). Their SMS forms are built in the dialog as dw texts,
		// while their server types are the 330S71x codes.
		addLabel(R.string.GPS_work_hours, "GPS_workTime");
		addLabel(R.string.GPS_on, "GPS_ON");
		addLabel(R.string.GPS_off, "GPS_OFF");
		addLabel(R.string.upload_interval, "GPS_interval");
		addLabel(R.string.timing_upload, "GPS_upload");

		// sf and cf share their labels with SF, CF, 808SF, 808CF, BSJSF and BSJCF. Because iconMap
		// is keyed by label text, all of these share one fence icon.
		addLabel(R.string.setfence, "sf");
		addLabel(R.string.removefence, "cf");


		// timing_upload was already registered for GPS_upload, and upload_interval for
		// GPS_interval. Registering the same resources again gives two keys one label, which is
		// allowed because commandLabels is keyed by the list key.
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

		// The 808-prefixed keys belong to group 7 (model 90). Each maps to itself as a server type
		// in the reverse block.
		addLabel(R.string.setfence, "808SF");
		addLabel(R.string.removefence, "808CF");

		// Oil_on and Oil_off were first used for 666 and 555, so group 7 reuses the same texts and
		// icons.
		addLabel(R.string.Oil_on, "808HFYD");
		addLabel(R.string.Oil_off, "808DYD");

		addLabel(R.string.SMS_alter_number, "808DXH");
		addLabel(R.string.set_speed_alarm, "808SPEED");


		// addReverseLabel takes the server type first and the list key second, storing
		// commandTypes[listKey] = type. These first calls map the model-71 keys to themselves, so
		// for them the server type equals the key until a later call replaces it.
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


		// Later puts replace earlier ones. Both adm and adm%@, resolve to S7101 here. The last
		// call in this method then re-points the list key S7101 itself to S7101171.
		addReverseLabel("S7101", "adm");
		addReverseLabel("S7101", "adm%@,");
		addReverseLabel("S7102", "sos,");
		// A type may carry parameters after '|'. The plain confirm branch of showCommandDialog
		// splits them off. For sos,, String.split drops the trailing empty parts, so the command
		// goes out as S7102 with an empty parameter.
		addReverseLabel("S7102||", "sos,,");
		addReverseLabel("S7103", "pwd");
		// Arm and disarm share the SCF prefix with 0 and 1, while oil on and off are S200 and
		// S201. The dialogs for 666 and 555 send these types with an empty parameter.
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
		// move0 sends type S7110 with parameter 0 through the '|' split. spd0 below works the same
		// way with S7111 and 0.
		addReverseLabel("S7110|0", "move0");
		addReverseLabel("S7111", "spd");
		addReverseLabel("S7111|0", "spd0");
		addReverseLabel("S7112", "gprs");
		addReverseLabel("S21", "stockade");
		// nostockade resolves to type S21 with the parameter ---, the part after the separator.
		addReverseLabel("S21|---", "nostockade");
		addReverseLabel("R8", "222");
		// RST shares the restart type R1 with the model-71 key R1, and format shares S7113 with
		// key S7113, so both pairs send identical server commands.
		addReverseLabel("R1", "RST");
		addReverseLabel("S7113", "format");
		addReverseLabel("S7114", "LAG");
		addReverseLabel("S7115", "time");
		addReverseLabel("S7116", "SLP");
		addReverseLabel("S7116", "SLP,");
		// 201 and 301 differ only in the last digit of the type, S71171 and S71170. The plain
		// confirm branch sends them with no parameter.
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
		// GPS keys for group 4 map to 330S711 to 330S715. GPS_ON and GPS_OFF dialogs pass a null
		// parameter, and the others pass the typed values.
		addReverseLabel("330S711", "GPS_workTime");
		addReverseLabel("330S712", "GPS_ON");
		addReverseLabel("330S713", "GPS_OFF");
		addReverseLabel("330S714", "GPS_interval");
		addReverseLabel("330S715", "GPS_upload");

		// vibration_mode resolves to S71ZD. sf and cf resolve to the upper-case SF and CF types
		// that the model-71 list uses.
		addReverseLabel("S71ZD", "vibration_mode");
		addReverseLabel("SF", "sf");
		addReverseLabel("CF", "cf");

		// Group 6 (YSJ) types. The two open/close variants share YSJPOWER, and only the list key
		// decides which list shows them.
		addReverseLabel("330S7133", "330S7133");
		addReverseLabel("YSJPOWER", "openORClose_YSJ");
		addReverseLabel("YSJPOWER", "openORClose_YSJA");
		addReverseLabel("YSJSLEEP", "work_YSJ");
		addReverseLabel("YSJVIBRATION", "vib_YSJ");
		// A two-part parameter: vib_YSJ_open sends YSJVIBRATION with 3,1, and vib_YSJ_close sends
		// it with 0.
		addReverseLabel("YSJVIBRATION|3,1", "vib_YSJ_open");
		addReverseLabel("YSJVIBRATION|0", "vib_YSJ_close");
		addReverseLabel("YSJCENTER", "author_YSJ");
		addReverseLabel("YSJTIMER", "upload_YSJ");
		addReverseLabel("YSJCALL", "call_YSJ");

		// Group 7 keys map to identical types, so their dialogs send the key as the type.
		addReverseLabel("808SF", "808SF");
		addReverseLabel("808CF", "808CF");
		addReverseLabel("808DYD", "808DYD");
		addReverseLabel("808HFYD", "808HFYD");
		addReverseLabel("808DXH", "808DXH");
		addReverseLabel("808SPEED", "808SPEED");


		// Labels for the model-21 set. device_wake_up goes with YWSLEEP, whose dialog chooses
		// dormancy or wake-up.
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
		// The model-21 keys all map to themselves, so commandTypes.get returns the key unchanged.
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



		// Labels for the model-159 set. work_model is reused for UPLOAD, and alarmVibration for
		// SENALM.
		addLabel(R.string.work_model, "UPLOAD");
		addLabel(R.string.SMS_monitor_num, "CENTER");
		addLabel(R.string.whitelist, "WHITELIST1");
		addLabel(R.string.voice_monitoring, "MONITOR");
		addLabel(R.string.languageAndTimeZone, "LZ");
		addLabel(R.string.removeAlert, "REMOVE");
		addLabel(R.string.alarmVibration, "SENALM");
		addLabel(R.string.alarmDisplacement, "MOVEALM");
		addLabel(R.string.shutdown, "POWEROFF");

		// Model-159 keys also map to themselves as server types.
		addReverseLabel("UPLOAD", "UPLOAD");
		addReverseLabel("CENTER", "CENTER");
		addReverseLabel("WHITELIST1", "WHITELIST1");
		addReverseLabel("MONITOR", "MONITOR");
		addReverseLabel("LZ", "LZ");
		addReverseLabel("REMOVE", "REMOVE");
		addReverseLabel("SENALM", "SENALM");
		addReverseLabel("MOVEALM", "MOVEALM");
		addReverseLabel("POWEROFF", "POWEROFF");

		// changePwd gets a label and icon like the other rows, but its dialog branch opens another
		// screen instead of sending.
		addLabel(R.string.changePassword, "changePwd");
		addReverseLabel("changePwd", "changePwd");

		// DY and HFY use the oiloff and oilon labels, so their icons come from those two iconMap
		// entries.
		addLabel(R.string.oiloff, "DY");
		addLabel(R.string.oilon, "HFY");

		// SF and CF labels for the model-71 list; their types were registered as identity mappings
		// at the top of the reverse block.
		addLabel(R.string.setfence, "SF");
		addLabel(R.string.removefence, "CF");

		// Rows for the model 71, 171, 173 and 174 lists. Their labels are registered here after
		// the shared ones, so these keys show the later texts.
		addLabel(R.string.Set_Master_number, "S7101");


		// S7122 is labeled upload frequency; its dialog shares the interval branch with run but
		// prefills backInterval.
		addLabel(R.string.upload_frequency, "S7122");
		addLabel(R.string.Listen_and_talk, "R8");
		addLabel(R.string.vibration_sensitivity, "S71ZDLMD");

		addLabel(R.string.Remote_restart, "R1");
		addLabel(R.string.Restore_factory_settings, "S7113");
		addLabel(R.string.Tracking_mode, "S71ZDXM");
		addLabel(R.string.Anti_detection_mode, "S71SJXM");
		// The label and the identity type are registered together for S7146, 330S714, 330S712 and
		// S71173, each a key of the model-specific lists.
		addLabel(R.string.timing_openOrClose, "S7146");
		addReverseLabel("S7146", "S7146");
		// 330S714 is both a list key here and the server type of GPS_interval from the reverse
		// block, so both rows send the same type.
		addLabel(R.string.position_regularly, "330S714");
		addReverseLabel("330S714", "330S714");
		addLabel(R.string.close_real_time_location, "330S712");
		addReverseLabel("330S712", "330S712");
		addLabel(R.string.auditory_function, "S71173");
		addReverseLabel("S71173", "S71173");
		// S7101171 is the master-number key of the model 171 and 173 fence list, and its dialog
		// prefills the center number.
		addLabel(R.string.set_master_number, "S7101171");
		// Registered last, so commandTypes now maps the list key S7101 to S7101171, replacing the
		// S7101 entry from the start of the reverse block. Moving this call earlier would change
		// what the S7101 row sends.
		addReverseLabel("S7101171", "S7101");

		// Only the title depends on commandType here; 0 and 1 share the settings title, and other
		// values keep the layout's own title.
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
		// The key lists depend on three inputs: commandType picks the group of commands,
		// deviceType the device family, and sendMode whether text or server commands are listed.
		// Several families list nothing for text mode.
		if (commandType == 0) {
			if (deviceType == 1) {
				Log.e("print", "--deviceType-" + deviceType + "---model--" + device.getModel());
				if (sendMode == 1) {
					// Model 21 gets a single row. Its dialog preselects bsjWorkMode from the
					// settings reply, which is why the request is sent here.
					if (device.getModel() == 21) {
						String[] temps = new String[]{
								"BSJWORKMODEL"
						};
						for (String e : temps) {
							commandKeys.add(e);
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
							commandKeys.add(e);
						}
						requestDeviceSettings();
					} else {

						Log.e("print", "---model111--" + device.getModel());
						// Trace: model 72, 129 or 130 starts with run only; any other model starts
						// with spd, spd0 and run. Models 171, 173 and 174 then replace the list
						// entirely, and some models append vib and S7146. For example, model 67
						// ends with spd, spd0, run, vib and S7146, and model 72 ends with run and
						// vib.
						if (device.getModel() != 72 && device.getModel() != 129 && device.getModel() != 130) {
							String[] commands = new String[]{
									"spd", "spd0", "run"
							};
							for (String e : commands) {
								commandKeys.add(e);
							}
						} else {
							commandKeys.add("run");

						}

						if (device.getModel() == 171) {
							// clear is needed because the base list was already added above;
							// without it the model-171 rows would follow spd, spd0 and run.
							commandKeys.clear();
							String[] temps = new String[]{
									"S7122",
									"R1",
									"S7113",
							};
							for (String e : temps) {
								commandKeys.add(e);
							}

							// Model 171 is also in the settings-request block at the end of
							// onCreate, so its settings are requested twice and the later reply
							// overwrites the same fields.
							requestDeviceSettings();
						}
						if (device.getModel() == 173) {
							commandKeys.clear();
							String[] temps = new String[]{
									"DY",
									"HFY",
									"S7122",
									"R1",
									"S7113"

							};
							for (String e : temps) {
								commandKeys.add(e);
							}
							requestDeviceSettings();
						}
						// Model 174 gets six rows, including the S71ZDLMD vibration dialog that
						// prefills three levels from vibrationSetting.
						if (device.getModel() == 174) {
							commandKeys.clear();
							String[] temps = new String[]{
									"S7101",
									"S7122",
									"R8",
									"S71ZDLMD",
									"R1",
									"S7113"
							};
							for (String e : temps) {
								commandKeys.add(e);
							}
							requestDeviceSettings();
						}
						// None of these models is 171, 173 or 174, so vib is appended to a base
						// list rather than a replaced one.
						if (device.getModel() == 63
								|| device.getModel() == 72
								|| device.getModel() == 62
								|| device.getModel() == 125
								|| device.getModel() == 129
								|| device.getModel() == 124
								|| device.getModel() == 130
								|| device.getModel() == 67) {
							commandKeys.add("vib");
						}

						// Models 67 and 69 add the timed shutdown and boot row, whose dialog
						// prefills from commandKey.
						if (device.getModel() == 67 || device.getModel() == 69) {
							commandKeys.add("S7146");


						}
					}

				} else {
					// Text mode for group 1 uses the SMS-style keys, and the same list is used for
					// every model in the group.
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
						commandKeys.add(e);
					}
				}

				// Registering run again after the lists makes group-1 rows show upload_frequency
				// instead of Move_upload_frequency.
				addLabel(R.string.upload_frequency, "run");

			} else if (deviceType == 2) {

				if (sendMode == 1) {
					Log.e("print", "TQ---" + device.getModel() + "---sendMode-=1-");
					// The base server list for group 2. The filter near the end of onCreate would
					// remove SOS from it in server mode.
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
						commandKeys.add(e);
					}

					// For model 71 the base list is cleared and replaced by the twelve DY, HFY,
					// fence, S71 and R keys below.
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
						// clear runs after the array is built and before it is added, so the list
						// holds exactly these twelve keys in this order.
						commandKeys.clear();
						for (String e : temps) {
							commandKeys.add(e);
						}
					}
				} else {
					// Text mode for group 2 adds the location queries 123 and where and both sleep
					// keys to the arm and oil keys.
					String[] temps = new String[]{
							"adm",
							"adm%@,",
							"SOS",
							"sos,",
							"sos,,",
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
						commandKeys.add(e);
					}
				}
			} else if (deviceType == 3) {
				if (sendMode == 1) {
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
						commandKeys.add(e);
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
						commandKeys.add(e);
					}
				}

			} else if (deviceType == 4) {
				// Both channels list the same eight GPS keys for group 4; the dialogs build dw
				// texts for SMS and pass bare values to the server.
				if (sendMode == 1) {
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
						commandKeys.add(e);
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
						commandKeys.add(e);
					}
				}

			}else if (deviceType== 5){
				// Group 5 lists nothing for text mode; the run label is registered again either
				// way.
				if (sendMode == 1) {
					String[] commands=new String[]{
							"spd",
							"spd0",
							"run",
							"vib",
							"S71173",
					};
					for (String e:commands){
						commandKeys.add(e);
					}
				}
				// Same relabeling as for group 1, so run shows upload_frequency here too.
				addLabel(R.string.upload_frequency, "run");
			}
			else if (deviceType==6){
				if (sendMode==1){
					String[] commands;
					// Models 163 and 164 use the YSJA variant of the open/close key, and model 162
					// the plain one. Both go to the same dialog branch and the same YSJPOWER type.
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
						commandKeys.add(e);
					}
				}
			}else if (deviceType==7){
				// Group 7 lists its oil and speed keys only for server mode.
				if (sendMode==1){
					String[] commands=new String[]{
							"808DYD",
							"808HFYD",
							"808SPEED"
					};
					for (String e : commands){
						commandKeys.add(e);
					}
				}
			}
		} else if (commandType == 1) {
			if (deviceType == 1) {
				// commandType 1, group 1: the server list drops apn, gprs, the positioning keys
				// and the parameter queries that the text list keeps.
				if (sendMode == 1) {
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
						commandKeys.add(e);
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
						commandKeys.add(e);
					}
				}

			} else if (deviceType == 2) {
				// Group 2 settings: both channels share the automatic arm, power and alarm-time
				// keys, and only the text list has apn and the parameter queries.
				if (sendMode == 1) {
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
						commandKeys.add(e);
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
						commandKeys.add(e);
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
					commandKeys.add(e);
				}
			} else if (deviceType == 4) {
				// Group 4 lists the same GPS keys under commandType 1 as under commandType 0.
				if (sendMode == 1) {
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
						commandKeys.add(e);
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
						commandKeys.add(e);
					}
				}

			}
			// Added after whichever group ran and before filtering. The filter only removes keys,
			// so the password-change row stays last in every commandType 1 list.
			commandKeys.add("changePwd");

		} else if (commandType == 2) {
			// commandType 2 (vibration alarm): groups 6 and 7 have their own rows, and all other
			// groups share the fence branch below.
			if (deviceType == 6) {
				if (sendMode == 1) {
					String[] commands = new String[]{
							"vib_YSJ",
							"vib_YSJ_open",
							"vib_YSJ_close"
					};
					for (String e : commands) {
						commandKeys.add(e);
					}
				}
			} else if (deviceType == 7) {
				if (sendMode == 1) {
					String[] commands = new String[]{
							"808SF",
							"808CF",
							"808DXH"
					};
					for (String e : commands) {
						commandKeys.add(e);
					}
				}
			} else {
				// Unlike the other branches, this one accepts sendMode 2 and 3 as well as 1.
				if (sendMode == 1 || sendMode == 2 || sendMode == 3) {
					String[] commands;
					// Model 21 uses the BSJ fence keys; models 171 and 173 add vib and S7101171 to
					// sf and cf, and fetch settings so that the master-number field can show the
					// stored center number.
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
						commandKeys.add(e);
					}
				}
			}

		}

		// In server mode, removes keys that only make sense as text commands. Groups 1 and 4 keep
		// their lists unchanged. List.remove deletes the first matching entry and ignores keys
		// that are absent, so it is safe to call for keys a group never added.
		if (deviceType != 1) {
			if (deviceType != 4) {
				if (sendMode == 1) {
					commandKeys.remove("SOS");
					commandKeys.remove("123");
					commandKeys.remove("where");
					commandKeys.remove("t");
					commandKeys.remove("notn");
					commandKeys.remove("DOMAIN");
					commandKeys.remove("almcall");
					commandKeys.remove("STATUS");
					commandKeys.remove("gprs");
				}
			}
		}

		// The left title button closes the screen without sending anything.
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Icons are keyed by label text, so the map is built after every addLabel call. The
		// adapter reads it for each row.
		buildIconMap();

		lv = (ListView) findViewById(R.id.lv);
		adapter = new CommandAdapter(mContext);
		lv.setAdapter(adapter);
		// A transparent cache color hint stops the list from drawing the default background while
		// scrolling.
		lv.setCacheColorHint(0);
		lv.setTextFilterEnabled(true);

		// The position passed here indexes commandKeys in its final order, because the filter
		// above ran before the adapter was attached.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The position indexes commandKeys in its final order after filtering.
				selectedIndex = position;
				showCommandDialog(selectedIndex);
			}
		});

		// ---when the SMS has been sent---
		sentReceiver = new SMSReceiver();
		// Each receiver gets its own filter, so one instance sees only SEND_ACTION and the other
		// only DELIVERY_ACTION. Both are unregistered in onDestroy.
		IntentFilter sendfilter = new IntentFilter(SEND_ACTION);
		registerReceiver(sentReceiver, sendfilter);

		// ---when the SMS has been delivered---
		deliveryReceiver = new SMSReceiver();
		IntentFilter delivery = new IntentFilter(DELIVERY_ACTION);
		registerReceiver(deliveryReceiver, delivery);

		// These models' dialogs preselect values from the settings reply. For some of them (171
		// and 173, and models 21 or 159 elsewhere) a request was already sent above, so the
		// settings can be requested twice and the later reply overwrites the same fields.
		if (deviceType == 6 || deviceType == 7
				|| device.getModel() == 67 || device.getModel() == 69 || device.getModel() == 72
				|| device.getModel() == 129 || device.getModel() == 130
				|| device.getModel() == 171 || device.getModel() == 173) {
			requestDeviceSettings();
		}

		applyTheme();
		// Registered last so the badge updates even while the list is being used; onResume
		// refreshes it once more.
		registerUnreadReceiver();
	}

	/**设备Id*/
	private int deviceId;

	/**
	 * 24-hour hours and minutes, so 14:05 formats as "14:05", not "2:05". SimpleDateFormat is not
	 * thread-safe, so use this instance only from one thread.
	 * 24-hour "HH:mm", matching the picker's 24-hour mode for the time-range fields.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Icon resource for each label text. Two keys whose labels resolve to the same text share one
	 * entry, and a later put for a label replaces its icon; for example, Restore_factory_settings
	 * ends with ic_speeding.
	 */
	private Map<String,Integer> iconMap;

	/**
	 * Views of one row. getView fills a fresh holder for each call and does not keep it.
	 */
	class ItemHolder {
		ImageView icon;
		TextView label;

	}

	/**
	 * Reads the current theme on every call, so calling it from onResume picks up a theme changed
	 * on another screen.
	 */
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getThemeStyle().getTopBackground());
	}

	/** Maps each command's label to the icon shown beside it. */
	private void buildIconMap() {
		// Keys are label texts, not list keys, so this must run after the labels are registered in
		// the current language. Labels without an entry keep the row layout's own image.
		iconMap = new HashMap<String,Integer>();

		// Number-related rows share ic_number; the GPS work-hours row uses it too.
		iconMap.put(this.getResources().getString(R.string.Set_Master_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.GPS_work_hours),R.drawable.ic_number);
		// upload_interval is the label of both GPS_interval and upload_YSJ, so both rows get
		// ic_return.
		iconMap.put(this.getResources().getString(R.string.upload_interval),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.GPS_on),R.drawable.ic_shutdown);
		iconMap.put(this.getResources().getString(R.string.GPS_off),R.drawable.ic_shutdown);
		iconMap.put(this.getResources().getString(R.string.sentinel_tracking),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.sentinel_tracking_close),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.timing_tracking),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.timing_GPS_on),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.timing_GPS_off),R.drawable.ic_fortification);
		// Restore_factory_settings is put again further down with ic_speeding, and that later put
		// wins.
		iconMap.put(this.getResources().getString(R.string.Restore_factory_settings),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.back_wake_up_set),R.drawable.ic_return);
		// upload_frequency is the label "run" receives in some lists, and S7122 has it as well, so
		// both get ic_upload.
		iconMap.put(this.getResources().getString(R.string.upload_frequency),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Delete_Master_number),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.Set_SOS_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Delete_SOS_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Search_SOS_number),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Revise_password),R.drawable.ic_number);

		// Registration and door rows share the working-mode icon.
		iconMap.put(this.getResources().getString(R.string.reg),R.drawable.ic_working_mode);
		iconMap.put(this.getResources().getString(R.string.close_door),R.drawable.ic_working_mode);
		iconMap.put(this.getResources().getString(R.string.open_door),R.drawable.ic_working_mode);

		// Arm and disarm get distinct icons; the fence rows below reuse the same two.
		iconMap.put(this.getResources().getString(R.string.ARM),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.DimARM),R.drawable.ic_disarm);

		// oilon and oiloff are the labels of HFY and DY. Oil_on and Oil_off further down get the
		// same icons.
		iconMap.put(this.getResources().getString(R.string.oilon),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.oiloff),R.drawable.ic_off_oil);

		iconMap.put(this.getResources().getString(R.string.Set_APN),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins),R.drawable.ic_fortification);

		// Both external-power rows use the oil-on icon.
		iconMap.put(this.getResources().getString(R.string.Start_engine_cut_ARM_by_external_power),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.Close_engine_cut_ARM_by_external_power),R.drawable.ic_on_oil);

		// Vibration-related rows share ic_shock; the SMS/GPRS mode row below uses it too.
		iconMap.put(this.getResources().getString(R.string.Shake_alarm_timespan),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.Shake_alarm),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.SOS_alarm),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Set_Move_Alarm),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Disable_Move_Alarm),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Set_OverSpeed_alarm),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Disable_OverSpeed_alarm),R.drawable.ic_speeding);

		// Location and fence rows share ic_upload.
		iconMap.put(this.getResources().getString(R.string.SMS_GPRS_mode),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.Real_time_location_query),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Lat_lon_positioning_and_web_links),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Set_GEO_Fence),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Delete_GEO_Fence),R.drawable.ic_upload);

		// Listen-and-talk is the label of 222 and R8, so both get ic_monitor.
		iconMap.put(this.getResources().getString(R.string.Listen_and_talk),R.drawable.ic_monitor);

        iconMap.put(this.getResources().getString(R.string.Server_setting),R.drawable.ic_monitor);
        iconMap.put(this.getResources().getString(R.string.Restart),R.drawable.ic_speeding);
        // Replaces the earlier ic_fortification entry for Restore_factory_settings, so format and
        // S7113 show ic_speeding.
        iconMap.put(this.getResources().getString(R.string.Restore_factory_settings),R.drawable.ic_speeding);

		iconMap.put(this.getResources().getString(R.string.Language),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Timezone),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Set_Sleep_mode),R.drawable.ic_speeding);
		iconMap.put(this.getResources().getString(R.string.Disable_sleep),R.drawable.ic_speeding);

		iconMap.put(this.getResources().getString(R.string.Set_shake_alarm_times),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.Set_monitor_mode),R.drawable.ic_monitor);

		iconMap.put(this.getResources().getString(R.string.Set_positioning_mode),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.Check_Current_Status),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Check_network_parameter),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.Check_other_parameter),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.Auto_ARM_time),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.Auto_DisARM_time),R.drawable.ic_disarm);
		iconMap.put(this.getResources().getString(R.string.Move_upload_frequency),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.Rest_upload_frequency),R.drawable.ic_upload);
		iconMap.put(this.getResources().getString(R.string.ACC_ON),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.ACC_OFF),R.drawable.ic_off_oil);

		// setfence and removefence are shared by every fence key pair, so each pair shows the arm
		// and disarm icons.
		iconMap.put(this.getResources().getString(R.string.setfence),R.drawable.ic_fortification);
		iconMap.put(this.getResources().getString(R.string.removefence),R.drawable.ic_disarm);
		// timing_upload covers GPS_upload and 330S7133.
		iconMap.put(this.getResources().getString(R.string.timing_upload),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.vibration_mode),R.drawable.ic_return);
		iconMap.put(this.getResources().getString(R.string.timing_openOrClose),R.drawable.ic_shutdown);
		// work_model is the label of work_YSJ, BSJWORKMODEL and UPLOAD, so all three get the
		// working-mode icon.
		iconMap.put(this.getResources().getString(R.string.work_model),R.drawable.ic_working_mode);
		iconMap.put(this.getResources().getString(R.string.alarmVibration),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.alarmVibrationOpen),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.alarmVibrationClose),R.drawable.ic_shock);
		iconMap.put(this.getResources().getString(R.string.authorized_person_set),R.drawable.ic_return);


		iconMap.put(this.getResources().getString(R.string.call_back),R.drawable.ic_return);

		// Same icons as oilon and oiloff, for 666, 555, 808HFYD and 808DYD.
		iconMap.put(this.getResources().getString(R.string.Oil_on),R.drawable.ic_on_oil);
		iconMap.put(this.getResources().getString(R.string.Oil_off),R.drawable.ic_off_oil);

		// SMS_alter_number is shared by 808DXH and BSJDXH.
		iconMap.put(this.getResources().getString(R.string.SMS_alter_number),R.drawable.ic_message_remind);

		iconMap.put(this.getResources().getString(R.string.set_speed_alarm),R.drawable.ic_speeding);
		// Icons for the model-71 rows: anti-detection, restart, tracking and vibration
		// sensitivity.
		iconMap.put(this.getResources().getString(R.string.Anti_detection_mode),R.drawable.ic_tance);
		iconMap.put(this.getResources().getString(R.string.Remote_restart),R.drawable.ic_restart);

		iconMap.put(this.getResources().getString(R.string.Tracking_mode),R.drawable.ic_track);
		iconMap.put(this.getResources().getString(R.string.vibration_sensitivity),R.drawable.ic_shock);
		// Labels that no list key in this class uses still get icons; a label with an icon only
		// shows when some row has it.
		iconMap.put(this.getResources().getString(R.string.shake_level),R.drawable.ic_shock);

		// remote_control and vox get icons too, although no addLabel call here uses them.
		iconMap.put(this.getResources().getString(R.string.remote_control),R.drawable.ic_restart);
		iconMap.put(this.getResources().getString(R.string.center_phoneNumber),R.drawable.ic_number);

		iconMap.put(this.getResources().getString(R.string.vox),R.drawable.ic_tance);
		iconMap.put(this.getResources().getString(R.string.position_regularly),R.drawable.ic_number);
		iconMap.put(this.getResources().getString(R.string.close_real_time_location),R.drawable.ic_shutdown);
		// Icons for the password-change and listen rows; changePwd's row opens another screen when
		// tapped.
		iconMap.put(this.getResources().getString(R.string.changePassword),R.drawable.ic_changepassword);

		// set_master_number is the label of S7101171, which differs from the Set_Master_number
		// resource at the top of the map.
		iconMap.put(this.getResources().getString(R.string.auditory_function),R.drawable.ic_listen);
		iconMap.put(this.getResources().getString(R.string.set_master_number),R.drawable.ic_number);


	}

	/**
	 * Fetches the device's stored settings. The reply arrives in onResponse with state 0 and fills
	 * center, vibrationSetting, keyword and the model-specific prefills. It can run several times
	 * for one screen, including after each successful command, and each reply overwrites the same
	 * fields.
	 */
	private void requestDeviceSettings() {
		// State value 0 routes the reply to the settings branch of onResponse.
		HttpRequest api = new HttpRequest(this, "http://api.example:8080/openapiv3.asmx", 0, true, "GetDeviceSetInfo");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("DeviceID", deviceId);
		api.setResponseListener(this);
		api.execute(parameters);
	}

    /**
     * Channel chosen by the sendtype extra: 1 means the server API, and every other value,
     * including -1, means SMS in sendCommand.
     */
    int sendMode;
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private Calendar cal = Calendar.getInstance();
    /**
     * commandLabels maps a list key to its display text and is filled by addLabel. commandTypes
     * maps a list key to its server type, optionally followed by '|'-separated parameters, and is
     * filled by addReverseLabel.
     */
    private HashMap<String, String> commandLabels, commandTypes;
    /**
     * centerNumber prefills CENTER. whitelist holds the whitelisted numbers, comma-separated.
     */
    private String centerNumber, whitelist;
    /**
     * Upload interval in seconds, from uploadTime for model 159. The UPLOAD dialog selects 60, 600
     * or 3600 from it, and any other value leaves the first row.
     */
    private int sendState;
    /**
     * Work mode from the model-21 settings. 0 and 2 select the two spinner rows, and the dialog
     * sends 0 or 2 back.
     */
    private int bsjWorkMode;
    /**
     * The time-zone choices built in onCreate. The 330S714 branch declares a local of the same
     * name, which hides this field there.
     */
    private String[] options;
    /**
     * Upload interval text from the settings key timer. It prefills upload_YSJ and is replaced
     * after each accepted send.
     */
    private String keyword;
    /**
     * timer value for model 21. It prefills both the TIMER field and the S7122 interval field.
     */
    private String backInterval;
    private String[] lagItems;
    private String[] alarmModes;
    private String[] gprsItems;
    private String[] alterItems;
    /**
     * ywsleep from the model-21 settings, used as the YWSLEEP spinner position: 0 dormancy, 1
     * wake-up.
     */
    private int pageIndex;
    /**
     * S71173 value from the settings reply, parsed as the close/open spinner position.
     */
    String content;
    /**
     * S7109 setting from the server. The vib dialog reads it as dash-separated parts and needs at
     * least three of them.
     */
    String replyText;
    /**
     * Model-90 808SF setting in speed-mode form, such as 300-02; it prefills both 808SF spinners.
     */
    private String lastError;
    /**
     * Center number from every successful settings reply. It prefills S7101, 808DXH, author_YSJ
     * and S7101171, and author_YSJ writes the sent value back here.
     */
    private String center;
    /**
     * Comma-separated. S71ZDLMD reads three levels from 1 to 9 from it, while vib_YSJ reads the
     * first of exactly two parts as a zero-based row.
     */
    private String vibrationSetting; //震动设定
    /**
     * Start time for GPS_upload, reset to this time tomorrow each time that dialog opens and moved
     * by the picker.
     */
    private Calendar startTime;
    /**
     * BSJSLEEP in minutes from the model-21 settings; 60, 120, 240, 480 or 720 selects a spinner
     * row.
     */
    private String bsjSleep;
    /**
     * Device family from the model grouping in onCreate. It picks the key lists, the sleep options
     * and whether the server-mode filter runs.
     */
    int deviceType;
    /**
     * Model-21 fence setting in speed-mode form, such as 0300-1. It starts empty so the contains
     * check fails until a reply arrives.
     */
    private String bsjSf="";
    /**
     * sleep value from the settings reply. 0 or 1 selects the work_YSJ row, and that dialog stores
     * the user's choice back here.
     */
    private int sleepTime;
    /**
     * Open/close schedule: values below 100 are hours, and 101 or more encode a day-interval row.
     * It is filled from power in the settings and updated by each send.
     */
    private int openCloseInterval;
    /**
     * commandKey holds the S7146 shutdown and boot hours as shut-boot; commandValue holds the
     * 330S714 hour count.
     */
    String commandKey, commandValue;

    class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Chooses a dialog by the key at position. Each branch builds its own views, checks the input
     * and calls sendCommand. Empty or out-of-range input usually calls this method again, which
     * opens a blank copy of the form after the current one closes. Many branches build two
     * formats: with sendMode 0 they pass the full SMS text and a null or empty type, otherwise
     * they pass the type from commandTypes and the bare value.
     */
    private void showCommandDialog(final int position) {
        if (commandKeys.get(position).equals("330S7133")) {
            // One listener serves both time fields; the tapped view tells it which field to fill.
            // The fields are not focusable, so a tap opens the picker instead of the keyboard.
            final View.OnClickListener dialogBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText editText = (EditText) v;
                    try {
                        // Starts the picker at the field's current HH:mm value. An empty field
                        // fails to parse, so the fallback below sets today at midnight and the
                        // picker opens at 00:00. Both fields share the cal field.
                        cal.setTime(timeFormat.parse(editText.getText().toString()));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        Date date = new Date();
                        date.setHours(0);
                        date.setMinutes(0);
                        date.setSeconds(0);
                        cal.setTime(date);
                    }
                    TimePickerDialog timePickerDialog = new TimePickerDialog(CommandN.this,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cal.set(Calendar.MINUTE, minute);
                                    editText.setText(timeFormat.format(cal.getTime()));
                                }
                            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                    timePickerDialog.show();

                }
            };

            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText beginEditText = new EditText(CommandN.this);
            beginEditText.setCursorVisible(false);
            beginEditText.setFocusable(false);
            beginEditText.setFocusableInTouchMode(false);
            linearLayout.addView(beginEditText);
            final EditText endEditText = new EditText(CommandN.this);
            endEditText.setCursorVisible(false);
            endEditText.setFocusable(false);
            endEditText.setFocusableInTouchMode(false);
            linearLayout.addView(endEditText);
            beginEditText.setOnClickListener(dialogBtnListener); //设置开始时间监听
            endEditText.setOnClickListener(dialogBtnListener); //设置结束时间监听
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Sends the range as begin,end, for example
                                            // 08:00,20:30. A field left empty leaves its side
                                            // blank, such as 08:00, with nothing after the comma.
                                            String value = beginEditText.getText().toString() + "," + endEditText.getText().toString();
                                            sendCommand("330S7133", value);
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("adm")
                || commandKeys.get(position).equals("S7101")) {
            // Server mode asks only for a number; text mode also needs the device password.
            if (sendMode == 1) {
                LinearLayout linearLayout = new LinearLayout(CommandN.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(50, 20, 50, 0);
                final EditText editText1 = new EditText(CommandN.this);
                if (commandKeys.get(position).equals("S7101")) {
                    // S7101 prefills the center number from the settings reply, while adm starts
                    // empty.
                    editText1.setText(center);
                }
                editText1.setHint(R.string.Phone_Number);
                editText1.setInputType(InputType.TYPE_CLASS_PHONE);
                editText1.setFocusable(true);
                linearLayout.addView(editText1); //在alertDialog中设置EditText
                AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
                builder.setTitle(commandLabels.get(commandKeys.get(position)))
                        .setView(linearLayout)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String value = editText1.getText().toString();
                                        // An empty number reopens the same dialog instead of
                                        // sending.
                                        if (value.length() == 0) {
                                            showCommandDialog(position);
                                            return;
                                        }
                                        Log.e("print", "---listCommand.get(position)-" + commandKeys.get(position));
                                        // adm resolves to S7101, and S7101 resolves to S7101171
                                        // because of the last addReverseLabel call in onCreate.
                                        String commandType =  commandTypes.get(commandKeys.get(position));
                                        Log.e("print", "---commandType-"+commandType);
                                        sendCommand(commandType, value);
                                    }
                                });
                builder.create();
                builder.show();
            } else {
                LinearLayout linearLayout = new LinearLayout(CommandN.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(50, 20, 50, 0);
                final EditText editText1 = new EditText(CommandN.this);
                final EditText editText2 = new EditText(CommandN.this);
                editText1.setHint(R.string.Device_Password);
                editText1.setFocusable(true);
                editText2.setHint(R.string.Phone_Number);
                editText2.setInputType(InputType.TYPE_CLASS_PHONE);
                editText2.setFocusable(true);
                linearLayout.addView(editText1); //在alertDialog中设置EditText
                linearLayout.addView(editText2);
                AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
                builder.setTitle(commandLabels.get(commandKeys.get(position)))
                        .setView(linearLayout)
                        .setNegativeButton(getString(R.string.cancel),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.confirm),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String value1 = editText1.getText().toString();
                                        String value2 = editText2.getText().toString();
                                        if (value1.length() == 0) {
                                            showCommandDialog(position);
                                            return;
                                        }
                                        if (value2.length() == 0) {
                                            showCommandDialog(position);
                                            return;
                                        }
                                        // The SMS text is key + password + "," + number. For
                                        // example, adm with password 0000 and number 5550100 gives
                                        // adm0000,5550100.
                                        sendCommand(null, commandKeys.get(position) + value1 + "," + value2);
                                    }
                                });
                builder.create();
                builder.show();
            }
        } else if (commandKeys.get(position).equals("pw,")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);

            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            editText1.setHint(R.string.Device_Password);
            editText1.setFocusable(true);
            editText2.setHint(R.string.devicephone);
            editText2.setInputType(InputType.TYPE_CLASS_PHONE);
            editText2.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(editText2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    String value2 = editText2.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (value2.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // The device-phone number follows a fixed zx field. For
                                    // example, password 0000 and number 5550100 give
                                    // pw,0000,zx,5550100.
                                    sendCommand(null, commandKeys.get(position) + value1 + ",zx," + value2);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("222")
                && sendMode == 1
                || commandKeys.get(position).equals("R8")
                && sendMode == 1) {
            // The condition reads (222 and server) or (R8 and server), since && binds before ||.
            // In text mode, 222 falls through to the plain confirm dialog and sends its own key as
            // the text.
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Phone_Number);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value = editText1.getText().toString();
                                    if (value.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // Both 222 and R8 resolve to type R8, and the typed number is
                                    // the only parameter.
                                    String commandType = commandTypes.get(commandKeys.get(position));
                                    Log.e("print", "---R8commanType-"+commandType);
                                    sendCommand(commandType, value);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("sos,")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            editText1.setHint(R.string.Phone_Number);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            editText2.setHint(R.string.Phone_Number);
            editText2.setInputType(InputType.TYPE_CLASS_PHONE);
            editText2.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(editText2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    String value2 = editText2.getText().toString();
                                    // Neither field is checked for empty input here. SMS gives
                                    // sos,a,b, and the server gets S7102 with a-b; a blank field
                                    // leaves its side empty.
                                    if (sendMode == 0) {
                                        sendCommand(null, commandKeys.get(position) + value1 + "," + value2);
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), value1 + "-" + value2);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("pwd")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            editText1.setHint(R.string.Device_Password);
            editText1.setFocusable(true);
            editText2.setHint(R.string.New_Password);
            editText2.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(editText2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    String value2 = editText2.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (value2.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // For old password 0000 and new 1234, the SMS text is
                                    // pwd0000,1234 and the server gets S7103 with 0000-1234.
                                    if (sendMode == 0) {
                                        sendCommand(null, commandKeys.get(position) + value1 + "," + value2);
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), value1 + "-" + value2);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("t") && sendMode == 0) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            editText1.setHint(R.string.Positioning_interval_seconds);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            editText2.setHint(R.string.Positioning_times_times);
            editText2.setInputType(InputType.TYPE_CLASS_PHONE);
            editText2.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(editText2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    }).setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            String value2 = editText2.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (value2.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            // Both numbers are left-padded to three digits, so
                                            // interval 30 and count 5 give t030s005n. padWithZeros
                                            // needs each value to be at most three characters.
                                            sendCommand(null, commandKeys.get(position) + padWithZeros(value1, 3) + "s"
                                                            + padWithZeros(value2, 3) + "n"
                                            );
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("DOMAIN") && sendMode == 0) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            editText1.setHint(R.string.IP_or_Domain);
            editText1.setFocusable(true);
            editText2.setHint(R.string.Port);
            editText2.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(editText2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            String value2 = editText2.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (value2.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            // Gives DOMAIN=, the typed host, a colon and the typed
                                            // port, all as one text command.
                                            sendCommand(null, commandKeys.get(position) + "=" + value1 + ":" + value2);
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("adm%@,")
                && sendMode != 1) {
            // In server mode, adm%@, skips this branch and uses the plain confirm, which sends
            // S7101 with an empty parameter.
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Device_Password);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText()
                                            .toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // Password 0000 gives adm0000, with the trailing comma and no
                                    // number.
                                    sendCommand(null, "adm" + value1 + ",");
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("555")
                || commandKeys.get(position).equals("666")
                || commandKeys.get(position).equals("format")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Login_Password);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login password is read from Settings on each confirm, so
                                    // a password changed elsewhere applies at once.
                                    String password = editText1.getText().toString();
                                    String loginPwd = Settings.getInstance().getString("LoginPwd");
                                    // 未保存登录密码时只接受默认密码
                                    if (password.length() != 0
                                            && ((loginPwd == null || loginPwd.length() == 0) && password.equals("123456")
                                            || password.equals(loginPwd))) {
                                        if (sendMode == 0) {
                                            sendCommand(null, commandKeys.get(position));
                                        } else {
                                            // 666, 555 and format resolve to S200, S201 and S7113
                                            // and take no parameter; in text mode the key itself
                                            // is the whole message.
                                            sendCommand(commandTypes.get(commandKeys.get(position)), "");
                                        }
                                        return;
                                    }
                                    // A wrong or empty password reopens the dialog without any
                                    // message.
                                    showCommandDialog(position);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("tim")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Time_1_30_minute);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText()
                                                    .toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // The value is appended with no separator: 10 gives
                                                // tim10, and the server gets S7108 with 10.
                                                sendCommand(null, commandKeys.get(position) + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("move")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Move_Distancem);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText()
                                                    .toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // Distance is appended directly, for example
                                                // move100; the server gets S7110 with 100.
                                                sendCommand(null, commandKeys.get(position) + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("sos%@")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setItems(alarmModes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (sendMode == 0) {
                                                // which is the alarmModes index, so choosing Call
                                                // gives sos2; the server gets S7109SOS with 2.
                                                sendCommand(null, "sos" + String.valueOf(which));
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(which));
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("spd")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Speedkmh);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText()
                                                    .toString();

                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // Speed 80 becomes spd080 through padWithZeros,
                                                // which needs at most three digits. The server gets
                                                // S7111 with the unpadded value.
                                                sendCommand(null, commandKeys.get(position) + padWithZeros(value1, 3));
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("gprs")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setItems(gprsItems,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (sendMode == 0) {
                                                // SMS mode sends gprs0 and GPRS mode gprs1; the
                                                // server gets S7112 with the same index.
                                                sendCommand(null, "gprs" + String.valueOf(which));
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(which));
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("LAG")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setItems(lagItems,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (sendMode == 0) {
                                                // The index is shifted by one, so English sends LAG1
                                                // and Chinese LAG2, and the server gets S7114 with 1
                                                // or 2.
                                                sendCommand(null, "LAG" + String.valueOf(which + 1));
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(which + 1));
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("808DXH")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.master_number);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            editText1.setText(center);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // There is no empty check here; the number prefilled
                                            // from center is sent as typed, even when cleared.
                                            String value1 = editText1.getText().toString();
                                            String commandType = commandTypes.get(commandKeys.get(position));
                                            sendCommand(commandType, value1);
                                        }
                                    });
            builder.create();
            builder.show();
        } else if ("808SF".equals(commandKeys.get(position))) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            // Starting values used when no model-90 setting has arrived: speed 80 and the first
            // alarm type.
            int speed = 80, mode = 0;
            if (lastError != null && lastError.contains("-")) {
                // lastError is read here as "speed-mode", for example "300-02", which gives speed
                // 300 and mode 2. Without a "-" the dialog starts at speed 80 and the first
                // mode. Both parts go through Integer.valueOf, so "02" becomes 2.
                speed = Integer.valueOf(lastError.split("-")[0]);
                mode = Integer.valueOf(lastError.split("-")[1]);
            }
            // 创建一个下拉列表框，将可选内容与ArrayAdapter连接起来
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, alterItems);
            Spinner s = new Spinner(this);
            s.setAdapter(adapter);
            // Maps the stored speed back to a row. Speeds outside the ten listed values leave row
            // 0.
            switch (speed) {
                case 80:
                    s.setSelection(0);
                    break;
                case 200:
                    s.setSelection(1);
                    break;
                case 300:
                    s.setSelection(2);
                    break;
                case 400:
                    s.setSelection(3);
                    break;
                case 500:
                    s.setSelection(4);
                    break;
                case 600:
                    s.setSelection(5);
                    break;
                case 700:
                    s.setSelection(6);
                    break;
                case 900:
                    s.setSelection(7);
                    break;
                case 1000:
                    s.setSelection(8);
                    break;
                case 1300:
                    s.setSelection(9);
                    break;
            }
            ll.addView(s);
            // 创建一个下拉列表框
            // 将可选内容与ArrayAdapter连接起来
            String[] types = {
                    getResources().getString(R.string.platform_alter),
                    getResources().getString(R.string.platform_sms_alter),
                    getResources().getString(R.string.platform_tel_sms_alter),
                    getResources().getString(R.string.platform_tel_alter),
            };
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            Spinner s2 = new Spinner(this);
            s2.setAdapter(adapter2);
            // mode is taken straight from the stored text and must be 0–3 to fit the four types.
            s2.setSelection(mode);
            ll.addView(s2);
            AlertDialog.Builder bd = new AlertDialog.Builder(CommandN.this);
            bd.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds speed-mode in the same form the prefill parses, so row 2 with
                            // mode row 1 gives 300-01 and reopening shows the same choice.
                            String value = null;
                            switch (s.getSelectedItemPosition()) {
                                case 0:
                                    value = "80";
                                    break;
                                case 1:
                                    value = "200";
                                    break;
                                case 2:
                                    value = "300";
                                    break;
                                case 3:
                                    value = "400";
                                    break;
                                case 4:
                                    value = "500";
                                    break;
                                case 5:
                                    value = "600";
                                    break;
                                case 6:
                                    value = "700";
                                    break;
                                case 7:
                                    value = "900";
                                    break;
                                case 8:
                                    value = "1000";
                                    break;
                                case 9:
                                    value = "1300";
                                    break;
                            }
                            switch (s2.getSelectedItemPosition()) {
                                case 0:
                                    value += "-00";
                                    break;
                                case 1:
                                    value += "-01";
                                    break;
                                case 2:
                                    value += "-02";
                                    break;
                                case 3:
                                    value += "-03";
                                    break;
                            }
                            sendCommand(commandTypes.get(commandKeys.get(position)), value);
                        }
                    });
            bd.create();
            bd.show();
        } else if (commandKeys.get(position).equals("time")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setItems(options,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (sendMode == 0) {
                                                // For example, the offset 8 at index 20 sends
                                                // time,8, and the server gets S7115 with 8.
                                                sendCommand(null, "time," + options[which]);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), options[which]);
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("almcall")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Call_Times);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // The count is appended directly, so three calls
                                                // give almcall3.
                                                sendCommand(null, commandKeys.get(position) + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("acclt")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Time0_3600seconds);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // The seconds follow a comma: acclt,60; the server
                                                // gets S7120 with 60.
                                                sendCommand(null, commandKeys.get(position) + "," + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("accrt")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Time0_3600seconds);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // Same form as acclt: accrt,60, and the server gets
                                                // S7121.
                                                sendCommand(null, commandKeys.get(position) + "," + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("run")
                || commandKeys.get(position).equals("S7122")) {
            final LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            // S7122 prefills the interval from the model-21 timer value and allows 5 to 3600 s;
            // run starts empty and allows 0 to 3600 s.
            if (commandKeys.get(position).equals("S7122")) {
                editText1.setHint(R.string.Time5_3600seconds);
                editText1.setText(backInterval);
            } else {
                editText1.setHint(R.string.Time0_3600seconds);
            }
            // These models narrow the range to 10 to 180 s, replacing either hint set above.
            if (device.getModel() == 171 || device.getModel() == 173 || device.getModel() == 63 || device.getModel() == 124
                    || device.getModel() == 125
                    || device.getModel() == 114) {
                editText1.setHint(R.string.Time10_180seconds);
            }
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            editText1.setFocusable(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel),
                                    null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            } else {
                                                // The range to check is taken from the hint text, so
                                                // each hint string must stay distinct. For example,
                                                // model 171 with 200 matches the 10–180 hint, fails
                                                // the test and reopens the dialog.
                                                String hints = editText1.getHint().toString();
                                                if (hints.equals(getString(R.string.Time0_3600seconds))) {
                                                    int value = Integer.valueOf(value1);
                                                    if (value > 3600 || value < 0) {
                                                        showCommandDialog(position);
                                                        return;
                                                    }
                                                } else if (hints.equals(getString(R.string.Time5_3600seconds))) {
                                                    int value = Integer.valueOf(value1);
                                                    if (value > 3600 || value < 5) {
                                                        showCommandDialog(position);
                                                        return;
                                                    }
                                                } else if (hints.equals(getString(R.string.Time10_180seconds))) {
                                                    int value = Integer.valueOf(value1);
                                                    if (value > 180 || value < 10) {
                                                        showCommandDialog(position);
                                                        return;
                                                    }
                                                }
                                            }
                                            if (sendMode == 0) {
                                                // run,30 or S7122,30 as text; over the server, both
                                                // keys send S7122 with 30.
                                                sendCommand(null, commandKeys.get(position) + "," + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }

                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("stop")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Time0_3600seconds);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText()
                                                    .toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // stop,60 as text; the server gets S7123 with 60.
                                                sendCommand(null, commandKeys.get(position) + "," + value1);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("SLP,")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Device_Password);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            if (sendMode == 0) {
                                                // Password 0000 gives sleep0000 off; the server gets
                                                // S7116 with only the password.
                                                sendCommand(null, "sleep" + value1 + " off");
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                            }
                                        }
                                    }
                            );
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("DC") || commandKeys.get(position).equals("DO")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Device_Password);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // The same key-plus-password text goes out on both channels,
                                    // for example DC0000, with a null type.
                                    sendCommand(null, commandKeys.get(position) + value1);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("apn")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText et_apn = new EditText(CommandN.this);
            final EditText et_username = new EditText(CommandN.this);
            final EditText et_pwd = new EditText(CommandN.this);
            et_apn.setHint(R.string.Apn);
            et_apn.setFocusable(true);
            et_username.setHint(R.string.Username);
            et_username.setFocusable(true);
            et_pwd.setHint(R.string.password);
            et_pwd.setFocusable(true);
            linearLayout.addView(et_apn);
            linearLayout.addView(et_username);
            linearLayout.addView(et_pwd);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String apn = et_apn.getText().toString();
                                    String username = et_username.getText().toString();
                                    String pwd = et_pwd.getText().toString();
                                    if (apn.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // With no username and password the text is apn,<apn>. Once
                                    // either one is given, all four parts go out, and an empty one
                                    // leaves a blank field between commas.
                                    if (username.length() == 0 && pwd.length() == 0) {
                                        sendCommand(null, commandKeys.get(position) + "," + apn);
                                        return;
                                    }
                                    sendCommand(null, commandKeys.get(position) + "," + apn + "," + username + "," + pwd);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("SLP")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            final Spinner spinnerMode = new Spinner(CommandN.this);
            editText1.setHint(R.string.password);
            editText1.setFocusable(true);
            editText2.setHint(R.string.Sleep_interval_minutes_hour);
            editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText2.setFocusable(true);
            // Group 2 offers only vibration sleep, and other groups offer time or vibration. Row 0
            // is a prompt in both lists.
            if (deviceType == 2) {
                String[] sleeps = {
                        getResources().getString(R.string.Sleep_Mode_Select),
                        getResources().getString(R.string.Sleep_Model_Vibration),
                };
                ArrayAdapter<String> adapter_sleepMode = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, sleeps);
                spinnerMode.setAdapter(adapter_sleepMode);
            } else {
                String[] sleeps = {
                        getResources().getString(R.string.Sleep_Mode_Select),
                        getResources().getString(R.string.Sleep_Model_Time),
                        getResources().getString(R.string.Sleep_Model_Vibration),
                };
                ArrayAdapter<String> adapter_sleepMode = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, sleeps);
                spinnerMode.setAdapter(adapter_sleepMode);
            }
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(spinnerMode);
            linearLayout.addView(editText2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    }).setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String password = editText1.getText().toString();
                                            String sleepTime = editText2.getText().toString();
                                            // Row 0 is the prompt, so it counts as no mode being
                                            // chosen.
                                            if (password.length() == 0
                                                    || spinnerMode.getSelectedItemPosition() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            // An empty interval defaults to 5.
                                            if (sleepTime.length() == 0) {
                                                sleepTime = "5";
                                            }
                                            String sleepMode = "";
                                            // In the group-2 list, row 1 is the vibration option,
                                            // so the mode is always shock there.
                                            if (deviceType != 2) {
                                                switch (spinnerMode.getSelectedItemPosition()) {
                                                    case 1:
                                                        sleepMode = "time";
                                                        break;
                                                    case 2:
                                                        sleepMode = "shock";
                                                        break;
                                                    default:
                                                        return;
                                                }
                                            } else {
                                                sleepMode = "shock";
                                            }
                                            // Password 0000, time mode and 30 give the SMS text
                                            // sleep0000 time30, while the server gets S7116 with
                                            // 0000-time-30.
                                            if (sendMode == 0) {
                                                sendCommand(null, "sleep" + password + " " + sleepMode
                                                        + sleepTime);
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), password + "-" + sleepMode + "-" + sleepTime);
                                            }
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("stockade")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            final EditText editText2 = new EditText(CommandN.this);
            final EditText editText3 = new EditText(CommandN.this);
            final EditText editText4 = new EditText(CommandN.this);
            editText1.setHint(R.string.Lat_1);
            editText1.setFocusable(true);
            editText2.setHint(R.string.Lng_1);
            editText2.setFocusable(true);
            editText3.setHint(R.string.Lat_2);
            editText3.setFocusable(true);
            editText4.setHint(R.string.Lng_2);
            editText4.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            linearLayout.addView(editText2);
            linearLayout.addView(editText3);
            linearLayout.addView(editText4);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String lat1 = editText1.getText().toString();
                                    String lng1 = editText2.getText().toString();
                                    String lat2 = editText3.getText().toString();
                                    String lng2 = editText4.getText().toString();
                                    if (lat1.length() == 0 || lng1.length() == 0
                                            || lat2.length() == 0 || lng2.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // SMS text stockade a,b;c,d with the two corner points; the
                                    // server gets S21 with a-b-c-d.
                                    if (sendMode == 0) {
                                        sendCommand(null, "stockade " + lat1 + "," + lng1 + ";" + lat2 + "," + lng2);
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), lat1 + "-" + lng1 + "-" + lat2 + "-" + lng2);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("vib")
                || commandKeys.get(position).equals("S71ZDLMD")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final Spinner sp1, sp2, sp3;
            sp1 = new Spinner(this);
            sp2 = new Spinner(this);
            sp3 = new Spinner(this);
            // S71ZDLMD sets separate X, Y and Z levels, while vib sets one level. Spinner row r
            // always means level r+1.
            if (commandKeys.get(position).equals("S71ZDLMD")) {
                TextView xTextView = new TextView(this);
                TextView yTextView = new TextView(this);
                TextView zTextView = new TextView(this);
                xTextView.setText(R.string.X_Vibration_Sensitivity_1_9_9_the_most_sensitive);
                yTextView.setText(R.string.Y_Vibration_Sensitivity_1_9_9_the_most_sensitive);
                zTextView.setText(R.string.Z_Vibration_Sensitivity_1_9_9_the_most_sensitive);
                String[] levels = {
                        getString(R.string.shake_level1),
                        getString(R.string.shake_level2),
                        getString(R.string.shake_level3),
                        getString(R.string.shake_level4),
                        getString(R.string.shake_level5),
                        getString(R.string.shake_level6),
                        getString(R.string.shake_level7),
                        getString(R.string.shake_level8),
                        getString(R.string.shake_level9),
                };
                ArrayAdapter<String> adapter_levels = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levels);
                sp1.setAdapter(adapter_levels);
                sp2.setAdapter(adapter_levels);
                sp3.setAdapter(adapter_levels);
                ll.addView(xTextView);
                ll.addView(sp1);
                ll.addView(yTextView);
                ll.addView(sp2);
                ll.addView(zTextView);
                ll.addView(sp3);
                // A vibrationSetting of 3,5,9 selects rows 2, 4 and 8. A value outside 1 to 9
                // leaves that spinner on row 0.
                if (!TextUtils.isEmpty(vibrationSetting) && vibrationSetting.contains(",")) {
                    String[] sets = vibrationSetting.split(",");
                    if (sets.length >= 3) {
                        int first = Integer.valueOf(sets[0]);
                        if (first >= 1 && first <= 9) {
                            sp1.setSelection(first - 1);
                        }
                        int last = Integer.valueOf(sets[1]);
                        if (last >= 1 && last <= 9) {
                            sp2.setSelection(last - 1);
                        }
                        int xTextViews = Integer.valueOf(sets[2]);
                        if (xTextViews >= 1 && xTextViews <= 9) {
                            sp3.setSelection(xTextViews - 1);
                        }
                    }
                }
            } else {
                TextView textView = new TextView(this);
                textView.setText(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
                String[] levels = {
                        getString(R.string.shake_level1),
                        getString(R.string.shake_level2),
                        getString(R.string.shake_level3),
                        getString(R.string.shake_level4),
                        getString(R.string.shake_level5),
                        getString(R.string.shake_level6),
                        getString(R.string.shake_level7),
                        getString(R.string.shake_level8),
                        getString(R.string.shake_level9),
                };
                ArrayAdapter<String> adapter_levels = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levels);
                sp1.setAdapter(adapter_levels);
                ll.addView(textView);
                ll.addView(sp1);
                // replyText needs at least three dash parts, and only its first part picks the
                // level. For example, 5-1-0 selects row 4.
                if (!TextUtils.isEmpty(replyText) && replyText.contains("-")) {
                    String[] sets = replyText.split("-");
                    if (sets.length >= 3) {
                        int first = Integer.valueOf(sets[0]);
                        if (first >= 1 && first <= 9) {
                            sp1.setSelection(first - 1);
                        }
                    }
                }
            }
            // Alarm mode for vib; its position is the mode digit in both the text and the server
            // form, following the alarmModes order.
            final Spinner spMode = new Spinner(this);
            String[] modes = {
                    getResources().getString(R.string.Close),
                    getResources().getString(R.string.SMS),
                    getResources().getString(R.string.Call),
                    getResources().getString(R.string.First_SMS_and_then_call),
            };
            ArrayAdapter<String> adapter_modes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
            spMode.setAdapter(adapter_modes);

            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(ll)
                            .setNegativeButton(getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Text: vib, the mode, a comma and the level, such as
                                            // vib0,5. Over the server, S71ZDLMD sends three levels
                                            // such as 3,5,9, and vib sends mode-level such as 0-5.
                                            if (sendMode == 0) {
                                                sendCommand(null, "vib" + String.valueOf(spMode.getSelectedItemPosition()) + "," + String.valueOf(sp1.getSelectedItemPosition() + 1));
                                            } else if (commandKeys.get(position).equals("S71ZDLMD")) {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(sp1.getSelectedItemPosition() + 1) + "," + String.valueOf(sp2.getSelectedItemPosition() + 1) + "," + String.valueOf(sp3.getSelectedItemPosition() + 1));
                                            } else {
                                                sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(spMode.getSelectedItemPosition()) + "-" + String.valueOf(sp1.getSelectedItemPosition() + 1));
                                            }
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("YWSLEEP")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final Spinner s2 = new Spinner(this);
            String[] types2 = {getResources().getString(R.string.dormancy),
                    getResources().getString(R.string.wake_up)
            };
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types2);
            s2.setAdapter(adapter2);
            // pageIndex comes from ywsleep in the model-21 settings reply.
            s2.setSelection(pageIndex);
            ll.addView(s2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the row index: 0 dormancy, 1 wake-up.
                                    sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(s2.getSelectedItemPosition()));
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("BSJWORKMODEL")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final Spinner s2 = new Spinner(this);
            String[] types2 = {
                    "一般模式(推荐)",
                    "省电模式(省电)",
            };
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types2);
            s2.setAdapter(adapter2);
            // Server values 0 and 2 map to rows 0 and 1; any other value keeps row 0.
            switch (bsjWorkMode) {
                case 0:
                    s2.setSelection(0);
                    break;
                case 2:
                    s2.setSelection(1);
                    break;
            }
            ll.addView(s2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A second dialog describes the chosen mode, and only its
                                    // confirm button sends.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
                                    String message = "";
                                    switch (s2.getSelectedItemPosition()) {
                                        case 0:
                                            message = "设备移动或者感应到震动正常定位，静止设备会离线，移动或者感应到震动自动上线(推荐)";
                                            break;
                                        case 1:
                                            message = "设备间隔12小时定位一次(非常省电)";
                                            break;
                                    }
                                    builder.setTitle(commandLabels.get(commandKeys.get(position)))
                                            .setMessage(message)
                                            .setNegativeButton(getString(R.string.cancel),
                                                    new android.content.DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            arg0.dismiss();
                                                        }
                                                    })
                                            .setPositiveButton(getString(R.string.confirm),
                                                    new android.content.DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Row 1 is sent as 2, keeping the server's 0/2
                                                            // coding that the prefill switch reads back.
                                                            switch (s2.getSelectedItemPosition()) {
                                                                case 0:
                                                                    sendCommand(commandTypes.get(commandKeys.get(position)), "0");
                                                                    break;
                                                                case 1:
                                                                    sendCommand(commandTypes.get(commandKeys.get(position)), "2");
                                                                    break;
                                                            }
                                                        }
                                                    });
                                    builder.create();
                                    builder.show();
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("GPS_workTime")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.time_5_360_minute);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            // This second call replaces the number input type with the phone keypad, which is why
            // the value is matched against digits below.
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value = editText1.getText().toString();
                                            if (value.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            // The phone keypad also types + - * # and spaces; those
                                            // count as out of range.
                                            int valueInt = value.matches("\\d{1,9}") ? Integer.valueOf(value) : -1;
                                            if (valueInt < 5 || valueInt > 360) {
                                                Toast.makeText(CommandN.this,
                                                        R.string.exceed_limit,
                                                        Toast.LENGTH_LONG).show();
                                            } else {
                                                // Text mode pads to three digits: 5 gives dw005 and
                                                // 45 gives dw045. The server gets the value
                                                // unpadded.
                                                if (sendMode == 0) {
                                                    if (valueInt < 10) {
                                                        value = "00" + value;
                                                    } else if (valueInt < 100) {
                                                        value = "0" + value;
                                                    }
                                                    sendCommand(null, "dw" + value);
                                                } else {
                                                    sendCommand(commandTypes.get(commandKeys.get(position)), value);
                                                }
                                            }
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("GPS_ON")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                    .setNegativeButton(
                            getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(
                            getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (sendMode == 0) {
                                        // No input is needed. The SMS text is dw999, and the
                                        // server gets 330S712 with a null parameter.
                                        sendCommand(null, "dw999");
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), null);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("GPS_OFF")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                    .setNegativeButton(
                            getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(
                            getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (sendMode == 0) {
                                        // The SMS text is dw005, and the server gets 330S713 with
                                        // a null parameter.
                                        sendCommand(null, "dw005");
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), null);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("GPS_interval")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.time_2_48_hour);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                    .setNegativeButton(
                            getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(
                            getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value = editText1.getText().toString();
                                    if (value.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // Range 2 to 48 hours; out-of-range values show a message and
                                    // leave the dialog closed.
                                    int valueInt = Integer.valueOf(value);
                                    if (valueInt < 2 || valueInt > 48) {
                                        Toast.makeText(CommandN.this,
                                                R.string.exceed_limit,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        // Text mode pads to two digits, so 6 gives dw005,06; the
                                        // server gets 330S714 with 6.
                                        if (sendMode == 0) {
                                            if (valueInt < 10) {
                                                value = "0" + value;
                                            }
                                            sendCommand(null, "dw005," + value);
                                        } else {
                                            sendCommand(commandTypes.get(commandKeys.get(position)), value);
                                        }
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("GPS_upload")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            LinearLayout linearLayout1 = new LinearLayout(CommandN.this);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(CommandN.this);
            textView.setText(getResources().getString(R.string.upload_interval) + ":");
            textView.setTextColor(Color.rgb(255, 255, 255));
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.time_2_24_hour);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setFocusable(true);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            linearLayout1.addView(textView);
            linearLayout1.addView(editText1);
            LinearLayout linearLayout2 = new LinearLayout(CommandN.this);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView2 = new TextView(CommandN.this);
            textView2.setText(getResources().getString(R.string.begin) + ":");
            textView2.setTextColor(Color.rgb(255, 255, 255));
            TimePicker timePicker = new TimePicker(CommandN.this);
            timePicker.setIs24HourView(true);
            // Starts at this time tomorrow. Only the hour and minute are sent, and the listener
            // below updates them as the picker moves.
            startTime = Calendar.getInstance();
            startTime.add(Calendar.DAY_OF_YEAR, 1);
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startTime.set(Calendar.MINUTE, minute);
                }
            });
            linearLayout2.addView(textView2);
            linearLayout2.addView(timePicker);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(linearLayout1);
            linearLayout.addView(linearLayout2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String interval = editText1.getText().toString();
                                            if (interval.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            int intervalValue = interval.matches("\\d{1,9}") ? Integer.valueOf(interval) : -1;
                                            if (intervalValue < 2 || intervalValue > 24) {
                                                Toast.makeText(CommandN.this,
                                                        R.string.exceed_limit,
                                                        Toast.LENGTH_LONG).show();
                                            } else {
                                                // Zero-padded so that 8:05 becomes 08 and 05.
                                                String hour = String.valueOf(startTime.get(Calendar.HOUR_OF_DAY));
                                                String minute = String.valueOf(startTime.get(Calendar.MINUTE));
                                                if (hour.length() == 1) {
                                                    hour = "0" + hour;
                                                }
                                                if (minute.length() == 1) {
                                                    minute = "0" + minute;
                                                }
                                                // An interval of 6 starting at 08:30 gives the SMS
                                                // text dw005,06,0830; the server gets 330S715 with
                                                // 6-08:30.
                                                if (sendMode == 0) {
                                                    if (intervalValue < 10) {
                                                        interval = "0" + interval;
                                                    }
                                                    sendCommand(null, "dw005," + interval + "," + hour + minute);
                                                } else {
                                                    sendCommand(commandTypes.get(commandKeys.get(position)), interval + "-" + hour + ":" + minute);
                                                }
                                            }
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("openORClose_YSJ")
                || commandKeys.get(position).equals("openORClose_YSJA")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final Spinner modeSpinner = new Spinner(this);
            String[] intervals = {"按小时", "间隔2天", "间隔3天",
                    "间隔4天", "间隔5天", "间隔6天",
                    "间隔7天"};
            ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, intervals);
            modeSpinner.setAdapter(intervalAdapter);
            ll.addView(modeSpinner);
            final EditText hourEditText = new EditText(CommandN.this);
            hourEditText.setHint(R.string.openOrCloseTime_PS);
            hourEditText.setFocusable(true);
            hourEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            ll.addView(hourEditText);
            // 只有按小时时才可输入小时数
            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                    if (itemPosition == 0) {
                        hourEditText.setEnabled(true);
                    } else {
                        hourEditText.setEnabled(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // 小于100为小时数，否则为 101 + 天数选项下标
            if (openCloseInterval < 100) {
                modeSpinner.setSelection(0);
                hourEditText.setText(String.valueOf(openCloseInterval));
            } else {
                // For example, 103 selects row 2, the three-day option, and the hour field stays
                // disabled.
                modeSpinner.setSelection(openCloseInterval - 101);
                hourEditText.setEnabled(false);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hour mode accepts 1 to 24 and stores it. Day mode sends 101
                                    // plus the row, so row 6 sends 107, which the prefill maps
                                    // back to row 6.
                                    if (modeSpinner.getSelectedItemPosition() == 0) {
                                        String value1 = hourEditText.getText().toString();
                                        if (value1.length() == 0) {
                                            showCommandDialog(position);
                                            return;
                                        }
                                        int valueInt = Integer.valueOf(value1);
                                        if (valueInt >= 1 && valueInt <= 24) {
                                            openCloseInterval = valueInt;
                                            sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                        } else {
                                            Toast.makeText(CommandN.this,
                                                    R.string.exceed_limit,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        openCloseInterval = modeSpinner.getSelectedItemPosition() + 101;
                                        sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(openCloseInterval));
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("work_YSJ")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final Spinner s2 = new Spinner(this);
            String[] types2 = {getResources().getString(R.string.normal_working),
                    getResources().getString(R.string.general_sleep)
            };
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types2);
            s2.setAdapter(adapter2);
            // Only 0 or 1 is a valid row; any other value keeps row 0.
            if (sleepTime < 2) {
                s2.setSelection(sleepTime);
            }
            ll.addView(s2);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stored so that reopening the dialog shows the last choice
                                    // before a new settings reply arrives.
                                    sleepTime = s2.getSelectedItemPosition();
                                    sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(s2.getSelectedItemPosition()));
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("author_YSJ")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.authorized_person_phone);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setText(center);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stored back so the next time the dialog opens it
                                            // shows the number just sent.
                                            center = editText1.getText().toString();
                                            sendCommand(commandTypes.get(commandKeys.get(position)), center);
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("upload_YSJ")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.upload_interval_PS);
            editText1.setFocusable(true);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            editText1.setText(keyword);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String value1 = editText1.getText().toString();
                                            if (value1.length() == 0) {
                                                showCommandDialog(position);
                                                return;
                                            }
                                            // Range 10 to 600; an accepted value is remembered in
                                            // keyword for the next opening.
                                            int valueInt = Integer.valueOf(value1);
                                            if (valueInt < 10 || valueInt > 600) {
                                                Toast.makeText(CommandN.this,
                                                        R.string.exceed_limit,
                                                        Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            keyword = value1;
                                            sendCommand(commandTypes.get(commandKeys.get(position)), keyword);
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("call_YSJ")) {

            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Phone_Number);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // No check is made; an empty field sends an empty
                                            // parameter with YSJCALL.
                                            sendCommand(commandTypes.get(commandKeys.get(position)), editText1.getText().toString());
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("vib_YSJ")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final Spinner sp2;
            sp2 = new Spinner(this);
            String[] levels3 = {
                    getResources().getString(R.string.level) + "1",
                    getResources().getString(R.string.level) + "2",
                    getResources().getString(R.string.level) + "3",
                    getResources().getString(R.string.level) + "4",
                    getResources().getString(R.string.level) + "5",
            };
            ArrayAdapter<String> adapter_levels3 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, levels3);
            sp2.setAdapter(adapter_levels3);
            linearLayout.addView(sp2);
            // Null, empty or one-character settings start at row 0.
            if (vibrationSetting == null || vibrationSetting.length() == 0 || vibrationSetting.length() == 1) {
                sp2.setSelection(0);
            } else {
                if (vibrationSetting.indexOf(",") > 0) {
                    String segment[] = vibrationSetting.split(",");
                    if (segment.length == 2) {

                        // The first part is used directly as a zero-based row, unlike the
                        // one-based levels of S71ZDLMD.
                        sp2.setSelection(Integer.parseInt(segment[0]));
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sends row,1, for example 2,1 for the third level.
                                            sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(sp2.getSelectedItemPosition()) + "," + 1);
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("BSJSF")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            int index = 0, index_ = 0;
            // bsjSf such as 0300-1 gives speed 300 and mode 1, because Integer.valueOf drops the
            // leading zeros.
            if(bsjSf.contains("-")){
                index = Integer.valueOf(bsjSf.split("-")[0]);
                index_ = Integer.valueOf(bsjSf.split("-")[1]);
            }
            // 创建一个下拉列表框，将可选内容与ArrayAdapter连接起来
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, alterItems);
            Spinner s = new Spinner(this);
            s.setAdapter(adapter);
            switch (index) {
                case 80:
                    s.setSelection(0);
                    break;
                case 200:
                    s.setSelection(1);
                    break;
                case 300:
                    s.setSelection(2);
                    break;
                case 400:
                    s.setSelection(3);
                    break;
                case 500:
                    s.setSelection(4);
                    break;
                case 600:
                    s.setSelection(5);
                    break;
                case 700:
                    s.setSelection(6);
                    break;
                case 900:
                    s.setSelection(7);
                    break;
                case 1000:
                    s.setSelection(8);
                    break;
                case 1300:
                    s.setSelection(9);
                    break;
            }
            linearLayout.addView(s);
            // 创建一个下拉列表框
            // 将可选内容与ArrayAdapter连接起来
            String[] types = {getResources().getString(R.string.platform_alter),
                    getResources().getString(R.string.platform_sms_alter),
                    getResources().getString(R.string.platform_tel_sms_alter),
            };
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            Spinner s2 = new Spinner(this);
            s2.setAdapter(adapter2);
            s2.setSelection(index_);
            linearLayout.addView(s2);
            AlertDialog.Builder bd = new AlertDialog.Builder(CommandN.this);
            bd.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Speed padded to four digits plus a one-digit mode:
                                            // row 1 and mode row 2 give 0200-2, which the prefill
                                            // above reads back as 200 and 2.
                                            String value = null;
                                            switch (s.getSelectedItemPosition()) {
                                                case 0:
                                                    value = "0080";
                                                    break;
                                                case 1:
                                                    value = "0200";
                                                    break;
                                                case 2:
                                                    value = "0300";
                                                    break;
                                                case 3:
                                                    value = "0400";
                                                    break;
                                                case 4:
                                                    value = "0500";
                                                    break;
                                                case 5:
                                                    value = "0600";
                                                    break;
                                                case 6:
                                                    value = "0700";
                                                    break;
                                                case 7:
                                                    value = "0900";
                                                    break;
                                                case 8:
                                                    value = "1000";
                                                    break;
                                                case 9:
                                                    value = "1300";
                                                    break;
                                            }
                                            switch (s2.getSelectedItemPosition()) {
                                                case 0:
                                                    value += "-0";
                                                    break;
                                                case 1:
                                                    value += "-1";
                                                    break;
                                                case 2:
                                                    value += "-2";
                                                    break;
                                                case 3:
                                                    value += "-3";
                                                    break;
                                            }
                                            sendCommand(commandTypes.get(commandKeys.get(position)), value);
                                        }
                                    });
            bd.create();
            bd.show();
        } else if (commandKeys.get(position).equals("BSJDXH")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Phone_Number);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            // Prefilled from the model-21 settings reply.
            editText1.setText(bsjDxh);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value = editText1.getText().toString();
                                    String commandType = commandTypes.get(commandKeys.get(position));
                                    sendCommand(commandType, value);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("MC")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Phone_Number);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String value1 = editText1.getText().toString();
                                                    if (value1.length() == 0) {
                                                        showCommandDialog(position);
                                                        return;
                                                    }
                                                    // Empty input reopens the dialog; otherwise the
                                                    // number goes out with type MC.
                                                    String commanType =  commandTypes.get(commandKeys.get(position));
                                                    sendCommand(commanType, value1);
                                                }
                                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("BSJSLEEP")) {
            String[] types = {"1小时", "2小时", "4小时", "8小时", "12小时"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommandN.this, android.R.layout.simple_spinner_item, types);
            final Spinner spinner = new Spinner(CommandN.this);
            spinner.setPadding(50, 20, 50, 0);
            spinner.setAdapter(adapter);
            // Stored minutes from 60 to 720 map to rows 0 to 4; other values keep row 0.
            if (bsjSleep != null && bsjSleep.length() > 0) {
                switch (Integer.parseInt(bsjSleep)) {
                    case 60:
                        spinner.setSelection(0);
                        break;
                    case 120:
                        spinner.setSelection(1);
                        break;
                    case 240:
                        spinner.setSelection(2);
                        break;
                    case 480:
                        spinner.setSelection(3);
                        break;
                    case 720:
                        spinner.setSelection(4);
                        break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(spinner)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A confirmation step follows the choice; only its confirm button
                            // sends.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
                            builder.setMessage("设置后设备会进入离线，按照设置时间间隔上传，确定是否设置");
                            builder.setTitle(R.string.notice);
                            builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Maps the row back to minutes: row 3 sends 480, and
                                            // the default of 60 covers row 0.
                                            int selectedItemPosition = spinner.getSelectedItemPosition();
                                            int state = 60;
                                            switch (selectedItemPosition) {
                                                case 1:
                                                    state = 120;
                                                    break;
                                                case 2:
                                                    state = 240;
                                                    break;
                                                case 3:
                                                    state = 480;
                                                    break;
                                                case 4:
                                                    state = 720;
                                                    break;
                                            }
                                            sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(state));
                                        }
                                    }
                            );
                            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("TIMER")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.back_interval_PS);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText1.setText(backInterval);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (sendMode == 0) {
                                        // TIMER,60 as text; over the server, type TIMER with 60.
                                        sendCommand(null, commandKeys.get(position) + "," + value1);
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("BSJSPEED") || commandKeys.get(position).equals("808SPEED")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.speed_PS);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Prefilled from BSJSPEED for model 21 or model 90.
            editText1.setText(bsjSpeed);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    if (sendMode == 0) {
                                        // For example, BSJSPEED,100 as text; over the server, the
                                        // type with 100.
                                        sendCommand(null, commandKeys.get(position) + "," + value1);
                                    } else {
                                        sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("UPLOAD")) {
            String[] types = {getResources().getString(R.string.gps_location_60),
                    getResources().getString(R.string.gps_location_600),
                    getResources().getString(R.string.gps_location_3600),
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            final Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            // sendState comes from uploadTime for model 159.
            switch (sendState) {
                case 60:
                    spinner.setSelection(0);
                    break;
                case 600:
                    spinner.setSelection(1);
                    break;
                case 3600:
                    spinner.setSelection(2);
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                            .setView(spinner)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Rows map to seconds: row 1 sends 600.
                                            int state = spinner.getSelectedItemPosition();
                                            switch (state) {
                                                case 0:
                                                    state = 60;
                                                    break;
                                                case 1:
                                                    state = 600;
                                                    break;
                                                case 2:
                                                    state = 3600;
                                                    break;
                                            }
                                            sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(state));
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("CENTER")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.Phone_Number);
            // Prefilled from the center value of the model-159 settings.
            editText1.setText(centerNumber);
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("WHITELIST1")) {
            String[] numbers = null;
            // whitelist is split on commas only when it is longer than four characters. The first five
            // parts prefill the fields, and any parts beyond five are dropped.
            if (whitelist != null && whitelist.length() > 4) {
                numbers = whitelist.split(",");
            }
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            final EditText et1 = new EditText(this);
            et1.setHint(getResources().getString(R.string.Phone_Number) + "1");
            et1.setFocusable(true);
            et1.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 1) {
                et1.setText(numbers[0]);
            }
            ll.addView(et1);
            final EditText et2 = new EditText(this);
            et2.setHint(getResources().getString(R.string.Phone_Number) + "2");
            et2.setFocusable(true);
            et2.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 2) {
                et2.setText(numbers[1]);
            }
            ll.addView(et2);
            final EditText et3 = new EditText(this);
            et3.setHint(getResources().getString(R.string.Phone_Number) + "3");
            et3.setFocusable(true);
            et3.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 3) {
                et3.setText(numbers[2]);
            }
            ll.addView(et3);
            final EditText et4 = new EditText(this);
            et4.setHint(getResources().getString(R.string.Phone_Number) + "4");
            et4.setFocusable(true);
            et4.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 4) {
                et4.setText(numbers[3]);
            }
            ll.addView(et4);
            final EditText et5 = new EditText(this);
            et5.setHint(getResources().getString(R.string.Phone_Number) + "5");
            et5.setFocusable(true);
            et5.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 5) {
                et5.setText(numbers[4]);
            }
            ll.addView(et5);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // All five fields are joined with commas even when empty, so a single
                            // number gives 5550100,,,,.
                            String value1 = et1.getText().toString()
                                    + "," + et2.getText().toString()
                                    + "," + et3.getText().toString()
                                    + "," + et4.getText().toString()
                                    + "," + et5.getText().toString();
                            sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("MONITOR")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.monitor_number);
            // The monitor number is kept per device in Settings, so each device remembers its own
            // value.
            editText1.setText(Settings.getInstance().getStringById("MonitorPhone", deviceId));
            editText1.setInputType(InputType.TYPE_CLASS_PHONE);
            editText1.setFocusable(true);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                    // The number is saved as soon as the send is issued, before
                                    // any server reply.
                                    Settings.getInstance().putStringById("MonitorPhone", deviceId, editText1.getText().toString());
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("LZ")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            // 创建一个下拉列表框
            String[] types = {
                    getResources().getString(R.string.language_en),
                    getResources().getString(R.string.language_cn)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            final Spinner s = new Spinner(CommandN.this);
            s.setAdapter(adapter);
            ll.addView(s);
            final EditText et = new EditText(CommandN.this);
            et.setHint(getResources().getString(R.string.timeZone));
            et.setFocusable(true);
            et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            ll.addView(et);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(getResources().getString(R.string.languageAndTimeZone))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (s.getSelectedItemPosition()) {
                                    }
                                    // Language code 0 is English and 1 Chinese, unlike the 1 and 2
                                    // that LAG sends.
                                    int language = 0;
                                    switch (s.getSelectedItemPosition()) {
                                        case 0:
                                            language = 0;
                                            break;
                                        case 1:
                                            language = 1;
                                            break;
                                    }
                                    String timeZone = et.getText().toString();
                                    if (timeZone.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    // Sends language,zone: the code, a comma and the typed zone
                                    // text.
                                    sendCommand(commandTypes.get(commandKeys.get(position)), language + "," + timeZone);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("REMOVE")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            // 创建一个下拉列表框
            String[] types = {
                    getResources().getString(R.string.close),
                    getResources().getString(R.string.open)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            final Spinner s = new Spinner(CommandN.this);
            s.setAdapter(adapter);
            s.setSelection(0);
            ll.addView(s);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 0 means close and 1 means open; SENALM and MOVEALM below use
                                    // the same coding.
                                    sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(s.getSelectedItemPosition()));
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("SENALM")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            // 创建一个下拉列表框
            String[] types = {
                    getResources().getString(R.string.close),
                    getResources().getString(R.string.open)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            final Spinner s = new Spinner(CommandN.this);
            s.setAdapter(adapter);
            s.setSelection(0);
            ll.addView(s);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(s.getSelectedItemPosition()));
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("MOVEALM")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            // 创建一个下拉列表框
            String[] types = {
                    getResources().getString(R.string.close),
                    getResources().getString(R.string.open)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            final Spinner s = new Spinner(CommandN.this);
            s.setAdapter(adapter);
            s.setSelection(0);
            ll.addView(s);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(s.getSelectedItemPosition()));
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("S7146")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            TextView textView = new TextView(this);
            textView.setText(getString(R.string.shut_down_time) + ":");
            linearLayout.addView(textView);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.timing_openOrClose_hint);
            editText1.setFocusable(true);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            TextView textView2 = new TextView(this);
            textView2.setText(getString(R.string.boot_time) + ":");
            linearLayout.addView(textView2);
            final EditText editText2 = new EditText(CommandN.this);
            editText2.setHint(R.string.timing_openOrClose_hint);
            editText2.setFocusable(true);
            editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
            linearLayout.addView(editText2);
            // commandKey holds the shutdown and boot hours as shut-boot, such as 22-6, from S7146
            // in the settings or from the last send.
            if (!TextUtils.isEmpty(commandKey) && commandKey.contains("-")) {
                String[] keys = commandKey.split("-");
                editText1.setText(keys[0]);
                editText2.setText(keys[1]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position))).setView(linearLayout)
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String shutValue = editText1.getText().toString();
                                            String bootValue = editText2.getText().toString();
                                            if (TextUtils.isEmpty(shutValue) || TextUtils.isEmpty(bootValue)) {
                                                showCommandDialog(position);
                                                Toast.makeText(CommandN.this,
                                                        R.string.no_null,
                                                        Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // Both hours must be 0 to 23. A valid pair is stored
                                            // in commandKey and sent, for example 22-6.
                                            int shutTime = Integer.valueOf(shutValue);
                                            int bootTime = Integer.valueOf(bootValue);
                                            if (shutTime < 0 || shutTime > 23) {
                                                Toast.makeText(CommandN.this,
                                                        R.string.exceed_limit,
                                                        Toast.LENGTH_LONG).show();
                                            } else if (bootTime < 0 || bootTime > 23) {
                                                Toast.makeText(CommandN.this,
                                                        R.string.exceed_limit,
                                                        Toast.LENGTH_LONG).show();
                                            } else {
                                                commandKey = shutValue + "-" + bootValue;
                                                sendCommand(commandTypes.get(commandKeys.get(position)), commandKey);
                                            }
                                        }
                                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("330S714")) {
            String[] options = new String[]{
                    1 + getString(R.string.hour),
                    3 + getString(R.string.hour),
                    6 + getString(R.string.hour),
                    12 + getString(R.string.hour),
                    24 + getString(R.string.hour)
            };
            ArrayAdapter<String> orientalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
            RelativeLayout.LayoutParams relaparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(relaparams);
            relativeLayout.setPadding(50, 20, 50, 0);
            final Spinner spinner = new Spinner(this);
            spinner.setAdapter(orientalAdapter);
            spinner.setLayoutParams(relaparams);
            relativeLayout.addView(spinner);
            // A commandValue of 1, 3, 6, 12 or 24 selects its row. Other numbers keep row 0, and
            // non-numbers are caught.
            if (!TextUtils.isEmpty(commandValue)) {
                try {
                    switch (Integer.valueOf(commandValue)) {
                        case 1:
                            spinner.setSelection(0);
                            break;
                        case 3:
                            spinner.setSelection(1);
                            break;
                        case 6:
                            spinner.setSelection(2);
                            break;
                        case 12:
                            spinner.setSelection(3);
                            break;
                        case 24:
                            spinner.setSelection(4);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextView textView = new TextView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = 120;
            textView.setLayoutParams(params);
            textView.setText(R.string.click_select_time);
            textView.setTextColor(Color.rgb(174, 174, 174));
            relativeLayout.addView(textView);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(relativeLayout)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
                            builder.setMessage(R.string.PS_position_regularly);
                            builder.setTitle(R.string.notice);
                            builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Maps the row back to hours: row 2 sends 6.
                                            int selectedItemPosition = spinner.getSelectedItemPosition();
                                            int state = 1;
                                            switch (selectedItemPosition) {
                                                case 1:
                                                    state = 3;
                                                    break;
                                                case 2:
                                                    state = 6;
                                                    break;
                                                case 3:
                                                    state = 12;
                                                    break;
                                                case 4:
                                                    state = 24;
                                                    break;
                                            }
                                            sendCommand(commandTypes.get(commandKeys.get(position)), String.valueOf(state));
                                        }
                                    }
                            );
                            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("330S712")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setMessage(R.string.Are_you_sure_to_send_the_command)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // No parameter; the confirm button is the only step.
                            sendCommand(commandTypes.get(commandKeys.get(position)), "");
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("S71SJXM")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setMessage(R.string.PS_Anti_detection_mode)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand(commandTypes.get(commandKeys.get(position)), "");
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("S71173")) {
            LinearLayout ll = new LinearLayout(CommandN.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(50, 20, 50, 0);
            // 创建一个下拉列表框
            String[] types = {
                    getResources().getString(R.string.close),
                    getResources().getString(R.string.open)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            final Spinner s = new Spinner(CommandN.this);
            s.setAdapter(adapter);
            // content is the stored row index, and a non-number is caught. With nothing stored,
            // model 700 starts on open.
            if (!TextUtils.isEmpty(content)) {
                try {
                    s.setSelection(Integer.valueOf(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (device.getModel() == 700) {
                s.setSelection(1);
            }
            ll.addView(s);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setView(ll)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 0 means close and 1 means open.
                                    String state = String.valueOf(s.getSelectedItemPosition());
                                    sendCommand(commandTypes.get(commandKeys.get(position)), state);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("S7101171")) {
            LinearLayout linearLayout = new LinearLayout(CommandN.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 20, 50, 0);
            final EditText editText1 = new EditText(CommandN.this);
            editText1.setHint(R.string.master_number);
            editText1.setFocusable(true);
            // The input is a text field, and only an empty value is refused.
            editText1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            editText1.setText(center);
            linearLayout.addView(editText1); //在alertDialog中设置EditText
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(getResources().getString(R.string.set_master_number))
                    .setView(linearLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String value1 = editText1.getText().toString();
                                    if (value1.length() == 0) {
                                        showCommandDialog(position);
                                        return;
                                    }
                                    sendCommand(commandTypes.get(commandKeys.get(position)), value1);
                                }
                            });
            builder.create();
            builder.show();
        } else if (commandKeys.get(position).equals("changePwd")){
            // Opens the password screen; nothing is sent from here.
            Intent intent=new Intent(CommandN.this,ChangePwd.class);
            startActivity(intent);
        } else {
            // Fallback for every key without inputs: a confirm dialog, then the send.
            AlertDialog.Builder builder = new AlertDialog.Builder(CommandN.this);
            builder.setTitle(commandLabels.get(commandKeys.get(position)))
                    .setMessage(R.string.Are_you_sure_to_send_the_command)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (sendMode == 0) {
                                        // Text mode sends the key itself as the message, for
                                        // example 123 or where, with an empty type.
                                        sendCommand("", commandKeys.get(position));
                                    } else {
                                        String commandType = commandTypes.get(commandKeys.get(position));
                                        Log.i("Get",commandKeys.get(position));
                                        String values = "";
                                        // 指令类型可带参数，格式为 类型|参数1|参数2
                                        if (commandType != null && commandType.indexOf("|") > -1) {
                                            // Examples of the split: S7110|0 gives type S7110 and
                                            // value 0; S21|--- gives S21 and ---; YSJVIBRATION|3,1
                                            // gives 3,1; S7102|| gives just S7102, because split
                                            // drops trailing empty parts, so the value stays
                                            // empty. Three parts join with a dash.
                                            String[] infos = commandType.split("\\|");
                                            commandType = infos[0];
                                            if (infos.length == 1) {
                                                values = "";
                                            } else if (infos.length == 2) {
                                                values = infos[1];
                                            } else {
                                                values = infos[1] + "-" + infos[2];
                                            }
                                        }
                                        sendCommand(commandType, values);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        }
    }

	private int commandId;//下发指令成功后获取的id，用来获取指令回复消息；
	int selectedOption;
	int selectedValue;
	private Timer timeoutTimer;//请求回复的定时器；
	private int maxRetry;//请求回复的次数，最多3次；
	/**
	 * Left-pads s with '0' bytes up to len: ("30", 3) gives "030" and ("5", 3) gives "005". s must
	 * be at most len bytes; a longer one gives a negative copy offset, and arraycopy throws.
	 * Lengths are counted in bytes of the default charset, not in characters.
	 */
	public static String padWithZeros(String s, int len){
		byte[] data = new byte[len];
		byte[] bytes = s.getBytes();
		Arrays.fill(data, (byte)'0');
		System.arraycopy(bytes, 0, data, len-bytes.length, bytes.length);
		return new String(data);
	} 
	/**
	 * Two channels. With sendMode 1, type and parameter are posted to SendCommandByAPP, and the
	 * reply comes to onResponse with state 1. Any other value texts the parameter to the device's
	 * SIM number and shows a non-cancelable spinner until an SMSReceiver hears back. type is not
	 * used on the SMS path.
	 */
	private void sendCommand(String type, String parameter){

		if(sendMode == 1){
	    	String url = "http://server.example:8080/openapiv3.asmx";       
	        HttpRequest request = new HttpRequest(this, url, 1, true, "SendCommandByAPP");
	    	HashMap<String, Object> params = new HashMap<String, Object> ();
	    	// SN is sent empty; the device is identified by DeviceID, and Model goes with it.
	    	params.put("SN", "");
	    	params.put("DeviceID", deviceId);
	    	params.put("CommandType", type);
	    	params.put("Model", device.getModel());
	    	params.put("Paramter", parameter);
	    	
	    	request.setResponseListener(this);
	    	request.execute(params);
		}else{
			String addr = device.getSimNumber();
	    	// Kept for SMSReceiver, which saves this text in the record when the send succeeds.
	    	phoneNumber = parameter;
			//获取系統短信管理者实例
	        SmsManager manager=SmsManager.getDefault();
	        // Both intents use request code 0. Their different actions keep the two broadcasts
	        // apart, so each reaches its own receiver.
	        manager.sendTextMessage(addr, null, parameter, 
	            	PendingIntent.getBroadcast(this, 0, new Intent(SEND_ACTION), 0), 
	            	PendingIntent.getBroadcast(this, 0, new Intent(DELIVERY_ACTION), 0));
	    	// Not cancelable, so the user waits for the send or delivery broadcast; SMSReceiver
	    	// dismisses it on either.
	    	progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage(getResources().getString(R.string.command_sending));
	    	progressDialog.setCancelable(false);
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	progressDialog.show();
		}
	}
	/**
	 * The string is resolved when this is called, so labels are in the locale active when the
	 * screen is created.
	 */
	private void addLabel(int id, String key) {
		commandLabels.put(key ,getResources().getString(id));
	}

	/**
	 * The argument order is (type, listKey), and the map is keyed by the list key. For example,
	 * addReverseLabel("S7110|0", "move0") makes commandTypes.get("move0") return S7110|0.
	 */
	private void addReverseLabel(String key, String label) {
		commandTypes.put(label, key);
	}
	/**
	 * Reads commandKeys on every call, so the count and rows follow the list's current contents.
	 */
	private class CommandAdapter extends BaseAdapter {
		private Context context;

		public CommandAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {

			return commandKeys.size();
		}

		/**
		 * Returns the position itself; the click listener also uses the position to index
		 * commandKeys.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds the row from scratch on each call. The text comes from commandLabels, and the
		 * icon is set only when iconMap has that label; otherwise the layout's own image stays.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ItemHolder holder = null;
			holder = new ItemHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.command_item, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.iv);
			holder.label = (TextView) view.findViewById(R.id.tv_name);
			holder.label.setText(commandLabels.get(commandKeys.get(position)));
			if(iconMap.containsKey(commandLabels.get(commandKeys.get(position)))){
				holder.icon.setImageResource(iconMap.get(commandLabels.get(commandKeys.get(position))));
			}
			return view;
		}
	};
	/***************
	 * Request callback: 0 device settings, 1 command sent, 2 command reply
	 */
	@Override
	public void onResponse(String key,int state,String value){
		// Settings reply: each value read here feeds a dialog prefill. getString throws
		// JSONException for a missing key, and the outer catch then skips every step after it, so
		// keys read early, such as center and vib, decide whether the rest is read. sleep and
		// power have their own try blocks, so a bad value there only loses that one field.
		if (state==0) {
			try {
				JSONObject job = new JSONObject(value);
				// A non-zero state means no settings; all prefills keep their old values.
				if(job.getInt("state")==0){
					try {
						if(job.getString("sleep").length()>0){
							sleepTime=Integer.parseInt(job.getString("sleep"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					center=job.getString("center");
					try {
						if(job.getString("power").length()>0){
						openCloseInterval=Integer.parseInt(job.getString("power"));}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// timer is optional here; an absent or empty value keeps the earlier keyword.
					if(job.has("timer")&&job.getString("timer").length()>0){
						keyword=job.getString("timer");
					}
					vibrationSetting=job.getString("vib");
					// Model-21 keys, read with getString, so one missing key stops the fields that
					// follow it.
					if(device.getModel()==21){
						if(job.getString("ywsleep").length()>0){
							pageIndex = Integer.parseInt(job.getString("ywsleep"));
						}
						if(job.has("BSJWORKMODEL")&&(job.getString("BSJWORKMODEL").length()>0)){
							bsjWorkMode = Integer.parseInt(job.getString("BSJWORKMODEL"));
						}
						// timer is read again for model 21 into backInterval, separately from
						// keyword above.
						backInterval = job.getString("timer");
						bsjSleep = job.getString("BSJSLEEP");
						bsjSf = job.getString("BSJSF");
						bsjSpeed = job.getString("BSJSPEED");
						bsjDxh = job.getString("BSJDXH");
					}
					// uploadTime is first checked as text, then read as an int into sendState.
					if(device.getModel()==159){
						if(job.getString("uploadTime").length()>0){
							sendState = job.getInt("uploadTime");
						}
						centerNumber = job.getString("center");
						whitelist = job.getString("bmd");
					}
				    // Model 90 keeps 808SF in lastError for the 808SF dialog, and also reads
				    // BSJSPEED.
				    if(device.getModel()==90){
						this.lastError = job.getString("808SF");
						this.bsjSpeed = job.getString("BSJSPEED");
					}
					// These keys are read only when present, so an older reply leaves the previous
					// values.
					if(job.has("S7146")){
						commandKey=job.getString("S7146");
					}
					if(job.has("330S714")){
						commandValue=job.getString("330S714");
					}
					if(job.has("S7109")){
						replyText=job.getString("S7109");
						
					}
					if(job.has("S71173")){
						content=job.getString("S71173");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (state==1) {
			// Each error code shows one message and stops there; no wait spinner opens.
			if(value.equals("waring_internet_error")){
				Toast.makeText(this, R.string.command_save, 3000).show();
			}else if (value.equals("-1")) {
				Toast.makeText(CommandN.this, R.string.device_notexist, Toast.LENGTH_LONG).show();	
			}else if (value.equals("-2")) {
				Toast.makeText(CommandN.this, R.string.device_offline, Toast.LENGTH_LONG).show();	
			}else if (value.equals("-3")) {
				Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();	
			}else if (value.equals("-4")) {
				Toast.makeText(CommandN.this, R.string.command_invalid, Toast.LENGTH_LONG).show();
			}else if (value.equals("-5")) {
				Toast.makeText(CommandN.this, R.string.command_save, Toast.LENGTH_LONG).show();
			}else if (value.equals("-9")) {
				Toast.makeText(CommandN.this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
			}else{
			// Any other value is taken as a command id: open the wait spinner, arm a 50 s timeout,
			// then start polling GetResponse.
			showProgressHandler.sendEmptyMessage(0);
			// Cancels a timeout left from an earlier send, so only the newest send's timeout can
			// close the spinner.
			if(timeoutTimer != null){
				timeoutTimer.cancel();
				timeoutTimer.purge();
			}
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimerTask(){
				public void run() {
				    // The task runs on the Timer thread. Looper.prepare gives that thread a
				    // message queue so that Toast can be created there, and Looper.loop then keeps
				    // servicing that queue.
				    Looper.prepare();  
					// A spinner still open after 50 s means no answer was found by polling.
					if(progressDialog != null){
						Toast.makeText(CommandN.this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
						dismissHandler.sendEmptyMessage(0);
						}
						timeoutTimer = null;
						Looper.loop();
				}
			}, 50000);	//检测是否获取了指令回复；

			// Counts GetResponse attempts; this first request is attempt 1.
			maxRetry = 1;
			// value must be a decimal id at this point, because parseInt throws on any other text.
			commandId = Integer.parseInt(value);
				requestResponseHandler.sendEmptyMessage(0);
			}
		}else if(state == 2){
			// Poll reply: isResponse 0 means the device has not answered yet.
			try {
				JSONObject job = new JSONObject(value);
				int st = job.getInt("state");
				if(st==0){
					if(job.getInt("isResponse")==0){//0表示未回复
						// maxRetry 1 and 2 schedule another poll after 5 s, so at most three polls
						// go out: 1 becomes 2, 2 becomes 3, and at 3 the timeout message is shown.
						if(maxRetry < 3){
							maxRetry++;
							// A one-shot timer. Cancelling it inside run ends its thread after the
							// single message.
							Timer tt = new Timer();
							tt.schedule(new TimerTask(){
								public void run() {
										requestResponseHandler.sendEmptyMessage(0);
										tt.cancel();
								}
							}, 5000);
						}else{
							Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
							if(timeoutTimer != null){
								timeoutTimer.cancel();
								timeoutTimer.purge();
							}
							dismissHandler.sendEmptyMessage(0);
						}
					}else{
						// Answer received: refetch the settings so prefills show the new values,
						// then stop the timeout and close the spinner.
						requestDeviceSettings();
					    Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
					    if(timeoutTimer != null){
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}
					   	dismissHandler.sendEmptyMessage(0);	
					}
				}else if(st==2002){//2002未返回
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				}else{//其它错误
					if(timeoutTimer != null){
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void registerUnreadReceiver(){
		// Priority 5 places this receiver among others registered for the same ordered broadcast.
		IntentFilter intentFilter= new IntentFilter("OCWL.BrodcastForUnreadMsg");
		intentFilter.setPriority(5);
		registerReceiver(this.resultReceiver, intentFilter);
	}
	private void unregisterUnreadReceiver(){
		// Failures are ignored, so calling this when the receiver is not registered does not
		// throw.
		try {
			unregisterReceiver(this.resultReceiver);
		} catch (Exception e) {
		}
	}
	/**
	 * Releases the receivers registered in onCreate. The SMS receivers are unregistered directly
	 * because onCreate registers them each time.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.sentReceiver);
		unregisterReceiver(this.deliveryReceiver);
		unregisterUnreadReceiver();
	}
	@Override
	protected void onResume(){
		// Re-applies the theme and the badge, since either may have changed while another screen
		// was on top.
		super.onResume();
		applyTheme();
		refreshUnreadBadge();
	}
	private void refreshUnreadBadge(){
		// A count of 0 or less hides the badge, 1 to 99 shows the number, and more than 99 shows
		// 99+. The count is read for the selected user.
		if(Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))>0){
			if(Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))>99)
				unreadBadge.setText("99+");
			else
				unreadBadge.setText(String.valueOf(Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))));
			unreadBadge.setVisibility(View.VISIBLE);
		}else{
			unreadBadge.setVisibility(View.GONE);
		}
	}
	/***
	 * 监听短信发送结果的广播监听者
	 *
	 */
	private SMSReceiver sentReceiver;
	/**
	 * Second SMSReceiver, registered for DELIVERY_ACTION only.
	 */
	private SMSReceiver deliveryReceiver;
	/**
	 * Handles both SMS broadcasts; the action tells which one arrived. The spinner closes on
	 * whichever broadcast comes first.
	 */
	public class SMSReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Result code that SmsManager set on this PendingIntent's broadcast.
			int rs = getResultCode();
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(action.equals(SEND_ACTION)){
				switch (rs) {
				case Activity.RESULT_OK:
					Toast.makeText(CommandN.this, R.string.Command_send_ok, Toast.LENGTH_LONG).show();
					// Only a successful send is recorded. The key comes from selectedIndex, and
					// the content is the full SMS text kept in phoneNumber.
					ItemRecord record = new ItemRecord();
					record.deviceId = device.getDeviceId();
					record.sendTime = dateTimeFormat.format(new Date());
					record.sendMode = sendMode;
					record.commandKey = commandKeys.get(selectedIndex);
					record.content = phoneNumber;
					sendRecordStore.saveSend(record);
					break;
				// Four failure codes share one message; other codes show nothing.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
					break;
				}
			}else if(action.equals(DELIVERY_ACTION)){
				switch (rs) {
				case Activity.RESULT_OK:
					break;
				// A delivery report with RESULT_OK is silent, and one with the radio-off error
				// shows the failure message.
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
					break;
					}
			}
		}
		
	}
}
