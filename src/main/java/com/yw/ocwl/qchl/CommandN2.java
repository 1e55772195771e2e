/*
 * Shows a device's remote-command menu and turns each chosen entry into a server command. onCreate
 * builds the list of localized labels from the device's model and flag string, CommandAdapter
 * renders it, and a tap is routed by label text to showCommandDialog, which builds a confirmation
 * or input dialog and calls sendCommand. Replies come back through onResponse, keyed by the post
 * code each request was built with: code 0 fills the cached setting strings that prefill dialogs,
 * code 1 starts a delivery-polling loop through queryHandler and a Timer, and code 2 handles each
 * poll. A broadcast receiver keeps the unread-message badge current while the screen exists.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own HttpRequest.ResponseListener, so the settings fetch, every command send
 * and every delivery poll all report back to onResponse on this instance. The integer post code
 * handed to each HttpRequest is what onResponse switches on to tell these replies apart, so a new
 * request type needs both a new code and a matching branch there.
 */
public class CommandN2 extends Activity implements HttpRequest.ResponseListener
{
    /**
     * Device every command targets. It comes from the DeviceID extra, or from the stored
     * SelectDeviceID when the extra is absent, and is sent with every send and settings request.
     */
    private int deviceId;
    /**
     * Cached device record from App. Its model, secondary model and send-command flag string
     * decide which labels onCreate lists and which command variant a dialog sends, for example
     * N1DY instead of DY for models 87 and 82.
     */
    private DeviceSetting device;
    private ListView listView;
    /**
     * Localized label strings in on-screen order. The adapter shows them by position, and
     * showCommandDialog identifies a tapped command only by comparing this text with resource
     * strings, so every label added here must equal one of the strings tested there exactly.
     */
    private List<String> commandLabels;
    /**
     * Label text to drawable id. Rows whose label has no entry keep whatever image the
     * command_item layout supplies.
     */
    private Map<String, Integer> iconByLabel;
    /**
     * Badge next to the title showing the unread-message count; refreshUnreadBadge fills or hides
     * it.
     */
    private TextView unreadBadge;
    private TextView titleView;
    private CommandAdapter adapter;
    /**
     * Type of the last command handed to sendCommand.
     */
    private String commandType;
    /**
     * Waiting dialog shown while a sent command is polled; only the two progress handlers create
     * or dismiss it, and each dismisses the previous one before nulling the field.
     */
    private ProgressDialog progressDialog;
    /**
     * Number of GetResponse polls made for the current command. A successful send resets it to 1,
     * and onResponse stops retrying once it reaches 3.
     */
    private int sendAttempts;
    /**
     * Server id of the command being polled. It is parsed from the send reply in onResponse and
     * sent as CommandID by queryHandler, so a later send overwrites it and redirects any remaining
     * polls.
     */
    private int commandId;
    /**
     * Schedules the delayed re-polls. It is cancelled before a new send starts polling, on every
     * final poll outcome, and in onDestroy.
     */
    Timer timer;
    /**
     * BSJUPLOAD value from the settings reply, read only to prefill the return/wake dialog; it
     * holds clock times, a timing value and a week part separated by dashes.
     */
    private String timedUploadSetting;
    /**
     * Working buffer the return/wake dialog rebuilds from an empty string on each confirm and then
     * sends as the BSJUPLOAD parameter.
     */
    private String timedUploadParam;
    /**
     * Start and end times joined by a comma. Only the sentinel dialog's confirm assigns it, so its
     * prefill shows the last range sent while this activity has existed, and it is empty on first
     * open.
     */
    private String sentinelRange;

    /**
     * Fetched settings for the N1-prefixed commands. They start as empty strings rather than null
     * because several dialogs call equals on them directly, and a dialog can open before the
     * settings reply arrives or on a model that never requests it.
     */
    String n1Mode = "";
    String n1Zd = "";
    String n1Skbj = "";
    String n1Jt = "";
    String n1Yckgj = "";
    String n1ZdBjkg = "";
    String n1Skly = "";

    /**
     * Prefills the master-number, centre-number and roll-call dialogs; it stays null until a
     * settings reply carries a center key.
     */
    private String centerNumber; // 中心号码参数
    /**
     * Filled from the timer key and read only to prefill the upload-interval field for model 172.
     */
    private String timerValue; // 定时时间参数
    /**
     * The K5 settings below stay null until fetched, so every reader checks TextUtils.isEmpty and
     * contains(",") before splitting on the comma. The work setting has the form mode,value, e.g.
     * 02,360.
     */
    String k5WorkSetting; // 工作模式设置
    String k5Set;
    String k5SetAmr; // 录音设置
    String k5SetCc; // 移除告警设置
    String k5SetJt; // 监听设置
    /**
     * These spinners and fields are shared by all dialogs: each dialog that uses them replaces
     * them with new widgets, and its confirm handler reads them at click time. The values read
     * therefore belong to the most recently built dialog, which holds as long as a dialog is
     * confirmed before another one is opened.
     */
    Spinner periodSpinner;
    Spinner timeSpinner;
    Spinner choiceSpinner;
    /**
     * Value of the type extra. alarm_shock switches the title to the vibration-alarm text and
     * limits the list to shock-related commands.
     */
    String alarmType;
    EditText inputField;
    EditText inputField2;
    /**
     * Root layout of the current input dialog; rebuilt by each branch of showCommandDialog that
     * needs one.
     */
    LinearLayout dialogLayout;
    /**
     * Shared by the time-picker click listeners: each parses the tapped field into it, opens the
     * picker at its hour and minute, and formats the picked time back through it. Sharing is
     * harmless because each listener resets it from the field before reading it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Format of every time shown in the dialog fields, e.g. 08:05. Text it cannot parse, including
     * an empty field, makes the listeners start the picker at midnight.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmm");

    /**
     * Builds the label list in one of two modes. The vibration-alarm mode lists only shock
     * commands for models 700/702 and 82 to 88; otherwise the list starts with up to four commands
     * enabled by the device's flag string and then appends the model's fixed set. It then wires
     * the list, requests stored settings for the models whose dialogs prefill from them, applies
     * the theme and registers the unread receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏(必须在setContentView前调用)
        this.setContentView(R.layout.command);
        alarmType = getIntent().getStringExtra("type");
        // -1 marks the extra as absent, and the stored selection then names the device, so opening
        // the screen without an id still targets the device currently selected in the app.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }
        // Everything below reads this record, so the App cache must already hold a device for this
        // id.
        device = App.getInstance().getDevice(deviceId);
        unreadBadge = (TextView) findViewById(R.id.tv_unread_msg);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Back button simply closes the screen; no pending poll is cancelled here, that happens in
        // onDestroy.
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
				CommandN2.this.finish();
			}
        });
        // Opens the command history screen for the same device id.
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
				Intent intent = new Intent(CommandN2.this, CommandRecord.class);
				intent.putExtra("DeviceID", deviceId);
				CommandN2.this.startActivity(intent);
			}
        });

        // Icons must be mapped before the adapter is attached, because getView looks up every
        // label in iconByLabel.
        initIconMap();

        // A linked list keeps insertion order, and that order is the on-screen order of the
        // commands.
        commandLabels = new LinkedList<String>();
        // The emptiness check comes first, so a missing type extra falls through to the normal
        // command list.
        if (!TextUtils.isEmpty(alarmType) && alarmType.equals("alarm_shock")) {
            titleView.setText(R.string.vibration_alarm);
            if (device.getModel() == 700 || device.getModel() == 702)  {
                commandLabels.add(getResources().getString(R.string.shake_level));
            } else if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 87 || device.getModel() == 82 || device.getModel() == 88) {
                commandLabels.add(getResources().getString(R.string.setfence)); // 布防
                commandLabels.add(getResources().getString(R.string.removefence)); // 撤防
                commandLabels.add(getResources().getString(R.string.vibration_sensitivity)); // 震动敏感度
            }
        } else {
            // The send-command string holds dash-separated 0/1 flags whose first four positions
            // enable, in order, cut oil, restore oil, arm and disarm. For example 1-0-1-0 lists
            // cut oil and arm only.
            if (!TextUtils.isEmpty(device.getSendCommand())) {
                String[] states = device.getSendCommand().split("-");
                // A string with fewer than four parts adds nothing; Integer.parseInt needs each of
                // the first four parts to be numeric.
                if (states.length >= 4) {
                    if (Integer.parseInt(states[0]) == 1) {
                        commandLabels.add(getResources().getString(R.string.oiloff)); // 断油电
                    }
                    if (Integer.parseInt(states[1]) == 1) {
                        commandLabels.add(getResources().getString(R.string.oilon)); // 恢复油电
                    }
                    if (Integer.parseInt(states[2]) == 1) {
                        commandLabels.add(getResources().getString(R.string.setfence)); // 布防
                    }
                    if (Integer.parseInt(states[3]) == 1) {
                        commandLabels.add(getResources().getString(R.string.removefence)); // 撤防
                    }
                }
            }
            // Model-specific entries are appended after the flag-driven ones, so one device can
            // show both sets.
            if (device.getModel() == 127) {
                commandLabels.add(getResources().getString(R.string.Set_Master_number));
                commandLabels.add(getResources().getString(R.string.GPS_work_hours));
                commandLabels.add(getResources().getString(R.string.upload_interval));
                commandLabels.add(getResources().getString(R.string.GPS_on));
                commandLabels.add(getResources().getString(R.string.GPS_off));
                commandLabels.add(getResources().getString(R.string.sentinel_tracking));
                commandLabels.add(getResources().getString(R.string.sentinel_tracking_close));
                commandLabels.add(getResources().getString(R.string.timing_tracking));
                commandLabels.add(getResources().getString(R.string.timing_GPS_on));
                commandLabels.add(getResources().getString(R.string.timing_GPS_off));
                commandLabels.add(getResources().getString(R.string.Restore_factory_settings));
            } else if (device.getModel() == 140){
                commandLabels.add(getResources().getString(R.string.back_wake_up_set));
            }  else if (device.getModel() == 172){
                commandLabels.add(getResources().getString(R.string.Set_Master_number));
                commandLabels.add(getResources().getString(R.string.upload_interval));
            } else if (device.getModel() == 700 || device.getModel() == 702)  {
                // Model 700/702 devices whose secondary model is 701 get the manual power toggle
                // and factory reset instead of separate remote shutdown and boot entries.
                if (device.getModel2() == 701) {
                    commandLabels.add(getResources().getString(R.string.shutdown_hand_Boot));
                    commandLabels.add(getResources().getString(R.string.work_model));
                    commandLabels.add(getResources().getString(R.string.removeAlert));
                    commandLabels.add(getResources().getString(R.string.auditory_function));
                    commandLabels.add(getResources().getString(R.string.Restore_factory_settings));
                } else {
                    commandLabels.add(getResources().getString(R.string.remote_shutdown));
                    commandLabels.add(getResources().getString(R.string.remote_boot));
                    commandLabels.add(getResources().getString(R.string.work_model));
                    commandLabels.add(getResources().getString(R.string.removeAlert));
                    commandLabels.add(getResources().getString(R.string.auditory_function));
                }
            } else if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86) {
                commandLabels.add(getResources().getString(R.string.work_model));
                commandLabels.add(getResources().getString(R.string.sound_alarm_setting));
                commandLabels.add(getResources().getString(R.string.monitor_setting));
                commandLabels.add(getResources().getString(R.string.remote_switchgear));
            } else if (device.getModel() == 87) {
                commandLabels.add(getResources().getString(R.string.sound_alarm_setting));
                commandLabels.add(getResources().getString(R.string.monitor_setting));
            } else if (device.getModel() == 82) {
                commandLabels.add(getResources().getString(R.string.sound_alarm_setting));
            }else if (device.getModel() == 165) {
                commandLabels.add(getResources().getString(R.string.click_monitoring)); // 点名监听
            }
        }

        // The list view shows one row per label and routes taps to showCommandDialog.
        listView = (ListView) findViewById(R.id.lv);
        adapter = new CommandAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0); // 设置cacheColor属性
        listView.setTextFilterEnabled(true); // 设置TextFilterEnabled属性
        // The row position indexes commandLabels directly, since the adapter's rows follow that
        // list one to one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommandN2.this.showCommandDialog(position);
            }
        });

        // 获取设备当前的指令参数设置
        if (device.getModel() == 140 || device.getModel() == 172 || device.getModel() == 700 || device.getModel() == 702 || device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86) {
            // Only these models prefill their dialogs from stored settings; for all other models
            // the cached setting fields keep their initial values, empty strings or null.
            requestDeviceSetInfo();
        }
        applyTitleTheme(); // 根据主题样式调整颜色样式
        registerUnreadReceiver(); // 注册未读消息广播
    }

    /**
     * Reads the theme on each call, which is why onResume calls it again: a theme changed on
     * another screen is picked up on return.
     */
    private void applyTitleTheme()
    {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
    }

