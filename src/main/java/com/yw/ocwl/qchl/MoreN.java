/*
 * Shows a command menu for one tracking device, with entries chosen by the device model and the
 * login mode, and sends each chosen setting to the server as a device command. onCreate loads the
 * device from DeviceDao, builds the menu, and starts two requests: GetDeviceSetInfo fills the
 * cached setting strings that preselect each dialog, and GetDeviceInfo refreshes the stored device
 * record. A dialog's confirm button calls sendCommand. Its reply carries a command id, which the
 * activity polls through GetResponse, driven by sendCommandHandler and a Timer, under a progress
 * dialog. Polling stops when the device answers, an error state comes back, or three polls have
 * gone unanswered. Every reply that uses this activity as listener arrives in onResponse and is
 * routed by the request type number 0 to 3 given when the request was built.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.Settings;
import com.yw.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreN extends BaseActivity implements OnClickListener, HttpRequest.ResponseListener {
    /**
     * Holds this activity, so anonymous listeners and inner classes can pass it as the Context for
     * intents, adapters and HTTP requests.
     */
    private Activity activity;
    private ListView listView;
    private CommandAdapter adapter;
    /**
     * Rows of the menu in display order. A row's index here equals its ListView position, because
     * the adapter's count is this list's size and getView reads it by position. It is filled once,
     * by buildMenuItems.
     */
    private List<CommandItem> items = new ArrayList<>();
    /**
     * Loaded from the local database in onCreate and read by most dialogs for the model number and
     * stored fields. It must be non-null before buildMenuItems runs, because every branch there
     * calls getModel. The GetDeviceInfo reply later overwrites its fields in place.
     */
    private DeviceSetting device;
    private DeviceDao deviceDatabase = new DeviceDao();
    /**
     * Id sent with every request on this screen. It comes from the "DeviceID" intent extra; -1
     * means the extra was missing, and the id stored under "SelectDeviceID" in Settings is used
     * instead.
     */
    private int deviceId;

    // -----------------------------------------------------------------------------------
    // 子对象定义
    // -----------------------------------------------------------------------------------

    private class CommandAdapter extends BaseAdapter {
        /**
         * Used only to get a LayoutInflater for the rows.
         */
        private Context context;

        public CommandAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count follows items, so items must be filled before notifyDataSetChanged is
            // called.
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not a CommandItem. Callers on this screen read items
            // directly by position.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Inflates a new command_item row on every call and fills its icon and label from items at
         * the same position. The ViewHolder only holds the two views while they are being filled.
         */
        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            ViewHolder viewHolder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.command_item, arg2, false);
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv);
            viewHolder.icon.setImageResource(items.get(position).iconRes);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.name.setText(items.get(position).label);
            return view;
        }

    }

    /**
     * What a menu row does when tapped. The list's item click listener calls execute on the main
     * thread.
     */
    interface ActionCallback {
        public void execute();
    }

    /**
     * @ClassName: ViewHolder
     */
    class ViewHolder {
        /**
         * The two views of one inflated row, set by getView.
         */
        ImageView icon;
        TextView name;
    }

    /**
     * One menu row: a drawable resource for the icon, the already-localized label text, and the
     * action to run. A row whose action is null can be shown, but tapping it does nothing.
     */
    class CommandItem {
        int iconRes;
        String label;
        ActionCallback action;
    }

    /**
     * Used as the what code of every Handler message here. The handlers never read msg.what, so
     * the value only needs to be passed along.
     */
    final int stateIdle = 0;
    /**
     * Counts the GetResponse polls sent for the current command. It is reset to 0 when a new
     * command id arrives and incremented by sendCommandHandler after each poll. onResponse stops
     * polling once it reaches 3.
     */
    private int retryCount;
    /**
     * Command id parsed from the SendCommandByAPP reply. sendCommandHandler sends it with each
     * GetResponse poll.
     */
    private int commandId;
    /**
     * Schedules the next poll 5 seconds after an unanswered GetResponse reply. A new Timer is made
     * for each wait and the old one is cancelled first. It is also cancelled when polling ends and
     * in onDestroy.
     */
    Timer timer;
    /**
     * Parses and formats the 24-hour HH:mm text of the boot time field in the work mode dialog,
     * for example 7:05 pm as "19:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HHmm");
    private final int modeOff   = 0;
    private final int modeOn    = 1;
    private final int modeTimer = 2;
    private final int modeAuto  = 3;
    /**
     * These cached setting strings are empty until a GetDeviceSetInfo reply with state 0 fills
     * them from its keys: N1MODE, N1SKBJ, N1JT, N1YCKGJ, center, LEVEL, MS and timer, in field
     * order. A dialog opened before that reply arrives shows its default selection.
     */
    String              workModeSetting        = "";
    String              soundAlarmSetting      = "";
    String              monitorSetting         = "";
    String              remoteSwitchSetting    = "";
    String              masterPhone            = "";
    String              vibrationLevel         = "";
    String              workModeValue          = "";
    String              uploadInterval         = "";
    
    
    
    /**
     * Holds at most one progress dialog. showProgressHandler creates it and dismissProgressHandler
     * clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Type string of the last command passed to sendCommand.
     */
    String commandType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_n);
        // Registers this activity with the App singleton.
        App.getInstance().addActivity(this);

        // -1 is the marker for a missing extra and is tested on the next line.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }

        this.activity = this;

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv);

        // Reads the stored record for deviceId. The menu is built from the model stored here,
        // before any network reply arrives.
        device = deviceDatabase.getDevice(deviceId);

        // The adapter must be attached before buildMenuItems, which ends by calling
        // notifyDataSetChanged on it.
        adapter = new CommandAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // pos indexes items directly, because the adapter reports items.size() rows in the
                // same order.
                if (items.get(pos).action != null) {
                    items.get(pos).action.execute();
                }
            }
        });
        // Both requests are started after the menu exists. Their replies update only the cached
        // setting strings and the stored device; the menu is not rebuilt from them.
        buildMenuItems();
        requestDeviceSetInfo();
        requestDeviceInfo();
    }

    /**
     * Called from onResume, so a theme chosen on another screen is applied to the title bar when
     * the user returns here.
     */
    private void refreshTheme() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
    }

    /**
     * Chooses the rows from the stored model number and appends them to items. Models 165 and 168
     * get their own set; every other model goes through the else branch; the other_functions row
     * is added last in every case. For model 87 with LoginMode 2 the rows are: oil on, oil off,
     * long audio, alarm_sun_set SOS phone, vibration alarm, monitor setting, other functions.
     * Remote switch and sound alarm rows are skipped for that model.
     */
    private void buildMenuItems() {
        // Models 165 and 168 use the LEVEL, MS and TIMER commands through their own dialogs
        // instead of the N1 command dialogs of the else branch.
        if (device.getModel() == 165 || device.getModel() == 168) {
            CommandItem item = new CommandItem();
            item.iconRes = R.drawable.ic_alarm_shock;
            item.label = getString(R.string.vibration_alarm);
            item.action = new ActionCallback() {
                @Override
                public void execute() {
                    showVibrationDialog();
                }
            };
            items.add(item);
            
            item = new CommandItem();
            item.iconRes = R.drawable.ic_working_mode;
            item.label = getString(R.string.work_model);
            item.action = new ActionCallback() {
                @Override
                public void execute() {
                    showPowerModeDialog();
                }
            };
            items.add(item);
            
            item = new CommandItem();
            item.iconRes = R.drawable.ic_upload;
            item.label = getString(R.string.upload_interval);
            item.action = new ActionCallback() {
                @Override
                public void execute() {
                    showUploadIntervalDialog();
                }
            };
            items.add(item);
            
            // Only model 165 gets click monitoring and long audio. Model 168 goes straight on to
            // the geofence and device info rows.
            if(device.getModel() == 165) {
                item = new CommandItem();
                item.iconRes = R.drawable.ic_sim;
                item.label = getString(R.string.click_monitoring);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showClickMonitoringDialog();
                    }
                };
                items.add(item);
                
                item = new CommandItem();
                item.iconRes = R.drawable.yyjh_icon;
                item.label = getString(R.string.long_audio);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        Intent intent1 = new Intent(activity, Audio.class);
                        intent1.putExtra("DeviceID", deviceId);
                        MoreN.this.startActivity(intent1);
                        MoreN.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                };
                items.add(item);
            }
            
            item = new CommandItem();
            item.iconRes = R.drawable.ic_fence;
            item.label = getString(R.string.Geofence);
            item.action = new ActionCallback() {
                @Override
                public void execute() {
                    Intent intent1 = new Intent(activity, Fence.class);
                    intent1.putExtra("DeviceID", deviceId);
                    MoreN.this.startActivity(intent1);
                    MoreN.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            items.add(item);
            
            item = new CommandItem();
            item.iconRes = R.drawable.ic_device_msg;
            item.label = getString(R.string.single_devicInfo);
            item.action = new ActionCallback() {
                @Override
                public void execute() {
                    Intent intent1 = new Intent(activity, DeviceInfo.class);
                    intent1.putExtra("DeviceID", deviceId);
                    MoreN.this.startActivity(intent1);
                    MoreN.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            items.add(item);
        } else {
            // Models 87 and 82 get oil on and oil off rows instead of the work mode row.
            if (device.getModel() != 87 && device.getModel() != 82) {
                CommandItem item = new CommandItem();
                item.iconRes = R.drawable.ic_working_mode;
                item.label = getString(R.string.work_model);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showWorkModeDialog();
                    }
                };
                items.add(item);
            } else {
                CommandItem item = new CommandItem();
                item.iconRes = R.drawable.ic_on_oil;
                item.label = getString(R.string.oilon);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        // Asks for confirmation, then sends the fixed command string with an empty
                        // parameter.
                        confirmCommand(R.string.oilon, "N1HFY");
                    }
                };
                items.add(item);

                item = new CommandItem();
                item.iconRes = R.drawable.ic_off_oil;
                item.label = getString(R.string.oiloff);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        confirmCommand(R.string.oiloff, "N1DY");
                    }
                };
                items.add(item);
            }
            
            // Long audio appears only in LoginMode 2, and never for model 82.
            if(Settings.getInstance().getInt("LoginMode") == 2 && device.getModel() != 82) {
                CommandItem item = new CommandItem();
                item.iconRes = R.drawable.yyjh_icon;
                item.label = getString(R.string.long_audio);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        Intent intent1 = new Intent(activity, Audio.class);
                        intent1.putExtra("DeviceID", deviceId);
                        MoreN.this.startActivity(intent1);
                        MoreN.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                };
                items.add(item);
            }
            
            // Sound alarm setting is left out for models 87, 82 and 89.
            if(device.getModel() != 87 && device.getModel() != 82 && device.getModel() != 89) {
                CommandItem item = new CommandItem();
                item.iconRes = R.drawable.ic_tance;
                item.label = getString(R.string.sound_alarm_setting);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showSoundAlarmDialog();
                    }
                };
                items.add(item);
            }

            // Models 84, 86 and 88 edit the SOS phone under the voice_alarm_sun_set title. Models
            // 87 and 82, below, edit it under alarm_sun_set. Both rows open the same dialog, which
            // differs only in its title.
            if(device.getModel() == 84 || device.getModel() == 86 || device.getModel() == 88) {
                CommandItem item = new CommandItem();
                item.iconRes = R.drawable.ic_sim;
                item.label = getString(R.string.voice_alarm_sun_set);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showSosPhoneDialog(R.string.voice_alarm_sun_set);
                    }
                };
                items.add(item);
            }
            
            if(device.getModel() == 87 || device.getModel() == 82) {
                CommandItem item = new CommandItem();
                item.iconRes = R.drawable.ic_sim;
                item.label = getString(R.string.alarm_sun_set);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showSosPhoneDialog(R.string.alarm_sun_set);
                    }
                };
                items.add(item);
            }

            // Outside models 165 and 168, the vibration alarm is set on the CommandN2 screen,
            // opened with type "alarm_shock", rather than in a dialog here.
            CommandItem item = new CommandItem();
            item.iconRes = R.drawable.ic_alarm_shock;
            item.label = getString(R.string.vibration_alarm);
            item.action = new ActionCallback() {
                @Override
                public void execute() {
                    Intent intent1 = new Intent(activity, CommandN2.class);
                    intent1.putExtra("DeviceID", deviceId);
                    intent1.putExtra("type", "alarm_shock");
                    MoreN.this.startActivity(intent1);
                    MoreN.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            items.add(item);
            
            // Monitor setting is left out for models 89 and 82.
            if(device.getModel() != 89 && device.getModel() != 82) {
                item = new CommandItem();
                item.iconRes = R.drawable.ic_monitor;
                item.label = getString(R.string.monitor_setting);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showMonitorDialog();
                    }
                };
                items.add(item);
            }

            // Remote switch is left out for models 87 and 82.
            if(device.getModel() != 87 && device.getModel() != 82) {
                item = new CommandItem();
                item.iconRes = R.drawable.ic_shutdown;
                item.label = getString(R.string.remote_switchgear);
                item.action = new ActionCallback() {
                    @Override
                    public void execute() {
                        showRemoteSwitchDialog();
                    }
                };
                items.add(item);
            }
        }

        // Added after both branches, so it is the last row for every model.
        CommandItem item = new CommandItem();
        item.iconRes = R.drawable.ic_command;
        item.label = getString(R.string.other_functions);
        item.action = new ActionCallback() {
            @Override
            public void execute() {
                Intent intent1 = new Intent(activity, OtherFunctions.class);
                intent1.putExtra("DeviceID", deviceId);
                MoreN.this.startActivity(intent1);
                MoreN.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        };
        items.add(item);

        // Needed because rows were added after the adapter was attached in onCreate.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Edits the number used by the CENTER command, prefilled with the cached "center" value.
     * Whatever text is entered, including an empty string, is sent without checks.
     */
    private void showClickMonitoringDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        TextView tv1 = new TextView(this);
        tv1.setText(R.string.enter_the_master_number);
        tv1.setTextColor(Color.GRAY);
        inputLayout.addView(tv1);
        
        final EditText input = new EditText(this);
        input.setHint(R.string.phone_num);
        input.setFocusable(true);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText(masterPhone);
        inputLayout.addView(input);

        AlertDialog.Builder altDlg = new AlertDialog.Builder(this);
        altDlg.setTitle(R.string.click_monitoring).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String phoneStr = input.getText().toString();
                sendCommand("CENTER",phoneStr);
            }
        });
        altDlg.create();
        altDlg.show();
    }
    
    /**
     * Two-choice dialog for the LEVEL command. The spinner position is sent as the parameter:
     * close is "0", open is "1".
     */
    private void showVibrationDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        String[] items = new String[]{
                getResources().getString(R.string.close),
                getResources().getString(R.string.open)
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        final Spinner vibrationSpinner = new Spinner(this);
        vibrationSpinner.setAdapter(arrayAdapter);
        // Only a cached "0" selects close. Any other value, including the empty string before
        // settings arrive, preselects open.
        if(vibrationLevel.equals("0")) {
            vibrationSpinner.setSelection(0);
        } else {
            vibrationSpinner.setSelection(1);
        }
        inputLayout.addView(vibrationSpinner);

        AlertDialog.Builder altDlg = new AlertDialog.Builder(this);
        altDlg.setTitle(R.string.vibration_alarm).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The cache is updated before the command is sent. The dialog therefore reopens
                // with this choice even if the command fails, until the next GetDeviceSetInfo
                // reply overwrites it.
                vibrationLevel = String.valueOf(vibrationSpinner.getSelectedItemPosition());
                sendCommand("LEVEL",vibrationLevel);
            }
        });
        altDlg.create();
        altDlg.show();
    }
    
    /**
     * Dialog for the MS command with three modes. The third mode adds an hour spinner whose choice
     * becomes part of the value sent.
     */
    private void showPowerModeDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        String[] items = new String[]{
                getString(R.string.vehicle_consume_power_static_power_saving_mode),
                getString(R.string.real_time_online_mode),
                getString(R.string.fixed_time_positioning_mode)
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        final Spinner powerSpinner = new Spinner(this);
        powerSpinner.setAdapter(arrayAdapter);
        inputLayout.addView(powerSpinner);
        
        String[] hour = new String[]{
                "1" + getString(R.string.hour),
                "2" + getString(R.string.hour),
                "6" + getString(R.string.hour),
                "12" + getString(R.string.hour),
                "24" + getString(R.string.hour)
        };
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hour);
        final Spinner hourSpinner = new Spinner(this);
        hourSpinner.setAdapter(arrayAdapter2);
        inputLayout.addView(hourSpinner);
        
        // The hour spinner matters only for the third mode, so it is shown only at position 2. The
        // listener also fires once for the initial selection, which sets the starting visibility.
        powerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (arg2) {
                    case 0:
                        hourSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        hourSpinner.setVisibility(View.GONE);
                        break;
                    case 2:
                        hourSpinner.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        
        // Maps the cached MS value to spinner positions. "00" selects position 0 and "01" position
        // 1. Anything else, including an empty cache, selects the third mode, and "10", "20",
        // "60", "120" or "240" then picks hour positions 0 to 4. For example, "60" selects the
        // third mode with hour position 2; an unknown value leaves the hour spinner at position 0.
        if(workModeValue.equals("00")) {
            powerSpinner.setSelection(0);
        } else if(workModeValue.equals("01")) {
            powerSpinner.setSelection(1);
        } else {
            powerSpinner.setSelection(2);
            if(workModeValue.equals("10")) {
                hourSpinner.setSelection(0);
            } else if (workModeValue.equals("20")) {
                hourSpinner.setSelection(1);
            } else if (workModeValue.equals("60")) {
                hourSpinner.setSelection(2);
            } else if (workModeValue.equals("120")) {
                hourSpinner.setSelection(3);
            } else if (workModeValue.equals("240")) {
                hourSpinner.setSelection(4);
            }
        }

        AlertDialog.Builder altDlg = new AlertDialog.Builder(this);
        altDlg.setTitle(R.string.work_model).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reverse of the preselection mapping. For example, mode position 2 with hour
                // position 3 gives "120". The result is stored in workModeValue before sending.
                switch (powerSpinner.getSelectedItemPosition()) {
                    case 0:
                        workModeValue = "00";
                        break;
                    case 1:
                        workModeValue = "01";
                        break;
                    case 2:
                        if(hourSpinner.getSelectedItemPosition() == 0) {
                            workModeValue = "10";
                        } else if(hourSpinner.getSelectedItemPosition() == 1) {
                            workModeValue = "20";
                        } else if(hourSpinner.getSelectedItemPosition() == 2) {
                            workModeValue = "60";
                        } else if(hourSpinner.getSelectedItemPosition() == 3) {
                            workModeValue = "120";
                        } else if(hourSpinner.getSelectedItemPosition() == 4) {
                            workModeValue = "240";
                        }
                        break;
                }
                // Sent even if nothing changed. A spinner position outside the listed cases leaves
                // the previous workModeValue in place.
                sendCommand("MS",workModeValue);
            }
        });
        altDlg.create();
        altDlg.show();
    }
    
    /**
     * Edits the TIMER value, prefilled with the cached "timer" setting. The text is checked for
     * the range 10 to 3600 before it is sent.
     */
    void showUploadIntervalDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        final EditText intervalInput = new EditText(this);
        intervalInput.setHint(R.string.upload_place);
        intervalInput.setFocusable(true);
        intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalInput.setText(uploadInterval);
        inputLayout.addView(intervalInput);

        AlertDialog.Builder altDlg = new AlertDialog.Builder(this);
        altDlg.setTitle(R.string.upload_interval).setView(inputLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                uploadInterval = intervalInput.getText().toString();
                int time;
                // Integer.valueOf also throws NumberFormatException for values past the int range,
                // so an overlong number is treated like empty input.
                try {
                    time = Integer.valueOf(uploadInterval);
                } catch (NumberFormatException e) {
                    // empty or non-numeric input is treated as out of range
                    time = 0;
                }
                // Both ends are allowed. For example, "10" and "3600" pass, while "9", "3601" and
                // "" (which became 0) show the toast and send nothing; the dialog closes either
                // way.
                if(time < 10 || time > 3600) {
                    MessageToast.makeText(R.string.entered_correctly_please).show();
                    return;
                }

                // The raw text is sent, not the parsed number, so "0060" passes the check as 60
                // and is sent as "0060".
                sendCommand("TIMER",uploadInterval);
            }
        });
        altDlg.create();
        altDlg.show();
    }

    /**
     * Builds the N1MODE dialog. A mode spinner decides which input is visible and how the
     * parameter string is built on confirm: "4,<minutes>" for online mode on models 88 and 89,
     * "2,0" for position 0 on other models, "1,<minutes>" for the static mode, and "2,<interval>"
     * for fixed-time mode.
     */
    void showWorkModeDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        // Models 88 and 89 label position 0 as real-time online mode, with a minutes field. Other
        // models label it view_mode_at_any_time, with no input. Positions 1 and 2 are the same for
        // all models.
        String[] modes = null;
        if (device.getModel() == 88 || device.getModel() == 89) {
            modes = new String[]{
            		getString(R.string.real_time_online_mode),
            		getString(R.string.vehicle_consume_power_static_power_saving_mode),
    				getString(R.string.fixed_time_positioning_mode),
            };
        }
        else {
        	modes = new String[]{
            		getString(R.string.view_mode_at_any_time),
    				getString(R.string.vehicle_consume_power_static_power_saving_mode),
    				getString(R.string.fixed_time_positioning_mode),
            };
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        final Spinner modeSpinner = new Spinner(this);
        modeSpinner.setAdapter(arrayAdapter);
        inputLayout.addView(modeSpinner);

        
        // Minutes for the online mode. It is shown only for models 88 and 89 at position 0.
        final EditText onlineInput = new EditText(this);
        onlineInput.setHint(R.string.real_time_online_mode_hint);
        onlineInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputLayout.addView(onlineInput);
        
        // Minutes for the static power saving mode, shown at position 1.
        final EditText staticInput = new EditText(this);
        staticInput.setHint(R.string.vehicle_consume_power_static_power_saving_mode_hint);
        staticInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputLayout.addView(staticInput);

        // The eight labels map by position to the values "10", "20", "30", "60", "180", "360",
        // "720" and "1440", both in the confirm handler and in the preselection below.
        String[] intervals = new String[]{
                getString(R.string.second_600),
                getString(R.string.second_1200),
                getString(R.string.second_1800),
                getString(R.string.second_3600),
                getString(R.string.second_10800),
                getString(R.string.second_21600),
                getString(R.string.second_43200),
                getString(R.string.second_86400),
        };
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervals);
        final Spinner intervalSpinner = new Spinner(this);
        intervalSpinner.setAdapter(arrayAdapter2);
        intervalSpinner.setVisibility(View.GONE);
        inputLayout.addView(intervalSpinner);

        // Cannot be typed into: it has no key listener and is not focusable. Tapping it opens a
        // 24-hour TimePickerDialog, and the picked time is written back as HH:mm.
        final EditText bootTimeInput = new EditText(this);
        bootTimeInput.setHint(R.string.timing_boot_mode_hint1);
        bootTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        bootTimeInput.setKeyListener(null);
        bootTimeInput.setFocusable(false);
        bootTimeInput.setFocusableInTouchMode(false);
        bootTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int h = 0;
                int m = 0;
                String str = bootTimeInput.getText().toString().trim();
                // Seeds the picker from the current text. Text without a colon, or text that fails
                // to parse, leaves the picker at 00:00, and the parse failure is only printed.
                if (!TextUtils.isEmpty(str) && str.contains(":")) {
                    try {
                        Calendar c = Calendar.getInstance();
                        java.util.Date date = timeFormat.parse(str);
                        c.setTime(date);
                        h = c.get(Calendar.HOUR_OF_DAY);
                        m = c.get(Calendar.MINUTE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The last argument selects the 24-hour picker view. The chosen hour and minute
                // are put into today's Calendar only so that timeFormat can format them.
                new TimePickerDialog(MoreN.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int m) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, m);
                        String timeStr = timeFormat.format(c.getTime());
                        bootTimeInput.setText(timeStr);
                    }
                }, h, m, true).show();
            }
        });
        inputLayout.addView(bootTimeInput);

        final EditText bootTimeInput2 = new EditText(this);
        bootTimeInput2.setHint(R.string.timing_boot_mode_hint2);
        bootTimeInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        bootTimeInput2.setVisibility(View.GONE);
        inputLayout.addView(bootTimeInput2);

        // Sets which inputs are visible for each mode position. Position 0 shows the minutes field
        // only for models 88 and 89. The listener also runs once for the initial selection.
        modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (arg2) {
                    case 0:
                    	if (device.getModel() == 88 || device.getModel() == 89) {
	                        onlineInput.setVisibility(View.VISIBLE);
	                        staticInput.setVisibility(View.GONE);
	                        intervalSpinner.setVisibility(View.GONE);
	                        bootTimeInput.setVisibility(View.GONE);
	                        bootTimeInput2.setVisibility(View.GONE);
                    	}
                    	else {
                    		onlineInput.setVisibility(View.GONE);
	                        staticInput.setVisibility(View.GONE);
	                        intervalSpinner.setVisibility(View.GONE);
	                        bootTimeInput.setVisibility(View.GONE);
	                        bootTimeInput2.setVisibility(View.GONE);
                    	}
                        break;
                    case 1:
                        onlineInput.setVisibility(View.GONE);
                        staticInput.setVisibility(View.VISIBLE);
                        intervalSpinner.setVisibility(View.GONE);
                        bootTimeInput.setVisibility(View.GONE);
                        bootTimeInput2.setVisibility(View.GONE);
                        break;
                    case 2:
                        onlineInput.setVisibility(View.GONE);
                        staticInput.setVisibility(View.GONE);
                        intervalSpinner.setVisibility(View.VISIBLE);
                        bootTimeInput.setVisibility(View.GONE);
                        bootTimeInput2.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Preselects from the cached N1MODE value. "2,0" means position 0. Otherwise the text is
        // split at its first comma: "1,30" selects position 1 with 30 in the static field, "2,180"
        // selects position 2 with interval position 4, and "4,15" selects position 0 with 15 in
        // the online field. An empty cache keeps the defaults.
        if (!TextUtils.isEmpty(workModeSetting)) {
            if (workModeSetting.equals("2,0")) {
                modeSpinner.setSelection(0);
            } else {
                // The limit of 2 keeps everything after the first comma in arr[1], even if it
                // contains more commas.
                String[] arr = workModeSetting.split(",", 2);
                if(arr[0].equals("1")) {
                	modeSpinner.setSelection(1);
                    staticInput.setText(arr[1]);
                } else if(arr[0].equals("2")) {
                    modeSpinner.setSelection(2);
                    if(arr[1].equals("20")) {
                        intervalSpinner.setSelection(1);
                    } else if(arr[1].equals("30")) {
                        intervalSpinner.setSelection(2);
                    } else if(arr[1].equals("60")) {
                        intervalSpinner.setSelection(3);
                    } else if(arr[1].equals("180")) {
                        intervalSpinner.setSelection(4);
                    } else if(arr[1].equals("360")) {
                        intervalSpinner.setSelection(5);
                    } else if(arr[1].equals("720")) {
                        intervalSpinner.setSelection(6);
                    } else if(arr[1].equals("1440")) {
                        intervalSpinner.setSelection(7);
                    } else {
                        // "10" and any unrecognized interval both fall to position 0, which maps
                        // back to "10" on confirm.
                        intervalSpinner.setSelection(0);
                    }
                } else if (arr[0].equals("4")) {
                	modeSpinner.setSelection(0);
                	onlineInput.setText(arr[1]);
                }
            }
        }

        Builder altDlg = new Builder(this);
        altDlg.setTitle(R.string.work_model).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Builds the parameter from the visible input of the selected mode and sends it as
            	// N1MODE. Validation failures return before sending anything.
            	String param = "";
                switch (modeSpinner.getSelectedItemPosition()) {
                    case 0:
                    	if (device.getModel() == 88 || device.getModel() == 89) {
                    		String minutesStr = onlineInput.getText().toString().trim();
                            if(TextUtils.isEmpty(minutesStr)) {
                                Toast.makeText(MoreN.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                // Reopens a new dialog after the toast. The new dialog is filled
                                // from the cached workModeSetting, not from the rejected text.
                                showWorkModeDialog();
                                return;
                            }
                            // Allowing only one to nine digits keeps Integer.valueOf within the
                            // int range. Anything else becomes 0 and fails the range check. For
                            // example, "600" passes, while "5" and "3601" are rejected.
                            int minutes = minutesStr.matches("\\d{1,9}") ? Integer.valueOf(minutesStr) : 0;
                            if(minutes < 10 || minutes > 3600) {
                                Toast.makeText(MoreN.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                showWorkModeDialog();
                                return;
                            }
                            // The raw text is used, so leading zeros are sent as typed.
                            param = "4," + minutesStr;
	                        sendCommand("N1MODE", param);
                    	}
                    	else {                    		
	                        // Other models send the fixed "2,0" for position 0 and then show an
	                        // explanatory toast.
	                        sendCommand("N1MODE", "2,0");
	                        Toast.makeText(MoreN.this, R.string.view_mode_at_any_time_PS, Toast.LENGTH_LONG).show();
                    	}
                        break;
                    case 1:
                        String minutesStr = staticInput.getText().toString().trim();
                        if(TextUtils.isEmpty(minutesStr)) {
                            Toast.makeText(MoreN.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                            showWorkModeDialog();
                            return;
                        }
                        int minutes = minutesStr.matches("\\d{1,9}") ? Integer.valueOf(minutesStr) : 0;
                        if(minutes < 10 || minutes > 3600) {
                            Toast.makeText(MoreN.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                            showWorkModeDialog();
                            return;
                        }
                        // For example, "45" in the static field sends "1,45".
                        param = "1," + minutesStr;
                        sendCommand("N1MODE", param);
                        break;
                    case 2:
                        String intervalVal = "";
                        // Reverse of the interval mapping. For example, position 3 gives "60", and
                        // the parameter becomes "2,60".
                        switch (intervalSpinner.getSelectedItemPosition()) {
                            case 0:
                                intervalVal = "10";
                                break;
                            case 1:
                                intervalVal = "20";
                                break;
                            case 2:
                                intervalVal = "30";
                                break;
                            case 3:
                                intervalVal = "60";
                                break;
                            case 4:
                                intervalVal = "180";
                                break;
                            case 5:
                                intervalVal = "360";
                                break;
                            case 6:
                                intervalVal = "720";
                                break;
                            case 7:
                                intervalVal = "1440";
                                break;
                            default:
                                break;
                        }
                        param = "2," + intervalVal;
                        sendCommand("N1MODE", param);
                        break;
                    default:
                        break;
                }
            }
        });
        altDlg.create();
        altDlg.show();
    }
    
    /**
     * Asks for confirmation before sending a command that needs no parameter. sendCommand receives
     * an empty parameter string.
     */
    void confirmCommand(int titleId, final String command) {
        Builder altDlg = new Builder(this);
        altDlg.setTitle(titleId).setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendCommand(command, "");
            }
        });
        altDlg.create();
        altDlg.show();
    }

    /**
     * Builds the N1SKBJ dialog. Models 83, 84, 85, 86 and 88 offer two choices, "00" and "03".
     * Other models offer four: "00", "01", "02,<length>" and "03". For the four-choice models, a
     * tape length field is shown only at position 2.
     */
    void showSoundAlarmDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        String[] modes = null;
        if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
            modes = new String[]{
                    getString(R.string.close_sound_alarm),
                    getString(R.string.notify_APP_call_center_number),
            };
        } else {
            modes = new String[]{
                    getString(R.string.close_sound_alarm),
                    getString(R.string.notify_APP),
                    getString(R.string.notify_APP_tape),
                    getString(R.string.notify_APP_call_center_number),
            };
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        final Spinner modeSpinner = new Spinner(this);
        modeSpinner.setAdapter(arrayAdapter);
        inputLayout.addView(modeSpinner);

        final EditText alarmTimerInput = new EditText(this);
        alarmTimerInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        alarmTimerInput.setHint(R.string.tape_length_hint);
        alarmTimerInput.setVisibility(View.GONE);
        inputLayout.addView(alarmTimerInput);

        modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // For the two-choice models, no option needs the length field, so it stays hidden
                // whatever is selected.
                if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                    alarmTimerInput.setVisibility(View.GONE);
                } else {
                    switch (arg2) {
                        case 0:
                            alarmTimerInput.setVisibility(View.GONE);
                            break;
                        case 1:
                            alarmTimerInput.setVisibility(View.GONE);
                            break;
                        case 2:
                            alarmTimerInput.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            alarmTimerInput.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Preselects from the cached N1SKBJ value. For two-choice models only "03" selects
        // position 1. For the others, "01" selects 1, "03" selects 3, a value containing "02,"
        // such as "02,30" selects 2 and puts 30 in the length field, and anything else selects 0.
        if (!TextUtils.isEmpty(soundAlarmSetting)) {
            if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                if (soundAlarmSetting.equals("03")) {
                    modeSpinner.setSelection(1);
                } else {
                    modeSpinner.setSelection(0);
                }
            } else {
                if (soundAlarmSetting.equals("01")) {
                    modeSpinner.setSelection(1);
                } else if (soundAlarmSetting.equals("03")) {
                    modeSpinner.setSelection(3);
                } else if (soundAlarmSetting.contains("02,")) {
                    modeSpinner.setSelection(2);
                    // Splits on every comma, so for "02,30,5" the field shows only "30".
                    String[] arr = soundAlarmSetting.split(",");
                    alarmTimerInput.setText(arr[1]);
                } else {
                    modeSpinner.setSelection(0);
                }
            }
        }

        Builder altDlg = new Builder(this);
        altDlg.setTitle(R.string.sound_alarm_setting).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If the selected position matches no case, param stays empty and is still sent.
                String param = "";
                if (device.getModel() == 83 || device.getModel() == 84 || device.getModel() == 85 || device.getModel() == 86 || device.getModel() == 88) {
                    switch (modeSpinner.getSelectedItemPosition()) {
                        case 0:
                            param = "00";
                            break;
                        case 1:
                            param = "03";
                            break;
                    }
                } else {
                    switch (modeSpinner.getSelectedItemPosition()) {
                        case 0:
                            param = "00";
                            break;
                        case 1:
                            param = "01";
                            break;
                        case 2:
                            String lengthStr = alarmTimerInput.getText().toString().trim();
                            // An empty length shows a toast and returns without sending. The
                            // dialog closes and is not reopened. The length is not range-checked.
                            if(TextUtils.isEmpty(lengthStr)) {
                                Toast.makeText(MoreN.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
                                return;
                            }

                            param = "02," + lengthStr;
                            break;
                        case 3:
                            param = "03";
                            break;
                        default:
                            break;
                    }
                }
                sendCommand("N1SKBJ", param);
            }
        });
        altDlg.create();
        altDlg.show();
    }

    /**
     * Changes the device's SOS phone number through the UpdateDeviveInfo3 device-info request
     * rather than as a device command. Every other field is copied from the current device object,
     * so only phoneSOS changes. The request has its own response listener and does not go through
     * the activity's onResponse.
     */
    void showSosPhoneDialog(int titleId) {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        final EditText sosInput = new EditText(this);
        sosInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefilled from the device record, which the GetDeviceInfo reply may already have
        // refreshed.
        sosInput.setText(device.getPhoneSOS());
        inputLayout.addView(sosInput);

        Builder altDlg = new Builder(this);
        altDlg.setTitle(titleId).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Declared final because the response listener below writes the same value into
                // the device record.
                final String phone = sosInput.getText().toString().trim();

                HttpRequest request = new HttpRequest(activity,
                        0,
                        true,
                        "UpdateDeviveInfo3");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("loginName", Settings.getInstance().getString("LoginName"));
                params.put("password", Settings.getInstance().getString("LoginPwd"));
                params.put("deviceId", deviceId);
                // LoginMode is sent as a number here, taken from Settings.
                params.put("loginType", Settings.getInstance().getInt("LoginMode"));
                params.put("deviceName", device.getDeviceName());
                params.put("carNum", device.getCarNum());
                params.put("phoneNum", device.getSimNumber());
                params.put("carUserName", device.getCarUserName());
                params.put("cellPhone", device.getCellPhone());
                params.put("phoneSOS", phone);
                params.put("isLBS", device.getIsLBS());
                params.put("isWifi", device.getIsWifi());

                request.setResponseListener(new HttpRequest.ResponseListener() {
                    @Override
                    public void onResponse(String interfaceName, int type, String result) {
                        try {
                            JSONObject jobj = new JSONObject(result);
                            // Type 0 here is this request's own type, handled by this listener, so
                            // it does not start command polling.
                            if (type == 0) {
                                // On Code 1 both the in-memory device and the stored phoneSOS
                                // column are updated, so the next dialog opens with the new
                                // number. Any other code only shows alter_fail.
                                if (jobj.getInt("Code") == 1) {
                                    ContentValues values = new ContentValues();
                                    values.put("phoneSOS", phone);
                                    device.setPhoneSOS(phone);
                                    deviceDatabase.updateDevice(device.getDeviceId(), values);
                                    MessageToast.makeText(R.string.updated_success).show();
                                } else {
                                    MessageToast.makeText(R.string.alter_fail).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only printed, and the user sees no
                            // toast.
                            e.printStackTrace();
                        }
                    }
                });
                request.execute(params);
            }
        });
        altDlg.create();
        altDlg.show();
    }

    /**
     * Two-choice dialog for N1JT. The spinner position is sent as "0" for close or "1" for open.
     */
    void showMonitorDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        String[] modes = new String[]{
                getString(R.string.close),
                getString(R.string.open)
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        final Spinner modeSpinner = new Spinner(this);
        modeSpinner.setAdapter(arrayAdapter);
        inputLayout.addView(modeSpinner);

        // Only a cached "1" preselects open. An empty cache or any other value preselects close.
        if (monitorSetting.equals("1")) {
            modeSpinner.setSelection(1);
        } else {
            modeSpinner.setSelection(0);
        }

        Builder altDlg = new Builder(this);
        altDlg.setTitle(R.string.monitor_setting).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String param = String.valueOf(modeSpinner.getSelectedItemPosition());
                sendCommand("N1JT", param);
            }
        });
        altDlg.create();
        altDlg.show();
    }

    /**
     * Same two-choice pattern as the monitor dialog, but for N1YCKGJ and the cached
     * remoteSwitchSetting.
     */
    void showRemoteSwitchDialog() {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(50, 20, 50, 0);

        String[] modes = new String[]{
                getString(R.string.close),
                getString(R.string.open)
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        final Spinner modeSpinner = new Spinner(this);
        modeSpinner.setAdapter(arrayAdapter);
        inputLayout.addView(modeSpinner);

        if (remoteSwitchSetting.equals("1")) {
            modeSpinner.setSelection(1);
        } else {
            modeSpinner.setSelection(0);
        }

        Builder altDlg = new Builder(this);
        altDlg.setTitle(R.string.remote_switchgear).setView(inputLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String param = String.valueOf(modeSpinner.getSelectedItemPosition());
                sendCommand("N1YCKGJ", param);
            }
        });
        altDlg.create();
        altDlg.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Finishes with the right-slide animation. The back key does the same in
                // onKeyDown.
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_right:
                // Resets the unread message count stored for the selected user under the current
                // login mode before opening the command record screen.
                Settings.getInstance().putLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"), 0);
                Intent intent = new Intent(activity, CommandRecord.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a device command as request type 0. The reply, either a command id or a negative
     * error code, reaches onResponse, which starts the polling loop on success.
     */
    private void sendCommand(String type, String param) {
        // Stored before the request goes out.
        commandType = type;
        HttpRequest request = new HttpRequest(this,
                "http://api.example:8080/openapiv3.asmx",
                0,
                true,
                "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", deviceId);
        params.put("CommandType", type);
        params.put("Model", 0);
        params.put("Paramter", param);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Runs on the thread that created the activity, so dialogs can be touched from replies or
     * timer code. Any dialog still showing is dismissed first, so there is never more than one.
     * The dialog cannot be cancelled, so it stays until polling ends through
     * dismissProgressHandler.
     */
    Handler showProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new ProgressDialog(MoreN.this);
                progressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Posted when polling ends for any reason: the device answered, the retries ran out, or an
     * error state came back. It dismisses and clears the progress dialog if there is one.
     */
    Handler dismissProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sends one GetResponse poll as request type 2 for the current commandId. It receives messages
     * both directly from onResponse and from the TimerTask, which runs on the Timer's own thread;
     * posting through this Handler makes the request start on the thread that created the
     * activity.
     */
    Handler sendCommandHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                HttpRequest request = new HttpRequest(MoreN.this,
                        "http://api.example:8080/openapiv3.asmx",
                        2,
                        false,
                        "GetResponse");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", commandId);
                // Sent with every poll as a fixed time zone name.
                params.put("TimeZones", "China Standard Time");
                request.setResponseListener(MoreN.this);
                request.execute(params);

                // Counted after the request is started, so retryCount is the number of polls sent
                // so far.
                retryCount++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Request type 1. It is sent once in onCreate and again after each command the device answers,
     * so the cached settings follow the device.
     */
    private void requestDeviceSetInfo() {
        HttpRequest request = new HttpRequest(this,
                "http://api.example:8080/openapiv3.asmx",
                1,
                true,
                "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Request type 3. In LoginMode 2 the real deviceId is sent; in other modes the string "0" is
     * sent.
     */
    private void requestDeviceInfo() {
        HttpRequest request = new HttpRequest(activity,
                3,
                false,
                "GetDeviceInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        if (Settings.getInstance().getInt("LoginMode") == 2) {
        	params.put("deviceId", deviceId);
		}
    	else {
    		params.put("deviceId", "0");
		}
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * Routes replies by request type: 1 is device settings, 0 is the send result, 2 is a poll
     * result, and 3 is device info. A JSONException in any branch is printed, and the rest of that
     * reply is skipped.
     */
    @Override
    public void onResponse(String interfaceName, int type, String result) {
        try {
            if (type == 1) {
                JSONObject jobj = new JSONObject(result);
                // Only state 0 updates the cache. A key missing from the reply leaves the earlier
                // value in place, which may be the initial empty string.
                if (jobj.getInt("state") == 0) {
                    if (jobj.has("N1MODE")) {
                        workModeSetting = jobj.getString("N1MODE");
                    }
                    if (jobj.has("N1SKBJ")) {
                        soundAlarmSetting = jobj.getString("N1SKBJ");
                    }
                    if (jobj.has("N1JT")) {
                        monitorSetting = jobj.getString("N1JT");
                    }
                    if (jobj.has("N1YCKGJ")) {
                        remoteSwitchSetting = jobj.getString("N1YCKGJ");
                    }
                    if (jobj.has("center")) {
                        masterPhone = jobj.getString("center");
                    }
                    if (jobj.has("LEVEL")) {
                        vibrationLevel = jobj.getString("LEVEL");
                    }
                    if (jobj.has("MS")) {
                        workModeValue = jobj.getString("MS");
                    }
                    if (jobj.has("timer")) {
                        uploadInterval = jobj.getString("timer");
                    }
                }
            } else if (type == 0) {
                // These negative codes each map to a toast. None of them shows the progress dialog
                // or starts polling.
                if (result.equals("-1")) {
                    Toast.makeText(MoreN.this, R.string.device_notexist, Toast.LENGTH_LONG).show();
                } else if (result.equals("-2")) {
                    Toast.makeText(MoreN.this, R.string.device_offline, Toast.LENGTH_LONG).show();
                } else if (result.equals("-3")) {
                    Toast.makeText(MoreN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                } else if (result.equals("-4")) {
                    Toast.makeText(MoreN.this, R.string.command_invalid, Toast.LENGTH_LONG).show();
                } else if (result.equals("-5")) {
                    Toast.makeText(MoreN.this, R.string.command_save, Toast.LENGTH_LONG).show();
                } else if (result.equals("-9")) {
                    Toast.makeText(MoreN.this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
                } else {
                    // Any other reply is taken as the numeric command id. For example, "1234" sets
                    // commandId to 1234 and sends the first poll right away with retryCount 0.
                    showProgressHandler.sendEmptyMessage(stateIdle);
                    // Stops any wait left over from a previous command, so its polls cannot mix
                    // with the new one.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    retryCount = 0;
                    commandId = Integer.parseInt(result);
                    sendCommandHandler.sendEmptyMessage(stateIdle);
                }
            } else if (type == 2) {
                // Poll result for commandId. State 0 with isResponse 0 means the device has not
                // answered yet.
                JSONObject jobj = new JSONObject(result);
                int state = jobj.getInt("state");
                if (state == 0) {
                    if (jobj.getInt("isResponse") == 0) {
                        // Trace: the first poll makes retryCount 1, an unanswered reply waits 5
                        // seconds, and the second poll makes it 2. After one more wait the third
                        // poll makes it 3, and the next unanswered reply shows the timeout toast.
                        // At most three polls are sent per command.
                        if (retryCount < 3) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            // 5000 ms delay. The task only posts to sendCommandHandler, because it
                            // runs on the Timer's thread.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    sendCommandHandler.sendEmptyMessage(stateIdle);
                                }
                            }, 5000);
                        } else {
                            Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            dismissProgressHandler.sendEmptyMessage(stateIdle);
                        }
                    } else {
                        // The device answered. Polling stops, the progress dialog closes, and the
                        // settings are fetched again so the dialogs show the new values.
                        Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        dismissProgressHandler.sendEmptyMessage(stateIdle);
                        requestDeviceSetInfo();
                    }
                } else if (state == 2002) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    dismissProgressHandler.sendEmptyMessage(stateIdle);
                    Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    dismissProgressHandler.sendEmptyMessage(stateIdle);
                    Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
                }
            } else if (type == 3) {
                // Device info reply. On Code 1 every listed field is copied into the device
                // object. The optional keys are copied only when present, so absent ones keep
                // their stored values.
                JSONObject jobj = new JSONObject(result);
                if (jobj.getInt("Code") == 1) {
                    // Creates a new record if none was loaded from the database.
                    if (device == null) {
                        device = new DeviceSetting();
                    }

                    device.setDeviceId(jobj.getInt("DeviceId"));
                    device.setCellPhone(jobj.getString("CellPhone"));
                    device.setDeviceName(jobj.getString("DeviceName"));
                    device.setSerialNumber(jobj.getString("SerialNumber"));
                    device.setCarNum(jobj.getString("CarNum"));
                    device.setHireExpireDate(jobj.getString("HireExpireDate"));
                    device.setModelName(jobj.getString("ModelName"));
                    device.setModel(jobj.getInt("Model"));
                    if (jobj.has("ShowDW")) {
                        device.setShowDW(jobj.getInt("ShowDW"));
                    }

                    device.setSimNumber(jobj.getString("PhoneNum"));
                    device.setCarUserName(jobj.getString("CarUserName"));

                    device.setSosAlarm(jobj.getString("IsSOS"));
                    device.setVibrateAlarm(jobj.getString("IsVibrate"));
                    device.setOfflineAlarm(jobj.getString("IsOffLine"));
                    device.setLowPowerAlarm(jobj.getString("IsLowbat"));
                    device.setPowerOffAlarm(jobj.getString("IsPowerOff"));
                    device.setEntryFenceAlarm(jobj.getString("IsEnter"));
                    device.setExitFenceAlarm(jobj.getString("IsExit"));
                    device.setExpireAlarm(jobj.getString("IsExpired"));
                    device.setNotificationOn(jobj.getString("IsOpen"));

                    device.setSoundAlarm(jobj.getString("IsSound"));
                    device.setShakeAlarm(jobj.getString("IsShake"));
                    // The three notification preferences are copied to Settings only when
                    // LoginMode is not 2, each as true when the field is "1".
                    if (Settings.getInstance().getInt("LoginMode") != 2) {
                        Settings.getInstance().putBoolean("IsNoti", device.getNotificationOn().equals("1"));
                        Settings.getInstance().putBoolean("IsNotiSound", device.getSoundAlarm().equals("1"));
                        Settings.getInstance().putBoolean("IsNotiVibrate", device.getShakeAlarm().equals("1"));
                    }
                    if (jobj.has("sendCommand")) {
                        device.setSendCommand(jobj.getString("sendCommand"));
                    }
                    if (jobj.has("model2")) {
                        device.setModel2(jobj.getInt("model2"));
                    }
                    if (jobj.has("icon")) {
                        device.setIcon(jobj.getInt("icon"));
                    }
                    if (jobj.has("isCall")) {
                        // The boolean isCall is stored as the string "1" or "0".
                        device.setIsCall(jobj.getBoolean("isCall") ? "1" : "0");
                    }
                    if (jobj.has("phoneSOS")) {
                        device.setPhoneSOS(jobj.getString("phoneSOS"));
                    }
                    if (jobj.has("phoneCount")) {
                        device.setPhoneCount(jobj.getInt("phoneCount"));
                    }
                    if (jobj.has("isLBS")) {
                        device.setIsLBS(jobj.getString("isLBS"));
                    }
                    if (jobj.has("isWifi")) {
                        device.setIsWifi(jobj.getString("isWifi"));
                    }


                    // Saves the refreshed record locally and puts it into the App singleton, so
                    // other screens see the same values.
                    deviceDatabase.saveDevice(device);
                    App.getInstance().putDevice(device);
                } else {
                    MessageToast.makeText(R.string.get_device_info_fail).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is reapplied on every resume, not only on first creation.
        refreshTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer discards any pending TimerTask, so no poll is posted from the timer
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down with the same animation as the title bar's left button.
        // Returning true keeps the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