    /**
     * Keys are the resolved label strings, so lookups match the localized text held in
     * commandLabels. Restore_factory_settings is put twice and HashMap keeps the later value, so
     * that row shows ic_speeding; in the same way, any two resources that resolve to identical
     * text end up sharing the last icon put for them.
     */
    private void initIconMap() {
    	iconByLabel = new HashMap<String, Integer>();
    	// 用来指定指令标签对应标签图标
    	iconByLabel.put(getResources().getString(R.string.Set_Master_number), R.drawable.ic_number);
    	iconByLabel.put(getResources().getString(R.string.GPS_work_hours), R.drawable.ic_number);
    	iconByLabel.put(getResources().getString(R.string.upload_interval), R.drawable.ic_return);
    	iconByLabel.put(getResources().getString(R.string.GPS_on), R.drawable.ic_shutdown);
    	iconByLabel.put(getResources().getString(R.string.GPS_off), R.drawable.ic_shutdown);
    	iconByLabel.put(getResources().getString(R.string.sentinel_tracking), R.drawable.ic_fortification);
    	iconByLabel.put(getResources().getString(R.string.sentinel_tracking_close), R.drawable.ic_fortification);
    	iconByLabel.put(getResources().getString(R.string.timing_tracking), R.drawable.ic_fortification);
    	iconByLabel.put(getResources().getString(R.string.timing_GPS_on), R.drawable.ic_fortification);
    	iconByLabel.put(getResources().getString(R.string.timing_GPS_off), R.drawable.ic_fortification);
    	iconByLabel.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_fortification);
    	iconByLabel.put(getResources().getString(R.string.back_wake_up_set), R.drawable.ic_return);
    	iconByLabel.put(getResources().getString(R.string.upload_frequency), R.drawable.ic_upload);

    	iconByLabel.put(getResources().getString(R.string.Delete_Master_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Delete_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Search_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Revise_password), R.drawable.ic_number);

        iconByLabel.put(getResources().getString(R.string.reg), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.close_door), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.open_door), R.drawable.ic_working_mode);

        iconByLabel.put(getResources().getString(R.string.ARM), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.DimARM), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.oilon), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.oiloff), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.Set_APN), R.drawable.ic_number);

        iconByLabel.put(getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Start_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.Close_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.Shake_alarm_timespan), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Shake_alarm), R.drawable.ic_shock);

        iconByLabel.put(getResources().getString(R.string.SOS_alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_Move_Alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Disable_Move_Alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.ic_speeding);

        iconByLabel.put(getResources().getString(R.string.SMS_GPRS_mode), R.drawable.ic_shock);

        iconByLabel.put(getResources().getString(R.string.Real_time_location_query), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Lat_lon_positioning_and_web_links), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Set_GEO_Fence), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Delete_GEO_Fence), R.drawable.ic_upload);

        iconByLabel.put(getResources().getString(R.string.Listen_and_talk), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Server_setting), R.drawable.ic_monitor);

        iconByLabel.put(getResources().getString(R.string.Restart), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Language), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Timezone), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Set_Sleep_mode), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Disable_sleep), R.drawable.ic_speeding);

        iconByLabel.put(getResources().getString(R.string.Set_shake_alarm_times), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Set_monitor_mode), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Set_positioning_mode), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_Current_Status), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_network_parameter), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_other_parameter), R.drawable.ic_number);

        iconByLabel.put(getResources().getString(R.string.Auto_ARM_time), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Auto_DisARM_time), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.Move_upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Rest_upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.ACC_ON), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.ACC_OFF), R.drawable.ic_off_oil);

        iconByLabel.put(getResources().getString(R.string.setfence), R.drawable.ic_fortification); // 布防
        iconByLabel.put(getResources().getString(R.string.removefence), R.drawable.ic_disarm); // 撤防
        iconByLabel.put(getResources().getString(R.string.timing_upload), R.drawable.ic_return); // 定时上传
        iconByLabel.put(getResources().getString(R.string.vibration_mode), R.drawable.ic_return); // 震动模式
        iconByLabel.put(getResources().getString(R.string.timing_openOrClose), R.drawable.ic_shutdown); // 定时开关机
        iconByLabel.put(getResources().getString(R.string.work_model), R.drawable.ic_working_mode); // 工作模式
        iconByLabel.put(getResources().getString(R.string.alarmVibration), R.drawable.ic_shock); // 震动报警
        iconByLabel.put(getResources().getString(R.string.alarmVibrationOpen), R.drawable.ic_shock); // 震动报警
        iconByLabel.put(getResources().getString(R.string.alarmVibrationClose), R.drawable.ic_shock); // 震动报警

        iconByLabel.put(getResources().getString(R.string.authorized_person_set), R.drawable.ic_return); // 绑定用户设置
        iconByLabel.put(getResources().getString(R.string.call_back), R.drawable.ic_return); // 回拨号码
        iconByLabel.put(getResources().getString(R.string.Oil_on), R.drawable.ic_on_oil); // 恢复油电
        iconByLabel.put(getResources().getString(R.string.Oil_off), R.drawable.ic_off_oil); // 断油电

        iconByLabel.put(getResources().getString(R.string.SMS_alter_number), R.drawable.ic_message_remind); // 短信改号
        iconByLabel.put(getResources().getString(R.string.set_speed_alarm), R.drawable.ic_speeding); // 设置超速报警
        iconByLabel.put(getResources().getString(R.string.Anti_detection_mode), R.drawable.ic_tance); // 防侦码模式
        iconByLabel.put(getResources().getString(R.string.Remote_restart), R.drawable.ic_restart); // 远程重启
        iconByLabel.put(getResources().getString(R.string.Tracking_mode), R.drawable.ic_track); // 跟踪模式
        iconByLabel.put(getResources().getString(R.string.vibration_sensitivity), R.drawable.ic_shock); // 震动敏感度
        iconByLabel.put(getResources().getString(R.string.shake_level), R.drawable.ic_shock); // 震动等级

        iconByLabel.put(getResources().getString(R.string.remote_control), R.drawable.ic_restart); // 远程控制
        iconByLabel.put(getResources().getString(R.string.center_phoneNumber), R.drawable.ic_number); // 中心号码
        iconByLabel.put(getResources().getString(R.string.vox), R.drawable.ic_tance); // 录音
        iconByLabel.put(getResources().getString(R.string.removeAlert), R.drawable.ic_remove); //移除告警
        iconByLabel.put(getResources().getString(R.string.auditory_function), R.drawable.ic_listen); //听音功能
        iconByLabel.put(getResources().getString(R.string.shutdown_hand_Boot), R.drawable.ic_shutdown); //手动关开机
        iconByLabel.put(getResources().getString(R.string.changePassword), R.drawable.ic_changepassword); //修改密码
        iconByLabel.put(getResources().getString(R.string.audio), R.drawable.yyjh_icon); //音频
        iconByLabel.put(getResources().getString(R.string.remote_shutdown), R.drawable.ic_shutdown); //远程关机
        iconByLabel.put(getResources().getString(R.string.remote_boot), R.drawable.ic_shutdown); //远程开机
        iconByLabel.put(getResources().getString(R.string.pattern_change), R.drawable.ic_working_mode); //模式切换

        iconByLabel.put(getResources().getString(R.string.sound_alarm_setting), R.drawable.ic_tance); // 声音报警设置
        iconByLabel.put(getResources().getString(R.string.monitor_setting), R.drawable.ic_monitor); // 监听
        iconByLabel.put(getResources().getString(R.string.remote_switchgear), R.drawable.ic_shutdown); // 远程开关机
        iconByLabel.put(getResources().getString(R.string.vibration_alarm_switch), R.drawable.ic_shock); // 震动报警开关
        iconByLabel.put(getResources().getString(R.string.voice_activated_switch), R.drawable.ic_tance); // 声控开关
        iconByLabel.put(getResources().getString(R.string.click_monitoring), R.drawable.ic_number); // 点名监听
    }

    /**
     * Matches the tapped label against resource strings in turn and builds that command's dialog;
     * every positive button calls sendCommand with post code 1, so replies go through the polling
     * path of onResponse. Input dialogs that find an empty or rejected value often call this
     * method again with the same index, which builds a fresh dialog and drops what was typed. A
     * label that matches no branch does nothing when tapped.
     */
    private void showCommandDialog(int index) {
        if (commandLabels.get(index).equals(getResources().getString(R.string.oiloff))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Models 87 and 82 take the N1-prefixed variant of the cut-oil command; every
                    // other model takes the plain one. No parameter is sent.
                    if (device.getModel() == 87 || device.getModel() == 82) {
                        sendCommand("N1DY", "", 1);
                    } else {
                        sendCommand("DY", "", 1);
                    }
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.oilon))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same model split as cut oil: 87 and 82 send the N1-prefixed restore command,
                    // others the plain one.
                    if (device.getModel() == 87 || device.getModel() == 82) {
                        sendCommand("N1HFY", "", 1);
                    } else {
                        sendCommand("HFY", "", 1);
                    }
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.setfence))) {
        	// 布防
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Arm sends no parameter and is the same for every model.
                    sendCommand("SF", "", 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.removefence))) {
        	// 撤防
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Disarm sends no parameter and is the same for every model.
                    sendCommand("CF", "", 1);
                }
            });
            builder.create();
            builder.show();
        }else if (commandLabels.get(index).equals(getResources().getString(R.string.back_wake_up_set))) { // 回传唤醒设置
            // Builds a three-section form for the BSJUPLOAD setting: a clock section with four
            // time fields, a week section with seven day toggles and one time, and a timing
            // section with a number. Each section's header checkbox decides whether that part
            // carries values when the parameter is assembled on confirm; unchecked sections still
            // contribute their separators.
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);

            final RelativeLayout header = new RelativeLayout(this);
            header.setBackgroundColor(Color.GRAY);
            // Rows get a fixed 40dp height converted with dpToPx, so the form keeps its
            // proportions across screen densities.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1.0f);
            layoutParams.setMargins(0, 5, 0, 0);
            dialogLayout.addView(header, layoutParams);
            final CheckBox headerCheckBox = new CheckBox(this);
            headerCheckBox.setBackgroundResource(R.drawable.cb_green);
            // Removing the button drawable leaves the cb_green background as the only visual for
            // the checkbox.
            headerCheckBox.setButtonDrawable(null);
            TextView headerTitle = new TextView(this);
            headerTitle.setText(R.string.clock_model); // 钟表模式
            RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            headParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            headParams.setMargins(20, 0, 0, 0);
            RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
            checkboxParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            checkboxParams.setMargins(0, 0, 20, 0);
            header.addView(headerTitle, headParams);
            header.addView(headerCheckBox, checkboxParams);

            // One listener serves all five time fields of this dialog; it reads the tapped field's
            // own text, so each picker opens at that field's current value.
            View.OnClickListener onGroupTimeListener = new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    final EditText editText = (EditText) v;
                    // 根据编辑框内容更新TimePickerDialog中的时间
                    try {
                        // Empty or malformed text throws ParseException, and the catch starts the
                        // picker at 00:00 of the current day instead.
                        Date date = timeFormat.parse(editText.getText().toString());
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Date date2 = new Date();
                        date2.setHours(0);
                        date2.setMinutes(0);
                        date2.setSeconds(0);
                        calendar.setTime(date2);
                    }
					// 24-hour picker (last argument true). The picked time is written back as
					// HH:mm through timeFormat, which is the form the confirm handler sends for
					// clock times.
					TimePickerDialog timePicker = new TimePickerDialog(CommandN2.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							calendar.set(Calendar.HOUR_OF_DAY, hour);
							calendar.set(Calendar.MINUTE, minute);
							editText.setText(timeFormat.format(calendar.getTime()));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					// The negative button is repurposed to empty the field, which is the only way
					// to remove one clock time or the week time from the set.
					timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.clean), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editText.setText("");
						}
					});
					timePicker.setTitle(R.string.time_select);
					timePicker.show();
				}
            };

            LinearLayout layout1 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1.0f);
            layoutParams1.setMargins(0, 5, 0, 0); // (left,top,right,bottom)
            dialogLayout.addView(layout1, layoutParams1);
            TextView group1Title = new TextView(this);
            group1Title.setText(R.string.first_group); // 第 1 组
            TextView group2Title = new TextView(this);
            group2Title.setText(R.string.second_group); // 第 2 组
            final EditText group1EditText = new EditText(this);
            // Making the field non-focusable keeps the keyboard away, so the click listener and
            // its picker are the only way to change the text.
            group1EditText.setCursorVisible(false); // 隐藏光标
            group1EditText.setFocusable(false); // 不获取焦点
            group1EditText.setFocusableInTouchMode(false); // 不获取焦点
            group1EditText.setOnClickListener(onGroupTimeListener);
            final EditText group2EditText = new EditText(this);
            group2EditText.setCursorVisible(false); // 隐藏光标
            group2EditText.setFocusable(false); // 不获取焦点
            group2EditText.setFocusableInTouchMode(false); // 不获取焦点
            group2EditText.setOnClickListener(onGroupTimeListener);
            LinearLayout.LayoutParams layoutParamsTitle1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParamsTitle1.setMargins(20, 0, 0, 0); // (left,top,right,bottom)
            LinearLayout.LayoutParams layoutParamsText1 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1.0f);
            layoutParamsText1.setMargins(0, 0, 0, 0); // (left,top,right,bottom)
            layout1.addView(group1Title, layoutParamsTitle1);
            layout1.addView(group1EditText, layoutParamsText1);
            layout1.addView(group2Title, layoutParamsTitle1);
            layout1.addView(group2EditText, layoutParamsText1);

            LinearLayout layout2 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1.0f);
            layoutParams2.setMargins(0, 5, 0, 0); // (left,top,right,bottom)
            dialogLayout.addView(layout2, layoutParams2);
            TextView group3Title = new TextView(this);
            group3Title.setText(R.string.third_group); // 第 3 组
            TextView group4Title = new TextView(this);
            group4Title.setText(R.string.fourth_group); // 第 4 组
            final EditText group3EditText = new EditText(this);
            group3EditText.setCursorVisible(false); // 隐藏光标
            group3EditText.setFocusable(false); // 不获取焦点
            group3EditText.setFocusableInTouchMode(false); // 不获取焦点
            group3EditText.setOnClickListener(onGroupTimeListener);
            final EditText group4EditText = new EditText(this);
            group4EditText.setCursorVisible(false); // 隐藏光标
            group4EditText.setFocusable(false); // 不获取焦点
            group4EditText.setFocusableInTouchMode(false); // 不获取焦点
            group4EditText.setOnClickListener(onGroupTimeListener);
            LinearLayout.LayoutParams layoutParamsTitle2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParamsTitle2.setMargins(20, 0, 0, 0); // (left,top,right,bottom)
            LinearLayout.LayoutParams layoutParamsText2 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1.0f);
            layoutParamsText2.setMargins(0, 0, 0, 0); // (left,top,right,bottom)
            layout2.addView(group3Title, layoutParamsTitle2);
            layout2.addView(group3EditText, layoutParamsText2);
            layout2.addView(group4Title, layoutParamsTitle2);
            layout2.addView(group4EditText, layoutParamsText2);

            final RelativeLayout header2 = new RelativeLayout(this);
            header2.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1.0f);
            layoutParams3.setMargins(0, 5, 0, 0);
            dialogLayout.addView(header2, layoutParams3);
            final CheckBox headerCheckBox2 = new CheckBox(this);
            headerCheckBox2.setBackgroundResource(R.drawable.cb_green);
            headerCheckBox2.setButtonDrawable(null);
            TextView headerTitle2 = new TextView(this);
            headerTitle2.setText(R.string.week_model); // 星期模式
            RelativeLayout.LayoutParams headParams2 = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headParams2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            headParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            headParams2.setMargins(20, 0, 0, 0);
            RelativeLayout.LayoutParams checkboxParams2 = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
            checkboxParams2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            checkboxParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            checkboxParams2.setMargins(0, 0, 20, 0);
            header2.addView(headerTitle2, headParams2);
            header2.addView(headerCheckBox2, checkboxParams2);

            LinearLayout layout3 = new LinearLayout(this);
            layout3.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1.0f);
            layoutParams4.setMargins(0, 5, 0, 0);
            dialogLayout.addView(layout3, layoutParams4);
            LinearLayout.LayoutParams layoutParamsZi = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParamsZi.setMargins(20, 0, 0, 0); // (left,top,right,bottom)
            TextView week = new TextView(this);
            week.setText(R.string.week);
            layout3.addView(week, layoutParamsZi);
            LinearLayout.LayoutParams layoutParamsDay = new LinearLayout.LayoutParams(dpToPx(30),
                    dpToPx(30), 1.0f);
            layoutParamsDay.setMargins(20, 0, 0, 0); // (left,top,right,bottom)
            final TextView week_mon = new TextView(this);
            week_mon.setText(R.string.Mon);
            layout3.addView(week_mon, layoutParamsDay);
            final TextView week_tue = new TextView(this);
            week_tue.setText(R.string.Tue);
            layout3.addView(week_tue, layoutParamsDay);
            final TextView week_wed = new TextView(this);
            week_wed.setText(R.string.Wed);
            layout3.addView(week_wed, layoutParamsDay);
            final TextView week_thu = new TextView(this);
            week_thu.setText(R.string.Thr);
            layout3.addView(week_thu, layoutParamsDay);
            final TextView week_fri = new TextView(this);
            week_fri.setText(R.string.Fri);
            layout3.addView(week_fri, layoutParamsDay);
            final TextView week_sat = new TextView(this);
            week_sat.setText(R.string.Sat);
            layout3.addView(week_sat, layoutParamsDay);
            final TextView week_sun = new TextView(this);
            week_sun.setText(R.string.Sun);
            layout3.addView(week_sun, layoutParamsDay);
            // The view's tag doubles as the selected flag: non-null means selected. Both the
            // prefill and the confirm handler read and set this tag, so the background change is
            // only the visual side of the state.
            View.OnClickListener onWeekClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) v;
					if (view.getTag() == null) {
						view.setBackgroundResource(R.drawable.day_select_icon);
						view.setTag(view);
					} else {
						view.setBackgroundColor(0);
						view.setTag(null);
					}
				}
            };

            // Array order Monday to Sunday defines the day digits: index i stands for digit i + 1,
            // so Monday is 1 and Sunday is 7, both when reading and when sending.
            final TextView[] week_array = new TextView[]{week_mon, week_tue, week_wed, week_thu, week_fri, week_sat, week_sun};
            for (int i = 0; i < week_array.length; i++) {
                week_array[i].setOnClickListener(onWeekClickListener);
                week_array[i].setGravity(Gravity.CENTER);
            }

            LinearLayout layout4 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(40), 1.0f);
            layoutParams5.setMargins(0, 5, 0, 0);
            dialogLayout.addView(layout4, layoutParams5);
            TextView group5Title = new TextView(this);
            group5Title.setText(R.string.time);
            final EditText group5EditText = new EditText(this);
            group5EditText.setCursorVisible(false); // 隐藏光标
            group5EditText.setFocusable(false); // 不获取焦点
            group5EditText.setFocusableInTouchMode(false); // 不获取焦点
            group5EditText.setOnClickListener(onGroupTimeListener);
            LinearLayout.LayoutParams layoutParamsTitle4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParamsTitle4.setMargins(20, 0, 0, 0);
            LinearLayout.LayoutParams layoutParamsText4 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1.0f);
            layoutParamsText4.setMargins(0, 0, 0, 0); // (left,top,right,bottom)
            layout4.addView(group5Title, layoutParamsTitle4);
            layout4.addView(group5EditText, layoutParamsText4);

            final RelativeLayout header3 = new RelativeLayout(this);
            header3.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1.0f);
            layoutParams6.setMargins(0, 5, 0, 0);
            dialogLayout.addView(header3, layoutParams6);
            final CheckBox headerCheckBox3 = new CheckBox(this);
            headerCheckBox3.setBackgroundResource(R.drawable.cb_green);
            headerCheckBox3.setButtonDrawable(null);
            TextView headerTitle3 = new TextView(this);
            headerTitle3.setText(R.string.timing_model); // 定时模式
            RelativeLayout.LayoutParams headParams3 = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headParams3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            headParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            headParams3.setMargins(20, 0, 0, 0);
            RelativeLayout.LayoutParams checkboxParams3 = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
            checkboxParams3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            checkboxParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            checkboxParams3.setMargins(0, 0, 20, 0);
            header3.addView(headerTitle3, headParams3);
            header3.addView(headerCheckBox3, checkboxParams3);

            LinearLayout layout5 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(40), 1.0f);
            layoutParams7.setMargins(0, 5, 0, 0);
            dialogLayout.addView(layout5, layoutParams7);
            TextView group6Title = new TextView(this);
            group6Title.setText(R.string.timing_PS);
            final EditText group6EditText = new EditText(this);
            // The timing value is the only typed field in this dialog; the others open pickers.
            group6EditText.setFocusable(true);
            group6EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            LinearLayout.LayoutParams layoutParamsText6 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParamsText6.setMargins(10, 0, 0, 0);
            LinearLayout.LayoutParams layoutParamsTitle6 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1.0f);
            layoutParamsTitle6.setMargins(20, 0, 0, 0); // (left,top,right,bottom)
            layout5.addView(group6EditText, layoutParamsTitle6);
            layout5.addView(group6Title, layoutParamsText6);

            // Prefill splits the stored value on dashes into clock times, timing value and week
            // part. For example 08:00,12:00--1,13,0730 checks the clock box with two times, leaves
            // timing unchecked, checks the week box with Monday and Wednesday selected and shows
            // 07:30. Values of three characters or fewer are ignored entirely.
            if (timedUploadSetting != null && timedUploadSetting.length() > 3) {
                String[] data = timedUploadSetting.split("-");
                if (data.length > 0) {
                    // A non-empty clock part is what turns the clock box on; an empty part leaves
                    // it unchecked and still writes an empty first field.
                    if (data[0].length() > 0) {
                        // 启用钟表模式
                        headerCheckBox.setChecked(true);
                    }
                    // Times fill the four fields in stored order; extra times beyond four are
                    // ignored.
                    String[] temp = data[0].split(",");
                    if (temp.length > 0) {
                        group1EditText.setText(temp[0]);
                    }
                    if (temp.length > 1) {
                        group2EditText.setText(temp[1]);
                    }
                    if (temp.length > 2) {
                        group3EditText.setText(temp[2]);
                    }
                    if (temp.length > 3) {
                        group4EditText.setText(temp[3]);
                    }
                }
                // String.split drops trailing empty parts, so data can have fewer than three
                // entries; for example 08:00-- yields only the clock part.
                if (data.length > 1) {
                    if (data[1].length() > 0) {
                        // 启用定时模式
                        headerCheckBox3.setChecked(true);
                    }
                    group6EditText.setText(data[1]);
                }
                if (data.length > 2) {
                    String[] temp = data[2].split(",");
                    // The week part is applied only with exactly three comma parts. A disabled
                    // week part 0,, splits to a single element because trailing empties are
                    // dropped, so it leaves the week box unchecked and no days selected.
                    if (temp.length == 3) {
                        if (Integer.parseInt(temp[0]) == 1) {
                            headerCheckBox2.setChecked(true);
                        }
                        if (temp[1].length() > 0) {
                            for (int i = 0; i < week_array.length; i++) {
                                // Every day digit found anywhere in the string selects that day,
                                // so the order of digits in the stored value does not matter.
                                if (temp[1].indexOf(String.valueOf(i + 1)) > -1) { //判断是周几
                                    week_array[i].setBackgroundResource(R.drawable.day_select_icon);
                                    week_array[i].setTag(week_array[i]);
                                }
                            }
                        }
                        if (temp[2].length() > 0) {
                            // The stored time is compact HHmm, e.g. 0730 becomes 07:30; this
                            // expects at least four characters.
                            group5EditText.setText(temp[2].subSequence(0, 2) + ":" + temp[2].subSequence(2, 4));
                        }
                    }
                }
            }

            // Both buttons adjust the reflected mShowing field so that a failed validation can
            // keep the form on screen with its entries intact.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
                    .setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // A failed confirm leaves mShowing false; cancel sets it back to true
                        // first, so this dismiss closes the dialog instead of being skipped.
                        @Override
						public void onClick(DialogInterface dialog, int which) {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int which) {
                            try {
                            	// 通过反射控制Dialog是否关闭
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // Set to true first so that a successful send, or an exception
                                // caught below, lets the dialog close; each failed check sets it
                                // back to false and returns.
                                field.set(dialog, true);

                                // Rebuilt from empty each time. The final value always contains
                                // two dashes, e.g. 08:00,12:00--0,, when only the clock section is
                                // enabled.
                                timedUploadParam = ""; // 将原来的清除
                                if (headerCheckBox.isChecked()) {
                                    // Clock mode needs at least one of the four times. Filled
                                    // times are joined with commas in field order, skipping
                                    // blanks, so 08:00, blank, 18:00, blank gives 08:00,18:00.
                                    if ((group1EditText.getText().toString().trim().length() == 0 &&
                                            group2EditText.getText().toString().trim().length() == 0 &&
                                            group3EditText.getText().toString().trim().length() == 0 &&
                                            group4EditText.getText().toString().trim().length() == 0)) {
                                        Toast.makeText(CommandN2.this, R.string.select_clock_model_PS1, Toast.LENGTH_LONG).show();
                                        field.set(dialog, false);
                                        return;
                                    }
                                    if (group1EditText.getText().toString().trim().length() > 0) {
                                        timedUploadParam += group1EditText.getText().toString().trim() + ",";
                                    }
                                    if (group2EditText.getText().toString().trim().length() > 0) {
                                        timedUploadParam += group2EditText.getText().toString().trim() + ",";
                                    }
                                    if (group3EditText.getText().toString().trim().length() > 0) {
                                        timedUploadParam += group3EditText.getText().toString().trim() + ",";
                                    }
                                    if (group4EditText.getText().toString().trim().length() > 0) {
                                        timedUploadParam += group4EditText.getText().toString().trim() + ",";
                                    }
                                    // Removes the trailing comma left after the last time.
                                    if (timedUploadParam.length() > 0) {
                                        timedUploadParam = timedUploadParam.substring(0, timedUploadParam.length() - 1);
                                    }
                                }
                                // Separators are appended even for disabled sections, so each part
                                // keeps its position; the prefill parser above reads the parts by
                                // position.
                                timedUploadParam +=  "-";
                                if (headerCheckBox3.isChecked()) {
                                    if (group6EditText.getText().toString().trim().length() == 0) {
                                        Toast.makeText(CommandN2.this, R.string.select_timing_model_PS1, Toast.LENGTH_LONG).show();
                                        field.set(dialog, false);
                                        return;
                                    }
                                    // The timing value must be 0 to 999 inclusive; for example
                                    // 1000 shows the second timing message and the dialog stays
                                    // open.
                                    if (Integer.parseInt(group6EditText.getText().toString().trim()) < 0 || Integer.parseInt(group6EditText.getText().toString().trim()) > 999) {
                                        Toast.makeText(CommandN2.this, R.string.select_timing_model_PS2, Toast.LENGTH_LONG).show();
                                        field.set(dialog, false);
                                        return;
                                    }
                                    timedUploadParam += group6EditText.getText().toString().trim();
                                }
                                timedUploadParam += "-";
                                // An enabled week section sends 1, the selected day digits and the
                                // time without its colon, e.g. Monday and Friday at 07:30 give
                                // 1,15,0730; a disabled one sends 0,, with empty days and time.
                                if (headerCheckBox2.isChecked()) {
                                    String week = "";
                                    for (int i = 0; i < week_array.length; i++) {
                                        if (week_array[i].getTag() != null) {
                                            week += String.valueOf(i + 1);
                                        }
                                    }

                                    // At least one selected day and a time are required before the
                                    // week part is accepted.
                                    if (week == null || week.length() == 0) {
                                        Toast.makeText(CommandN2.this, R.string.select_week_model_PS1, Toast.LENGTH_LONG).show();
                                        field.set(dialog, false);
                                        return;
                                    }

                                    if (group5EditText.getText().toString().trim().length() == 0) {
                                        Toast.makeText(CommandN2.this, R.string.select_week_model_PS2, Toast.LENGTH_LONG).show();
                                        field.set(dialog, false);
                                        return;
                                    }
                                    timedUploadParam += "1," + week + "," + group5EditText.getText().toString().trim().replace(":", "");
                                } else {
                                    timedUploadParam +=  "0,,";
                                }
                                // The whole assembly sits in the try, so any exception here is
                                // only printed and no command is sent.
                                sendCommand("BSJUPLOAD", timedUploadParam, 1);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.GPS_work_hours))) {
            // Single numeric field for the GPS work-hours command, checked on confirm before
            // anything is sent.
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            inputField = new EditText(this);
            inputField.setHint(R.string.time_5_4320_minute);
            inputField.setFocusable(true);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialogLayout.addView(inputField);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty entry reopens a fresh dialog; a value outside 5 to 4320 inclusive,
                    // such as 3 or 5000, only shows exceed_limit, and the dialog closes without
                    // sending.
                    String temp = inputField.getText().toString();
                    if (temp.length() == 0) {
                        showCommandDialog(index);
                        return;
                    }
                    int m = Integer.valueOf(temp);
                    if (m >= 5 && m <=4320) {
                        sendCommand("330S711", inputField.getText().toString(), 1);
                    } else {
                        Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.upload_interval))) {
            // The accepted range depends on the model: 127 allows 1 to 240, 172 sends any
            // non-empty value under its own command and prefills from timerValue, and every other
            // model allows 2 to 48. For example 100 is sent for 127 and 172 but rejected
            // elsewhere.
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            inputField = new EditText(this);
            if (device.getModel() == 127) {
                inputField.setHint(R.string.time_1_240_hour);
            } else if (device.getModel() == 172) {
                if (timerValue != null) {
                    inputField.setText(timerValue);
                }
            }else {
                inputField.setHint(R.string.time_2_48_hour);
            }
            inputField.setFocusable(true);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialogLayout.addView(inputField);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String temp = inputField.getText().toString();
                    if (temp.length() == 0) {
                        showCommandDialog(index);
                        return;
                    }
                    // Model 172 is handled before parsing, so its text is neither converted nor
                    // range-checked.
                    if (device.getModel() == 172) {
						sendCommand("S7122", inputField.getText().toString(), 1);
					}else {
						int m = Integer.valueOf(temp);
						if (device.getModel() == 127) {
	                        if (m >= 1 && m <=240) {
	                            sendCommand("330S714", inputField.getText().toString(), 1);
	                        } else {
	                            Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
	                        }
	                    } else {
	                        if (m >= 2 && m <=48) {
	                            sendCommand("330S714", inputField.getText().toString(), 1);
	                        } else {
	                            Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
	                        }
						}
					}
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.Set_Master_number))) {
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            inputField = new EditText(this);
            inputField.setHint(R.string.Phone_Number);
            inputField.setFocusable(true);
            inputField.setInputType(InputType.TYPE_CLASS_PHONE);
            // Prefilled with the fetched centre number; confirm sends the text as typed, empty
            // included.
            inputField.setText(centerNumber);
            dialogLayout.addView(inputField);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("S7101", inputField.getText().toString(), 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.Restore_factory_settings))) {
            // Secondary model 701 only needs a confirmation and sends K5CONTROL with 03; every
            // other device asks for the login password first.
            if (device.getModel2() == 701) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(commandLabels.get(index))
                        .setMessage(R.string.Are_you_sure_to_send_the_command)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCommand("K5CONTROL", "03", 1);
                            }
                        });
                builder.create();
                builder.show();
            } else {
                dialogLayout = new LinearLayout(this);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                dialogLayout.setPadding(50, 20, 50, 0);
                inputField = new EditText(this);
                inputField.setHint(R.string.Login_Password);
                inputField.setFocusable(true);
                dialogLayout.addView(inputField);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(commandLabels.get(index))
                        .setView(dialogLayout)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty password reopens the dialog without a message.
                                String temp = inputField.getText().toString();
                                if (temp.length() == 0) {
                                    showCommandDialog(index);
                                    return;
                                }
                                // With a stored login password, only an exact match sends; with
                                // none stored, a fixed default password is also accepted. Any
                                // mismatch reopens the dialog without a message.
                                if (Settings.getInstance().getString("LoginPwd") == null || Settings.getInstance().getString("LoginPwd").length() == 0) {
                                    if (temp.equals("123456") || temp.equals(Settings.getInstance().getString("LoginPwd"))) {
                                        sendCommand("S7113", "", 1);
                                    } else {
                                        showCommandDialog(index);
                                    }
                                } else {
                                    if (temp.equals(Settings.getInstance().getString("LoginPwd"))) {
                                        sendCommand("S7113", "", 1);
                                    } else {
                                        showCommandDialog(index);
                                    }
                                }
                            }
                        });
                builder.create();
                builder.show();
            }
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.GPS_on))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("330S712", "", 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.GPS_off))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("330S713", "", 1);
                }
            });
            builder.create();
            builder.show();

        } else if (commandLabels.get(index).equals(getResources().getString(R.string.timing_GPS_on))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("S71330K", "", 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.timing_GPS_off))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("S71330G", "", 1);
                }
            });
            builder.create();
            builder.show();

        } else if (commandLabels.get(index).equals(getResources().getString(R.string.timing_tracking))) {
            // Model 104 sends S71D after a plain confirmation; every other model gets an interval
            // field and a start-time field.
            if (device.getModel() == 104) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(commandLabels.get(index))
                        .setMessage(R.string.Are_you_sure_to_send_the_command)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCommand("S71D", "", 1);
                            }
                        });
                builder.create();
                builder.show();
            } else {
                // Same picker pattern as the return/wake dialog but without a clear button, so a
                // picked time can only be replaced.
                View.OnClickListener onTimeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText editText = (EditText) v;
                        // 根据编辑框内容更新TimePickerDialog中的时间
                        try {
                            Date date = timeFormat.parse(editText.getText().toString());
                            calendar.setTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Date date2 = new Date();
                            date2.setHours(0);
                            date2.setMinutes(0);
                            date2.setSeconds(0);
                            calendar.setTime(date2);
                        }
                        TimePickerDialog timePicker = new TimePickerDialog(CommandN2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                editText.setText(timeFormat.format(calendar.getTime()));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        timePicker.show();
                    }
                };

                // The first field takes the interval digits; the second is picker-only and holds
                // an HH:mm start time.
                dialogLayout = new LinearLayout(this);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                dialogLayout.setPadding(50, 20, 50, 0);
                inputField = new EditText(this);
                inputField.setHint(R.string.time_2_24_hour);
                inputField.setFocusable(true);
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogLayout.addView(inputField);
                inputField2 = new EditText(this);
                inputField2.setHint(R.string.timing_tracking);
                inputField2.setCursorVisible(false); // 隐藏光标
                inputField2.setFocusable(false); // 不获取焦点
                inputField2.setFocusableInTouchMode(false); // 不获取焦点
                dialogLayout.addView(inputField2);
                inputField2.setOnClickListener(onTimeClickListener);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(commandLabels.get(index))
                        .setView(dialogLayout)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the interval text, a dash and the picked time, e.g.
                                // 6-08:30. Neither field is checked before sending, so an empty
                                // field simply leaves its side of the dash blank.
                                sendCommand("330S715", inputField.getText().toString() + "-" + inputField2.getText().toString(), 1);
                            }
                        });
                builder.create();
                builder.show();
            }
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.sentinel_tracking))) {
            // The stored range is split only when it is longer than one character, so an empty or
            // one-character value leaves both fields blank.
            String[] temp = null;
            if (sentinelRange != null && sentinelRange.length() > 1) {
                temp = sentinelRange.split(",");
            }
            View.OnClickListener onTimeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText editText = (EditText) v;
                    // 根据编辑框内容更新TimePickerDialog中的时间
                    try {
                        Date date = timeFormat.parse(editText.getText().toString());
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Date date2 = new Date();
                        date2.setHours(0);
                        date2.setMinutes(0);
                        date2.setSeconds(0);
                        calendar.setTime(date2);
                    }
                    TimePickerDialog timePicker = new TimePickerDialog(CommandN2.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            editText.setText(timeFormat.format(calendar.getTime()));
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    timePicker.show();
                }
            };

            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            inputField = new EditText(this);
            inputField.setCursorVisible(false); // 隐藏光标
            inputField.setFocusable(false); // 不获取焦点
            inputField.setFocusableInTouchMode(false); // 不获取焦点
            // The first part fills the start field and the second the end field; a range with no
            // comma fills only the start.
            if (temp !=null && temp.length >= 1) {
                inputField.setText(temp[0]);
            }
            dialogLayout.addView(inputField);
            inputField2 = new EditText(this);
            inputField2.setCursorVisible(false); // 隐藏光标
            inputField2.setFocusable(false); // 不获取焦点
            inputField2.setFocusableInTouchMode(false); // 不获取焦点
            if (temp !=null && temp.length >= 2) {
                inputField2.setText(temp[1]);
            }
            dialogLayout.addView(inputField2);
            inputField.setOnClickListener(onTimeClickListener);
            inputField2.setOnClickListener(onTimeClickListener);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The range is stored before the server replies, so reopening the dialog shows
                    // these times even when the send fails.
                    sentinelRange = inputField.getText().toString() + "," + inputField2.getText().toString();
                    sendCommand("330S7133", sentinelRange, 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.sentinel_tracking_close))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("S71330DDG", "", 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.work_model))) { // 工作模式
            // N1 work-mode dialog for models 82 to 87: any-time viewing sends 2,0, power saving
            // sends 1 and a number from 10 to 3600, and fixed-time positioning sends 2 and a
            // period chosen from spinner2.
            if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 87 || device.getModel() == 82) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
                layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
                String[] strings;
                strings = new String[3];
                strings[0] = getString(R.string.view_mode_at_any_time); // 任意时间可查看模式
                strings[1] = getString(R.string.vehicle_consume_power_static_power_saving_mode); // 车辆耗电静态省电模式
                strings[2] = getString(R.string.fixed_time_positioning_mode); // 定时定位模式
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
                Spinner spinner = new Spinner(this);
                spinner.setAdapter(adapter);
                layout.addView(spinner);
                final EditText arity = new EditText(this);
                arity.setHint(R.string.vehicle_consume_power_static_power_saving_mode_hint);
                arity.setInputType(InputType.TYPE_CLASS_NUMBER);
                layout.addView(arity);

                final Spinner spinner2 = new Spinner(this);
                String[] strings2 = new String[8];
                strings2[0] = getResources().getString(R.string.second_600);
                strings2[1] = getResources().getString(R.string.second_1200);
                strings2[2] = getResources().getString(R.string.second_1800);
                strings2[3] = getResources().getString(R.string.second_3600);
                strings2[4] = getResources().getString(R.string.second_10800);
                strings2[5] = getResources().getString(R.string.second_21600);
                strings2[6] = getResources().getString(R.string.second_43200);
                strings2[7] = getResources().getString(R.string.second_86400);
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings2);
                spinner2.setAdapter(adapter2);
                // spinner2 starts hidden and is shown only for the fixed-time mode by the listener
                // below.
                spinner2.setVisibility(View.GONE);
                layout.addView(spinner2);

                final EditText startTimeArity = new EditText(this);
                startTimeArity.setHint(R.string.timing_boot_mode_hint1);
                startTimeArity.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Removing the key listener and focus leaves the picker as the only way to fill
                // this field.
                startTimeArity.setKeyListener(null); // 禁止键盘输入
                startTimeArity.setFocusable(false); // 不获取焦点
                startTimeArity.setFocusableInTouchMode(false); // 不获取焦点
                startTimeArity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String time = startTimeArity.getText().toString().trim();
                        int h = 0;
                        int m = 0;
                        if (!TextUtils.isEmpty(time) && time.contains(":")) {
                            try {
                                Calendar instance = Calendar.getInstance();
                                instance.setTime(timeFormat.parse(time));
                                h = instance.get(Calendar.HOUR_OF_DAY);
                                m = instance.get(Calendar.MINUTE);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        TimePickerDialog dialog = new TimePickerDialog(CommandN2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                Calendar instance = Calendar.getInstance();
                                instance.set(Calendar.HOUR_OF_DAY, hour);
                                instance.set(Calendar.MINUTE, minute);
                                startTimeArity.setText(timeFormat.format(instance.getTime()));
                            }
                        }, h, m, true);
                        dialog.show();
                    }
                });
                layout.addView(startTimeArity);

                final EditText timeEnd = new EditText(this);
                timeEnd.setHint(R.string.timing_boot_mode_hint2);
                timeEnd.setInputType(InputType.TYPE_CLASS_NUMBER);
                timeEnd.setVisibility(View.GONE);
                layout.addView(timeEnd);

                // Shows only the input the selected mode needs: position 0 hides all, 1 shows the
                // number field, 2 shows the period spinner. Spinner selection listeners also run
                // for the initial selection, which is what hides the inputs that were added
                // visible.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                arity.setVisibility(View.GONE);
                                spinner2.setVisibility(View.GONE);
                                startTimeArity.setVisibility(View.GONE);
                                timeEnd.setVisibility(View.GONE);
                                break;
                            case 1:
                                arity.setVisibility(View.VISIBLE);
                                spinner2.setVisibility(View.GONE);
                                startTimeArity.setVisibility(View.GONE);
                                timeEnd.setVisibility(View.GONE);
                                break;
                            case 2:
                                arity.setVisibility(View.GONE);
                                spinner2.setVisibility(View.VISIBLE);
                                startTimeArity.setVisibility(View.GONE);
                                timeEnd.setVisibility(View.GONE);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

                // 按当前工作模式设置选中项
                if(!TextUtils.isEmpty(n1Mode)) {
                    // The exact 2,0 test must come before the split, because the fixed-time mode
                    // also starts with 2 and would otherwise claim it. For example 1,300 selects
                    // power saving with 300 shown, and 2,60 selects fixed-time with the fourth
                    // period entry.
                    if (n1Mode.equals("2,0")) { // 任意时间可查看模式
                        spinner.setSelection(0);
                    } else {
                        String args[] = n1Mode.split(",");
                        if (args[0].equals("1")) { // 车辆耗电静态省电模式
                            spinner.setSelection(1);
                            arity.setText(args[1]);
                        } else if (args[0].equals("2")) { // 定时定位模式
                            spinner.setSelection(2);
                            // Stored periods map to spinner positions 0 to 7 in the order 10, 20,
                            // 30, 60, 180, 360, 720, 1440; any other value falls back to position
                            // 0. The confirm handler uses the same table in reverse.
                            if (args[1].equals("20")) {
                                spinner2.setSelection(1);
                            } else if (args[1].equals("30")) {
                                spinner2.setSelection(2);
                            } else if (args[1].equals("60")) {
                                spinner2.setSelection(3);
                            } else if (args[1].equals("180")) {
                                spinner2.setSelection(4);
                            } else if (args[1].equals("360")) {
                                spinner2.setSelection(5);
                            } else if (args[1].equals("720")) {
                                spinner2.setSelection(6);
                            } else if (args[1].equals("1440")) {
                                spinner2.setSelection(7);
                            } else {
                                spinner2.setSelection(0);
                            }
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(commandLabels.get(index))
                        .setView(layout)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends according to the first spinner's position; a position
                                // outside 0 to 2 sends nothing.
                                String period;
                                switch (spinner.getSelectedItemPosition()) {
                                    case 0: // 任意时间可查看模式
                                        sendCommand("N1MODE", "2,0", 1);
                                        Toast.makeText(CommandN2.this, R.string.view_mode_at_any_time_PS, Toast.LENGTH_LONG).show();
                                        break;
                                    case 1: // 车辆耗电静态省电模式
                                        String pm = arity.getText().toString().trim();
                                        if (TextUtils.isEmpty(pm)) {
                                            Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                            showCommandDialog(index);
                                            return;
                                        }
                                        // 检验数据合法性
                                        int temp = Integer.valueOf(pm);
                                        // The power-saving value must be 10 to 3600 inclusive; a
                                        // failure toasts and reopens a fresh dialog.
                                        if (temp < 10 || temp > 3600) {
                                            Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                            showCommandDialog(index);
                                            return;
                                        }
                                        period = "1," + pm;
                                        sendCommand("N1MODE", period, 1);
                                        break;
                                    // Reverse of the prefill table, e.g. position 3 sends 2,60.
                                    case 2: // 定时定位模式
                                        switch (spinner2.getSelectedItemPosition()) {
                                            case 0:
                                                period = "10";
                                                break;
                                            case 1:
                                                period = "20";
                                                break;
                                            case 2:
                                                period = "30";
                                                break;
                                            case 3:
                                                period = "60";
                                                break;
                                            case 4:
                                                period = "180";
                                                break;
                                            case 5:
                                                period = "360";
                                                break;
                                            case 6:
                                                period = "720";
                                                break;
                                            case 7:
                                                period = "1440";
                                                break;
                                            default:
                                                period = "";
                                                break;
                                        }
                                        period = "2," + period;
                                        sendCommand("N1MODE", period, 1);
                                        break;
                                }
                            }
                        });
                builder.create();
                builder.show();
            } else {
                // K5WORK form for the remaining models: smart, general-sleep and, except on model
                // 702 or secondary model 701, deep-sleep modes. Radio ids 0, 1 and 2 are set
                // explicitly so the confirm switch can use getCheckedRadioButtonId directly; they
                // correspond to stored mode numbers 1, 2 and 3.
                dialogLayout = new LinearLayout(this);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                dialogLayout.setPadding(50, 20, 50, 0);
                int pos = 0;
                String startTime = "";
                RadioGroup group = new RadioGroup(this);
                group.setOrientation(RadioGroup.VERTICAL);
                RadioButton radioButton1 = new RadioButton(this);
                radioButton1.setId(0);
                radioButton1.setText(R.string.Smart_mode);
                group.addView(radioButton1);
                RadioButton radioButton2 = new RadioButton(this);
                radioButton2.setId(1);
                radioButton2.setText(R.string.General_sleep_mode);
                group.addView(radioButton2);
                RadioButton radioButton3 = new RadioButton(this);
                radioButton3.setId(2);
                radioButton3.setText(R.string.Deep_sleep_mode);
                // Without deep sleep the group holds only two buttons, so the start-time inputs
                // can only appear through the prefill path below.
                if (device.getModel() != 702 && device.getModel2() != 701) {
                    group.addView(radioButton3);
                }
                dialogLayout.addView(group);


                // Smart-mode periods; positions 0 to 6 send 10, 20, 40, 60, 120, 240 and 300.
                String[] period = new String[7];
                period[0] = getResources().getString(R.string.second_10);
                period[1] = getResources().getString(R.string.second_20);
                period[2] = getResources().getString(R.string.second_40);
                period[3] = getResources().getString(R.string.second_60);
                period[4] = getResources().getString(R.string.second_120);
                period[5] = getResources().getString(R.string.second_240);
                period[6] = getResources().getString(R.string.second_300);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout layout1 = new RelativeLayout(this);
                layout1.setLayoutParams(lp);
                periodSpinner = new Spinner(this);
                periodSpinner.setAdapter(adapter);
                periodSpinner.setLayoutParams(lp);
                layout1.addView(periodSpinner);
                TextView clickText1 = new TextView(this);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lparams.addRule(RelativeLayout.CENTER_VERTICAL);
                lparams.leftMargin = 120;
                clickText1.setLayoutParams(lparams);
                clickText1.setText(R.string.click_select_time);
                clickText1.setTextColor(Color.rgb(174, 174, 174));
                layout1.addView(clickText1);
                dialogLayout.addView(layout1);

                // Sleep-mode periods; positions 0 to 9 send 10, 30, 60, 120, 240, 360, 480, 600,
                // 720 and 1440.
                String[] period2 = new String[10];
                period2[0] = getResources().getString(R.string.second_600);
                period2[1] = getResources().getString(R.string.second_1800);
                period2[2] = getResources().getString(R.string.second_3600);
                period2[3] = getResources().getString(R.string.second_7200);
                period2[4] = getResources().getString(R.string.second_14400);
                period2[5] = getResources().getString(R.string.second_21600);
                period2[6] = getResources().getString(R.string.second_28800);
                period2[7] = getResources().getString(R.string.second_36000);
                period2[8] = getResources().getString(R.string.second_43200);
                period2[9] = getResources().getString(R.string.second_86400);
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period2);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout layout2 = new RelativeLayout(this);
                layout2.setLayoutParams(lp2);
                timeSpinner = new Spinner(this);
                timeSpinner.setAdapter(adapter2);
                timeSpinner.setLayoutParams(lp2);
                layout2.addView(timeSpinner);
                TextView clickText2 = new TextView(this);
                RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lparams2.addRule(RelativeLayout.CENTER_VERTICAL);
                lparams2.rightMargin = 120;
                clickText2.setLayoutParams(lparams2);
                clickText2.setText(R.string.click_select_time);
                clickText2.setTextColor(Color.rgb(174, 174, 174));
                layout2.addView(clickText2);
                dialogLayout.addView(layout2);

                inputField = new EditText(this);
                inputField.setFocusable(false); // 不获取焦点
                inputField.setFocusableInTouchMode(false); // 不获取焦点
                inputField.setHint(R.string.startTime);
                // Opens a 24-hour picker at the field's current time, or at 00:00 when the field
                // is empty or unparsable.
                inputField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String time = inputField.getText().toString().trim();
                        int h = 0;
                        int m = 0;
                        if (!TextUtils.isEmpty(time) && time.contains(":")) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(timeFormat.parse(time));
                                h = calendar.get(Calendar.HOUR_OF_DAY);
                                m = calendar.get(Calendar.MINUTE);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        TimePickerDialog dialog = new TimePickerDialog(CommandN2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                Calendar instance = Calendar.getInstance();
                                instance.set(Calendar.HOUR_OF_DAY, h);
                                instance.set(Calendar.MINUTE, m);
                                inputField.setText(timeFormat.format(instance.getTime()));
                            }
                        }, h, m, true);
                        dialog.show();
                    }
                });
                dialogLayout.addView(inputField);

                // Hours after the start time, checked on confirm to lie between 1 and 24.
                inputField2 = new EditText(this);
                inputField2.setInputType(InputType.TYPE_CLASS_PHONE);
                inputField2.setHint(R.string.openOrCloseTime_PS);
                dialogLayout.addView(inputField2);

                // Each mode shows only its own inputs: id 0 the smart-period row, id 1 the
                // sleep-period row, id 2 the start time and hours fields.
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case 0:
                                layout1.setVisibility(View.VISIBLE);
                                layout2.setVisibility(View.GONE);
                                inputField.setVisibility(View.GONE);
                                inputField2.setVisibility(View.GONE);
                                break;
                            case 1:
                                layout1.setVisibility(View.GONE);
                                layout2.setVisibility(View.VISIBLE);
                                inputField.setVisibility(View.GONE);
                                inputField2.setVisibility(View.GONE);
                                break;
                            case 2:
                                layout1.setVisibility(View.GONE);
                                layout2.setVisibility(View.GONE);
                                inputField.setVisibility(View.VISIBLE);
                                inputField2.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

                // The stored value is mode,value, e.g. 02,360 gives pos 2 and startTime 360.
                // Without a comma pos stays 0 and smart mode is selected.
                if (!TextUtils.isEmpty(k5WorkSetting) && k5WorkSetting.contains(",")) {
                    String[] workSet = k5WorkSetting.split(",");
                    pos = Integer.valueOf(workSet[0]);
                    startTime = workSet[1];
                }

                // Modes outside 1 to 3 also fall back to smart mode. Checking a button here fires
                // the listener above, and the blocks below then set visibility again for the
                // stored mode.
                if (pos < 1 || pos > 3) {
                    radioButton1.setChecked(true);
                } else {
                    switch (pos) {
                        case 1:
                            radioButton1.setChecked(true);
                            break;
                        case 2:
                            radioButton2.setChecked(true);
                            break;
                        case 3:
                            radioButton3.setChecked(true);
                            break;
                    }
                }

                if (pos == 1) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    inputField.setVisibility(View.GONE);
                    inputField2.setVisibility(View.GONE);

                    // Values absent from the table leave the spinner at its first entry, 10.
                    int startTimeNum = Integer.valueOf(startTime); //获取当前工作间隔字段的时间
                    switch (startTimeNum) { //让periodSpinner选中当前时间间隔
                        case 10:
                            periodSpinner.setSelection(0);
                            break;
                        case 20:
                            periodSpinner.setSelection(1);
                            break;
                        case 40:
                            periodSpinner.setSelection(2);
                            break;
                        case 60:
                            periodSpinner.setSelection(3);
                            break;
                        case 120:
                            periodSpinner.setSelection(4);
                            break;
                        case 240:
                            periodSpinner.setSelection(5);
                            break;
                        case 300:
                            periodSpinner.setSelection(6);
                            break;
                    }
                } else if (pos == 2) {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);
                    inputField.setVisibility(View.GONE);
                    inputField2.setVisibility(View.GONE);

                    // Reverse of the confirm table for the sleep mode, e.g. 360 selects position
                    // 5.
                    int startTimeNum = Integer.valueOf(startTime); //获取当前工作间隔字段的时间
                    switch (startTimeNum) { //让timeSpinner选中当前时间间隔
                        case 1440:
                            timeSpinner.setSelection(9);
                            break;
                        case 720:
                            timeSpinner.setSelection(8);
                            break;
                        case 600:
                            timeSpinner.setSelection(7);
                            break;
                        case 480:
                            timeSpinner.setSelection(6);
                            break;
                        case 360:
                            timeSpinner.setSelection(5);
                            break;
                        case 240:
                            timeSpinner.setSelection(4);
                            break;
                        case 120:
                            timeSpinner.setSelection(3);
                            break;
                        case 60:
                            timeSpinner.setSelection(2);
                            break;
                        case 30:
                            timeSpinner.setSelection(1);
                            break;
                        case 10:
                            timeSpinner.setSelection(0);
                            break;
                    }
                } else if (pos == 3) {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    inputField.setVisibility(View.VISIBLE);
                    inputField2.setVisibility(View.VISIBLE);

                    // The deep-sleep value is start-hours, e.g. 08:00-6 fills both fields; without
                    // a dash neither field is filled.
                    if (startTime.contains("-")) {
                        String[] m = startTime.split("-");
                        inputField.setText(m[0]);
                        inputField2.setText(m[1]);
                    }

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(commandLabels.get(index))
                        .setView(dialogLayout)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String period;
                                // Builds mode,value with a two-digit mode: 01 plus the smart
                                // period, 02 plus the sleep period, or 03 plus start-hours. For
                                // example id 1 at position 5 sends 02,360.
                                switch (group.getCheckedRadioButtonId()) {
                                    case 0:
                                        period = "01,";
                                        switch (periodSpinner.getSelectedItemPosition()) {
                                            case 0:
                                                period += "10";
                                                break;
                                            case 1:
                                                period += "20";
                                                break;
                                            case 2:
                                                period += "40";
                                                break;
                                            case 3:
                                                period += "60";
                                                break;
                                            case 4:
                                                period += "120";
                                                break;
                                            case 5:
                                                period += "240";
                                                break;
                                            case 6:
                                                period += "300";
                                                break;
                                        }
                                        break;
                                    case 1:
                                        period = "02,";
                                        switch (timeSpinner.getSelectedItemPosition()) {
                                            case 0:
                                                period += "10";
                                                break;
                                            case 1:
                                                period += "30";
                                                break;
                                            case 2:
                                                period += "60";
                                                break;
                                            case 3:
                                                period += "120";
                                                break;
                                            case 4:
                                                period += "240";
                                                break;
                                            case 5:
                                                period += "360";
                                                break;
                                            case 6:
                                                period += "480";
                                                break;
                                            case 7:
                                                period += "600";
                                                break;
                                            case 8:
                                                period += "720";
                                                break;
                                            case 9:
                                                period += "1440";
                                                break;
                                        }
                                        break;
                                    case 2:
                                        // Deep sleep needs a start time; without one a toast shows
                                        // and nothing is sent.
                                        if (TextUtils.isEmpty(inputField.getText().toString().trim())) {
                                            Toast.makeText(CommandN2.this, R.string.enter_time_PS, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        if (!TextUtils.isEmpty(inputField2.getText().toString().trim())) {
                                            // Hours must be plain digits between 1 and 24;
                                            // anything else, such as 0, 25 or letters, counts as 0
                                            // or out of range and shows a toast. The regex keeps
                                            // Integer.valueOf away from non-digit text. An empty
                                            // hours field returns without sending or a message.
                                            int hh = inputField2.getText().toString().trim().matches("\\d{1,9}") ? Integer.valueOf(inputField2.getText().toString().trim()) : 0;
                                            if (!(hh >= 1 && hh <= 24)) {
                                                Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            period = "03," + inputField.getText().toString().trim() + "-" + inputField2.getText().toString().trim();
                                        } else {
                                            return;
                                        }
                                        break;
                                    default:
                                        // With no button checked, the stored setting is resent
                                        // unchanged.
                                        period = k5WorkSetting;
                                }
                                sendCommand("K5WORK", period, 1);
                            }
                        });
                builder.create();
                builder.show();
            }
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.shake_level))) { // 震动等级
            // K5SET shake level: the dialog lists close and levels 1 to 5 as positions 0 to 5, and
            // confirm sends 02 followed by the position.
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            String[] period = new String[6];
            period[0] = getResources().getString(R.string.close);
            period[1] = getResources().getString(R.string.shake_level1);
            period[2] = getResources().getString(R.string.shake_level2);
            period[3] = getResources().getString(R.string.shake_level3);
            period[4] = getResources().getString(R.string.shake_level4);
            period[5] = getResources().getString(R.string.shake_level5);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period);
            choiceSpinner = new Spinner(this);
            choiceSpinner.setAdapter(adapter);
            // A stored value such as 02,3 selects position 3; values outside 0 to 5 leave the
            // first entry selected.
            int pos = 0;
            if (!TextUtils.isEmpty(k5Set) && k5Set.contains(",")) {
                String[] value = k5Set.split(",");
                pos = Integer.valueOf(value[1]);
            }
            if (pos >= 0 && pos <= 5) {
                choiceSpinner.setSelection(pos);
            }
            dialogLayout.addView(choiceSpinner);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String data = "02," + String.valueOf(choiceSpinner.getSelectedItemPosition());
                    sendCommand("K5SET", data, 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.remote_control))) { // 远程控制
            // Remote control sends K5CONTROL with 02 for position 0 and 04 for position 1.
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            String[] period = new String[2];
            period[0] = getResources().getString(R.string.device_reboot);
            period[1] = getResources().getString(R.string.shutdown);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period);
            choiceSpinner = new Spinner(this);
            choiceSpinner.setAdapter(adapter);
            dialogLayout.addView(choiceSpinner);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     String data = "02";
                     switch (choiceSpinner.getSelectedItemPosition()) {
                         case 0:
                             data = "02";
                             break;
                         case 1:
                             data = "04";
                             break;
                     }
                     sendCommand("K5CONTROL", data , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.shutdown_hand_Boot))) { // 手动关开机
            // Manual power toggle sends K5CONTROL with 04, the same parameter as the second
            // remote-control option.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setMessage(R.string.Are_you_sure_to_send_the_command)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendCommand("K5CONTROL" , "04", 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.Remote_restart))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
                    .setMessage(R.string.Are_you_sure_to_send_the_command)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand("K5CONTROL" , "02", 1);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.center_phoneNumber))) { // 中心号码
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            inputField = new EditText(this);
            inputField.setInputType(InputType.TYPE_CLASS_PHONE);
            inputField.setHint(R.string.phone_num);
            inputField.setText(centerNumber);
            dialogLayout.addView(inputField);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number is trimmed and must not be empty; an empty entry toasts and the
                    // dialog closes without sending.
                    String phone = inputField.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(CommandN2.this, R.string.no_null, Toast.LENGTH_LONG).show();
						return;
					}
					sendCommand("K5CENTER", phone, 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.vox))) { // 录音
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            String[] period = new String[2];
            period[0] = getResources().getString(R.string.close);
            period[1] = getResources().getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period);
            choiceSpinner = new Spinner(this);
            choiceSpinner.setAdapter(adapter);
            // Any non-zero stored value, e.g. 03,02, selects open; confirm sends 03,00 for close
            // or 03,02 for open.
            int pos = 0;
            if (!TextUtils.isEmpty(k5SetAmr) && k5SetAmr.contains(",")) {
                String[] value = k5SetAmr.split(",");
                pos = Integer.valueOf(value[1]);
                if (pos == 0) {
                    choiceSpinner.setSelection(0);
                } else {
                    choiceSpinner.setSelection(1);
                }
            }
            dialogLayout.addView(choiceSpinner);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     String data = "03,00";
                     switch (choiceSpinner.getSelectedItemPosition()) {
                         case 0:
                             data = "03,00";
                             break;
                         case 1:
                             data = "03,02";
                             break;
                     }
                     sendCommand("K5SETAMR", data , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.removeAlert))) { // 移除告警
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            String[] period = new String[2];
            period[0] = getResources().getString(R.string.close);
            period[1] = getResources().getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period);
            choiceSpinner = new Spinner(this);
            choiceSpinner.setAdapter(adapter);
            // Stored value mode,state selects open for any non-zero state; confirm sends 05,00 or
            // 05,01.
            int pos = 0;
            if (!TextUtils.isEmpty(k5SetCc) && k5SetCc.contains(",")) {
                String[] value = k5SetCc.split(",");
                pos = Integer.valueOf(value[1]);
                if (pos == 0) {
                    choiceSpinner.setSelection(0);
                } else {
                    choiceSpinner.setSelection(1);
                }
            }
            dialogLayout.addView(choiceSpinner);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     String data = "05,00";
                     switch (choiceSpinner.getSelectedItemPosition()) {
                         case 0:
                             data = "05,00";
                             break;
                         case 1:
                             data = "05,01";
                             break;
                     }
                     sendCommand("K5SETCC", data , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.auditory_function))) { // 听音功能
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            String[] period = new String[2];
            period[0] = getResources().getString(R.string.close);
            period[1] = getResources().getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, period);
            choiceSpinner = new Spinner(this);
            choiceSpinner.setAdapter(adapter);
            // Same pattern with 04,00 or 04,01; when nothing is stored, secondary model 701 starts
            // on open.
            int pos = 0;
            if (!TextUtils.isEmpty(k5SetJt) && k5SetJt.contains(",")) {
                String[] value = k5SetJt.split(",");
                pos = Integer.valueOf(value[1]);
                if (pos == 0) {
                    choiceSpinner.setSelection(0);
                } else {
                    choiceSpinner.setSelection(1);
                }
            } else if (device.getModel2() == 701) {
                choiceSpinner.setSelection(1);
            }
            dialogLayout.addView(choiceSpinner);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     String data = "04,00";
                     switch (choiceSpinner.getSelectedItemPosition()) {
                         case 0:
                             data = "04,00";
                             break;
                         case 1:
                             data = "04,01";
                             break;
                     }
                     sendCommand("K5SETJT", data , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.remote_shutdown))) {
            // Remote shutdown and the following remote boot are separate parameterless commands,
            // K5CONTROLGJ and K5CONTROLKJ.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
                    .setMessage(R.string.Are_you_sure_to_send_the_command)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand("K5CONTROLGJ", "", 1);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.remote_boot))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
                    .setMessage(R.string.Are_you_sure_to_send_the_command)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCommand("K5CONTROLKJ", "", 1);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.vibration_sensitivity))) {
            // Spinner position p stands for level p + 1, so confirm sends 1 to 9.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)

            TextView textView = new TextView(this);
            textView.setText(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
            layout.addView(textView);
            String[] strings = new String[9];
            strings[0] = getString(R.string.level) + "1";
            strings[1] = getString(R.string.level) + "2";
            strings[2] = getString(R.string.level) + "3";
            strings[3] = getString(R.string.level) + "4";
            strings[4] = getString(R.string.level) + "5";
            strings[5] = getString(R.string.level) + "6";
            strings[6] = getString(R.string.level) + "7";
            strings[7] = getString(R.string.level) + "8";
            strings[8] = getString(R.string.level) + "9";
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            // A stored N1ZD of 5 gives post 4 and selects the level-5 entry.
            if(!TextUtils.isEmpty(n1Zd)) {
                int post = Integer.valueOf(n1Zd) - 1;
                if (post <= 9 && post >= 1) {
                    spinner.setSelection(post);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int post = spinner.getSelectedItemPosition() + 1;
                    String period = String.valueOf(post);
                    sendCommand("N1ZD", period , 1);
                }
            });
            builder.create();
            builder.show();
        } else if(commandLabels.get(index).equals(getResources().getString(R.string.sound_alarm_setting))) {
            // Sound-alarm options depend on the model: 83 to 86 and 88 offer close and
            // notify-with-centre-call, other models add notify-only and notify-with-recording.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
            String[] strings;
            if(device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                strings = new String[2];
                strings[0] = getString(R.string.close_sound_alarm); // 关闭声音报警
                strings[1] = getString(R.string.notify_APP_call_center_number); // 通知APP和呼叫中心号码
            } else {
                strings = new String[4];
                strings[0] = getString(R.string.close_sound_alarm); // 关闭声音报警
                strings[1] = getString(R.string.notify_APP); // 通知APP
                strings[2] = getString(R.string.notify_APP_tape); // 通知APP和录音
                strings[3] = getString(R.string.notify_APP_call_center_number); // 通知APP和呼叫中心号码
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            final EditText arity = new EditText(this);
            arity.setInputType(InputType.TYPE_CLASS_NUMBER);
            arity.setHint(R.string.tape_length_hint);
            arity.setVisibility(View.GONE);
            layout.addView(arity);
            // Only the recording option of the four-option list shows the recording-length field.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                        switch (position) {
                            case 0:
                                arity.setVisibility(View.GONE);
                                break;
                            case 1:
                                arity.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        switch (position) {
                            case 0:
                                arity.setVisibility(View.GONE);
                                break;
                            case 1:
                                arity.setVisibility(View.GONE);
                                break;
                            case 2:
                                arity.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                arity.setVisibility(View.GONE);
                                break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // For the two-option models only 03 selects the second entry. For the others 01 and 03
            // map to positions 1 and 3, and a value containing 02, selects recording, e.g. 02,30
            // puts 30 in the length field.
            if(!TextUtils.isEmpty(n1Skbj)) {
                if(device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                    if (n1Skbj.equals("03")) { // 通知APP和呼叫中心号码
                        spinner.setSelection(1);
                    } else {
                        spinner.setSelection(0); // 关闭声音报警
                    }
                } else {
                    if(n1Skbj.equals("01")) {
                        spinner.setSelection(1); // 通知APP
                    } else if(n1Skbj.equals("03")) {
                        spinner.setSelection(3); // 通知APP和呼叫中心号码
                    } else if(n1Skbj.contains("02,")) {
                        spinner.setSelection(2); // 通知APP和录音
                        String args[] = n1Skbj.split(",");
                        arity.setText(args[1]);
                    } else {
                        spinner.setSelection(0);
                    }
                }

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The parameter starts empty, so a position with no case sends an empty
                    // parameter.
                    String period = "" ;
                    if(device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                        switch (spinner.getSelectedItemPosition()) {
                            case 0:
                                period = "00"; // 关闭声音报警
                                break;
                            case 1:
                                period = "03"; // 通知APP和呼叫中心号码
                                break;
                        }
                    } else {
                        switch (spinner.getSelectedItemPosition()) {
                            case 0:
                                period = "00"; // 关闭声音报警
                                break;
                            case 1:
                                period = "01"; // 通知APP
                                break;
                            case 2:
                                // The recording option requires a length and sends 02,length, e.g.
                                // 02,30; an empty length toasts and nothing is sent.
                                String len = arity.getText().toString().trim();
                                if (!TextUtils.isEmpty(len)) {
                                    period = "02," + len;
                                } else {
                                    Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                break;
                            case 3:
                                period = "03"; // 通知APP和呼叫中心号码
                                break;
                        }
                    }

                    sendCommand("N1SKBJ", period, 1);
                }
            });
            builder.create();
            builder.show();
        } else if(commandLabels.get(index).equals(getResources().getString(R.string.monitor_setting))) {
            // Spinner position is the sent value: close sends 0 and open sends 1.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
            String[] strings = new String[2];
            strings[0] = getString(R.string.close);
            strings[1] = getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            // Only a stored value of exactly 1 preselects open; anything else, including the
            // initial empty string, shows close.
            if(n1Jt.equals("1")) {
                spinner.setSelection(1);
            } else {
                spinner.setSelection(0);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String period = String.valueOf(spinner.getSelectedItemPosition());
                    sendCommand("N1JT", period, 1);
                }
            });
            builder.create();
            builder.show();

        } else if(commandLabels.get(index).equals(getResources().getString(R.string.remote_switchgear))) { //远程开关机
            // Same close/open pattern as monitoring, stored as N1YCKGJ and sent under the same
            // name.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
            String[] strings = new String[2];
            strings[0] = getString(R.string.close);
            strings[1] = getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            if(n1Yckgj.equals("1")) {
                spinner.setSelection(1);
            } else {
                spinner.setSelection(0);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String period = String.valueOf(spinner.getSelectedItemPosition());
                    sendCommand("N1YCKGJ", period , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.vibration_alarm_switch))) {
            // Same close/open pattern for the vibration alarm switch under N1ZDBJKG.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
            String[] strings = new String[2];
            strings[0] = getString(R.string.close);
            strings[1] = getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            if(n1ZdBjkg.equals("1")) {
                spinner.setSelection(1);
            } else {
                spinner.setSelection(0);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String period = String.valueOf(spinner.getSelectedItemPosition());
                    sendCommand("N1ZDBJKG", period , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.voice_activated_switch))) { // 声控开关
            // Same close/open pattern for the voice-activated switch under N1SKLY.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
            String[] strings = new String[2];
            strings[0] = getString(R.string.close);
            strings[1] = getString(R.string.open);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            if(n1Skly.equals("1")) {
                spinner.setSelection(1);
            } else {
                spinner.setSelection(0);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String period = String.valueOf(spinner.getSelectedItemPosition());
                    sendCommand("N1SKLY", period , 1);
                }
            });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.Tracking_mode))) { // 追踪模式
            // Tracking mode: close sends 000, open sends the typed number padded to three digits.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL); //设置为垂直排列
            layout.setPadding(50, 20, 50, 0); //设置内边距 (left,top,right,bottom)
            String[] strings = new String[2];
            strings[0] = getString(R.string.close_tracking_mode);
            strings[1] = getString(R.string.open_tracking_mode);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strings);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            layout.addView(spinner);
            final EditText trackModuleScreen = new EditText(this);
            trackModuleScreen.setInputType(InputType.TYPE_CLASS_NUMBER);
            trackModuleScreen.setHint(R.string.tracking_mode_hint);
            trackModuleScreen.setVisibility(View.GONE);
            layout.addView(trackModuleScreen);
            // The number field appears only while the open option is selected.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            trackModuleScreen.setVisibility(View.GONE);
                            break;
                        case 1:
                            trackModuleScreen.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index))
                    .setView(layout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String period = "000";
                            switch (spinner.getSelectedItemPosition()) {
                                case 0:
                                    period = "000";
                                    break;
                                case 1:
                                    // DecimalFormat with pattern 000 pads to at least three
                                    // digits, e.g. 5 becomes 005 and 1234 stays 1234.
                                    DecimalFormat df = new DecimalFormat("000");
                                    period = df.format(Integer.valueOf(trackModuleScreen.getText().toString().trim()));
                                    break;
                            }
                            sendCommand("N1ZZMS", period , 1);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.click_monitoring))) { // 点名监听
            // Roll-call monitoring is prefilled with the fetched centre number and sent under
            // CENTER.
            dialogLayout = new LinearLayout(this);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(50, 20, 50, 0);
            inputField = new EditText(this);
            inputField.setHint(R.string.phone_num);
            inputField.setFocusable(true);
            inputField.setInputType(InputType.TYPE_CLASS_PHONE);
            inputField.setText(centerNumber);
            dialogLayout.addView(inputField);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(commandLabels.get(index)).setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is sent untrimmed and unchecked, empty included.
                            String phone = inputField.getText().toString();
                            sendCommand("CENTER", phone, 1);
                        }
                    });
            builder.create();
            builder.show();
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.changePassword))) { //修改密码
            // These labels open another screen instead of sending a command.
            Intent intent = new Intent();
            intent.setClass(CommandN2.this, ChangePwd.class);
            startActivity(intent);
        } else if(commandLabels.get(index).equals(getResources().getString(R.string.deviceInfo))){
            Intent intent = new Intent();
            intent.setClass(CommandN2.this, DeviceInfo.class);
            startActivity(intent);
        } else if (commandLabels.get(index).equals(getResources().getString(R.string.audio))) { //音频
            Intent intent = new Intent();
            intent.setClass(CommandN2.this, Audio.class);
            startActivity(intent);
        }
    }

    /**
     * Records the command type and posts SendCommandByAPP with the device id, the command type and
     * the parameter. Every caller passes post code 1, so accepted sends move on to the delivery
     * polling in onResponse. SN and Model are sent as an empty string and 0 whatever the device.
     */
    private void sendCommand(String commandType, String pram, int post) {
        this.commandType = commandType;
        // A new request is built for every send; its third argument is the post code that
        // onResponse later branches on.
        HttpRequest request = new HttpRequest(this, "http://service.example:8080/openapiv3.asmx", post, true, "SendCommandByAPP");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("SN", "");
        data.put("DeviceID", deviceId);
        data.put("CommandType", commandType);
        data.put("Model", 0);
        data.put("Paramter", pram);
        request.setResponseListener(this);
        request.execute(data);
    }

    /**
     * Row count and text come straight from commandLabels, so a change to that list after onCreate
     * needs notifyDataSetChanged on this adapter before the rows show it.
     */
    private class CommandAdapter extends BaseAdapter {
        private Context context;
        public CommandAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return commandLabels.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; listeners read the label from commandLabels
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new command_item row and fills its text and, when the label is
            // mapped, its icon; the holder only groups the two views while they are filled.
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.command_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.name.setText(commandLabels.get(position));
            // Unmapped labels keep the layout's default image rather than an empty one.
            if (iconByLabel.containsKey(commandLabels.get(position))) {
            	viewHolder.icon.setImageResource(iconByLabel.get(commandLabels.get(position)));
            }
            return convertView;
        }
    }

	/**
	 * Groups one row's icon and name views while getView fills them.
	 */
	class ViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * Dismisses any progress dialog still showing before creating a new one, so a second send
     * replaces the waiting dialog rather than stacking another. It is cancelable, which only
     * closes the dialog; polling carries on until onResponse reaches a final outcome.
     */
    private Handler showProgressHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
                progressDialog = new ProgressDialog(CommandN2.this);
                progressDialog.setMessage(CommandN2.this.getResources().getString(R.string.commandsendwaitresponse));
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the waiting dialog on every final poll outcome and clears the field so the next send
     * starts from null.
     */
    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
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
     * 功能 异步查询指令是否发送成功
     */
    private Handler queryHandler = new Handler() {
        // Posted from onResponse and from the Timer's background thread; the Handler belongs to
        // the main thread, so every GetResponse request is started there. The request uses post
        // code 2, the current commandId and a fixed time-zone name.
        @Override
        public void handleMessage(final Message msg) {
            try {
                super.handleMessage(msg);
                HttpRequest request = new HttpRequest(CommandN2.this, "http://service.example:8080/openapiv3.asmx", 2, false,
                        "GetResponse");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("CommandID", commandId);
                data.put("TimeZones", "China Standard Time");
                request.setResponseListener(CommandN2.this);
                request.execute(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 请求设备设置信息
     */
    private void requestDeviceSetInfo() {
        // Settings fetch with post code 0. It runs from onCreate for certain models and again
        // after a command is confirmed delivered, so later dialogs prefill with the new values.
        HttpRequest request = new HttpRequest(this, "http://service.example:8080/openapiv3.asmx", 0, true, "GetDeviceSetInfo");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("DeviceID", deviceId);
        request.setResponseListener(CommandN2.this);
        request.execute(data);
    }

    /**
     * Branches on the post code each request was built with: 0 stores fetched settings, 1 handles
     * a send and starts polling, 10 reports a send without polling, and 2 handles one delivery
     * poll.
     */
    @Override
    public void onResponse(String method, int post, String result) {
        if (post == 0) {
            try {
            	// GetDeviceSetInfo
                JSONObject json = new JSONObject(result);
                // State 0 marks a usable reply. Each key is copied only when present, so a missing
                // key keeps the earlier value instead of clearing it.
                if(json.getInt("state") == 0) {
                	if (json.has("BSJUPLOAD")) {
                		timedUploadSetting = json.getString("BSJUPLOAD");
                	}
                	if (json.has("center")) {
                		centerNumber = json.getString("center");
                	}
                	if (json.has("timer")) {
                		timerValue = json.getString("timer");
                	}
                	if (json.has("K5WORK")) {
                		k5WorkSetting = json.getString("K5WORK");
                	}
                	if (json.has("K5SET")) {
                		k5Set = json.getString("K5SET");
                	}
                	if (json.has("K5SETAMR")) {
                		k5SetAmr = json.getString("K5SETAMR");
                	}
                	if (json.has("K5SETCC")) {
                		k5SetCc = json.getString("K5SETCC");
                	}
                	if (json.has("K5SETJT")) {
                		k5SetJt = json.getString("K5SETJT");
                	}
                	if(json.has("N1MODE")){
                		n1Mode = json.getString("N1MODE");
                	}
                    if(json.has("N1ZD")){
                        n1Zd = json.getString("N1ZD");
                    }
                    if(json.has("N1SKBJ")){
                        n1Skbj = json.getString("N1SKBJ");
                    }
                    if(json.has("N1JT")){
                    	n1Jt = json.getString("N1JT");
                    }
                    if(json.has("N1YCKGJ")){
                    	n1Yckgj = json.getString("N1YCKGJ");
                    }
                    if(json.has("N1ZDBJKG")){
                    	n1ZdBjkg = json.getString("N1ZDBJKG");
                    }
                    if(json.has("N1SKLY")){
                    	n1Skly = json.getString("N1SKLY");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (post == 1) { // 发送指令
            // Negative replies are error codes, each with its own message; any other reply is
            // taken as the new command id.
            if(result.equals("-1")) { // 设备不存在
                Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
            } else if(result.equals("-2")) { // 设备不在线
                Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
            } else if(result.equals("-3")) { // 指令发送失败
                Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
            } else if(result.equals("-4")) { // 指令无效
                Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
            } else if(result.equals("-5")) { // 指令已保存
                Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
            } else if(result.equals("-9")) { //关机状态下不可发送指令
                Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
            } else {
                // Shows the waiting dialog, stops any earlier poll timer, resets the attempt count
                // and polls once right away.
                showProgressHandler.sendEmptyMessage(0);
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                sendAttempts = 1;
                // A reply that is not an integer would throw here, before the first poll is
                // posted.
                commandId = Integer.parseInt(result);
                queryHandler.sendEmptyMessage(0);
            }
        } else if (post == 10) { // 发送指令
            // Same error table as code 1, but any other reply is reported as sent straight away,
            // without polling.
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
            } else if(result.equals("-2")) {
                Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
            } else if(result.equals("-3")) {
                Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
            } else if(result.equals("-4")) { // 指令无效
                Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
            } else if(result.equals("-5")) { // 指令已保存
                Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
            } else if(result.equals("-9")) { //关机状态下不可发送指令
                Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
            }
        } else if (post == 2) { // 查询指令发送状态
            try {
                JSONObject json = new JSONObject(result);
                int state = json.getInt("state");
                if(state == 0){
                    int iState = json.getInt("isResponse"); // 指令发送状态
                    // isResponse 0 means not delivered yet. Polls are capped at three: the first
                    // runs at once and two more follow 5 seconds apart, so attempts go 1, 2, 3,
                    // and when the third poll still reports 0 the check 3 < 3 fails and the
                    // timeout message shows.
                    if (iState == 0) {
                        if (sendAttempts < 3) { // 未执行送达操作
                            sendAttempts++;
                            // A new Timer is created for each retry after cancelling the old one,
                            // since a cancelled java.util.Timer rejects further scheduling.
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The task runs on the Timer's own thread, so it only posts to
                                    // queryHandler rather than starting the request there.
                                    queryHandler.sendEmptyMessage(0);
                                }
                            }, 5 * 1000);
                        } else { // 多次查询仍未送达
                            Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            hideProgressHandler.sendEmptyMessage(0);
                        }
                    } else { // 执行送达操作
                        // Delivered: stop polling, close the waiting dialog and refetch settings
                        // so the cached prefills match what the device now holds.
                        Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        hideProgressHandler.sendEmptyMessage(0);

                        requestDeviceSetInfo(); // 发送指令重新请求设备设置信息
                    }
                } else if(state == 2002) {
                    // State 2002 ends polling with the no-result message; every other state ends
                    // it with the data-error message.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(CommandN2.this, R.string.no_result, Toast.LENGTH_LONG).show();
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(CommandN2.this, R.string.getdataerror, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. At
     * density 2.0, 40dp gives 80.5 and then 80; at density 1.5, 30dp gives 45.5 and then 45.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and cancels the poll timer, so no
        // delayed poll is scheduled after the screen is gone.
        unregisterUnreadReceiver();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reapplies the theme and recounts unread messages, since either may have changed while
     * another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyTitleTheme();
        refreshUnreadBadge();
    }

    /**
     * Reads the unread count for the selected user: more than 99 shows 99+, 1 to 99 shows the
     * number, e.g. 7, and 0 or less hides the badge.
     */
    private void refreshUnreadBadge() {
        if (Settings.getInstance().getLoginModeInt("UnReadMsg",
                Settings.getInstance().getInt("SelectUserID")) > 0) {
            if (Settings.getInstance().getLoginModeInt("UnReadMsg",
                    Settings.getInstance().getInt("SelectUserID")) > 99) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText(String.valueOf(Settings.getInstance().getLoginModeInt(
                        "UnReadMsg", Settings.getInstance().getInt("SelectUserID"))));
            }
            unreadBadge.setVisibility(View.VISIBLE);
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for the app's unread-message broadcast; the priority only affects ordering among
     * receivers of an ordered broadcast.
     */
    private void registerUnreadReceiver() {
        IntentFilter filter = new IntentFilter("OCWL.BrodcastForUnreadMsg");
        filter.setPriority(5);
        registerReceiver(unreadReceiver, filter);
    }

    /**
     * Any exception, for example when the receiver is not registered, is ignored so onDestroy
     * always continues to the timer cleanup.
     */
    private void unregisterUnreadReceiver() {
        try {
            unregisterReceiver(unreadReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Each unread-message broadcast triggers a fresh badge count from the stored settings; the
     * intent contents are not read.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadBadge();
        }
    };
}
