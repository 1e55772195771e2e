/*
 * Shows a list of extra functions for one tracking device, and sends commands to a remote web
 * service and then polls until the device answers. onCreate picks the device id, loads its stored
 * DeviceSetting and builds MenuItem rows; each row's Action either opens another screen or opens a
 * dialog that ends in sendCommand. Every HttpRequest reports back through onResponse, which uses
 * the request id (typeGet, typeSend or typeResponse) to decide how to read the body. After a send
 * is accepted, the returned command id is polled through retryHandler, with a Timer spacing the
 * polls, while a spinner is shown and hidden through the two dialog handlers.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.database.DeviceDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherFunctions extends BaseActivity implements View.OnClickListener,
        HttpRequest.ResponseListener {

    /**
     * Holds this same instance; it is used as the Context for intents and for the adapter.
     */
    private Activity activity;
    private CommandAdapter adapter;
    /**
     * Taken from the "DeviceID" extra, or from the "SelectDeviceID" setting when the extra is
     * absent.
     */
    private int deviceId;
    /**
     * Loaded once in onCreate; its model number decides which menu layout buildMenuItems builds.
     */
    private DeviceSetting bndDevice;
    private ListView listView;
    private DeviceDao deviceStore = new DeviceDao();
    /**
     * Backing list for CommandAdapter; list index equals row position, so the item click listener
     * indexes it directly.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Set by every sendCommand call and read when the send reply arrives; only the latest command
     * is remembered, so a second send before the first reply replaces it.
     */
    String lastCommand;
    /**
     * Number of GetResponse polls already issued for commandId; it is reset to 0 when a new
     * command id arrives and compared with 3 in onResponse.
     */
    private int retryCount;
    private ProgressDialog progressDialog;
    /**
     * These three ids are given to each HttpRequest and come back as requestId in onResponse,
     * which uses them to route the body.
     */
    private final int typeSend = 0;
    private final int typeGet = 1;
    private final int typeResponse = 2;
    private Handler retryHandler;
    /**
     * At most one pending poll exists, because each new schedule cancels the previous Timer first.
     */
    Timer timer;
    /**
     * Server id of the last accepted command, parsed from the send reply and sent with every poll.
     */
    private int commandId;
    /**
     * Comma-separated numbers from the N1SOS field of GetDeviceSetInfo; they prefill the SOS
     * dialog and stay empty until that reply arrives.
     */
    String sosNumbers = "";
    /**
     * Built as a field while the activity is constructed, so its messages run on the main thread
     * and the dialog is created there. Any existing dialog is closed first, so only one spinner
     * shows at a time.
     */
    private Handler progressShowHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new ProgressDialog(OtherFunctions.this);
                progressDialog
                        .setMessage(getResources().getString(
                                R.string.commandsendwaitresponse));
                // Not cancellable, so the spinner closes only through progressDismissHandler or
                // onDestroy.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Closes and forgets the spinner; it is reached from every path in onResponse that ends a
     * poll, and it does nothing when no dialog is showing.
     */
    private Handler progressDismissHandler = new Handler() {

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
     * The order matters: bndDevice must be loaded and the adapter attached before buildMenuItems,
     * which reads the model and calls adapter.notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_functions);
        App.getInstance().addActivity(this);
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        // -1 is the default returned when the intent has no "DeviceID" extra.
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }
        activity = this;
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv);
        bndDevice = deviceStore.getDevice(deviceId);
        adapter = new CommandAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A row with no action is ignored; every row built here sets one.
                if (menuItems.get(position).action != null) {
                    menuItems.get(position).action.onAction();
                }
            }
        });
        buildMenuItems();
        // Each message issues one GetResponse poll for commandId. The first message comes straight
        // from onResponse and later ones from the Timer thread; posting through this handler keeps
        // the request and the retryCount update on the main thread.
        this.retryHandler = new Handler() {

            public void handleMessage(Message msg) {

                try {
                    super.handleMessage(msg);
                    HttpRequest httpReqeust = new HttpRequest(OtherFunctions.this,
                            "http://api.tracker.example:8080/openapiv3.asmx",
                            typeResponse, false, "GetResponse");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("CommandID", commandId);
                    params.put("TimeZones", "China Standard Time");
                    httpReqeust.setResponseListener(OtherFunctions.this);
                    httpReqeust.execute(params);
                    // The poll is counted when it is issued, not when it is answered, so the first
                    // reply is checked with retryCount already 1.
                    retryCount++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        fetchDeviceSettings();
    }

    /**
     * Called from onResume, so a theme change made while another screen was on top shows on
     * return.
     */
    private void applyTitleTheme() {
        this.findViewById(R.id.rl_title).setBackgroundResource(
                App.getInstance().getThemeStyle().getTitleBarColor());
        this.findViewById(R.id.top_line).setBackgroundResource(
                App.getInstance().getThemeStyle().getTopBackground());
    }

    /**
     * Models 165 and 168 get restart, penetrate, risk management, device info and report. Other
     * models get an optional center number, then report, device info, geofence, messages, and risk
     * management only when "FKUrl" is set. The order of the add calls is the order shown on
     * screen.
     */
    private void buildMenuItems() {
        if (bndDevice.getModel() == 165 || bndDevice.getModel() == 168) {
            MenuItem restart = new MenuItem();

            restart.iconRes = R.drawable.ic_restart;
            restart.label = getString(R.string.Remote_restart);
            restart.action = new Action() {

                @Override
                public void onAction() {
                    // Sends RESET with an empty parameter, and only after the user confirms.
                    confirmSendCommand(R.string.Remote_restart, "RESET");
                }
            };


            menuItems.add(restart);
            MenuItem penetrate = new MenuItem();
            penetrate.iconRes = R.drawable.ic_return;
            penetrate.label = getString(R.string.penetrate);
            penetrate.action = new Action() {
                @Override
                public void onAction() {
                    showPenetrateDialog();
                }
            };
            menuItems.add(penetrate);

            MenuItem rm = new MenuItem();
            rm.iconRes = R.drawable.ic_risk_man;
            rm.label = getString(R.string.risk_management);
            rm.action = new Action() {

                @Override
                public void onAction() {
                    if (bndDevice.getModel() == 84 || bndDevice.getModel() == 86) {
                        MessageToast.makeText(R.string.sim_show_ps).show();
                    } else {
                        Intent intent = new Intent(activity, RiskManagement.class);
                        intent.putExtra("DeviceID", deviceId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            };
            menuItems.add(rm);

            // 设备资料
            MenuItem deviceInfo = new MenuItem();
            deviceInfo.iconRes = R.drawable.ic_report;
            deviceInfo.label = getString(R.string.deviceInfo);
            deviceInfo.action = new Action() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(activity, DeviceInfo.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            menuItems.add(deviceInfo);

            MenuItem report = new MenuItem();

            report.iconRes = R.drawable.ic_device_info;
            report.label = getString(R.string.device_report);
            report.action = new Action() {

                @Override
                public void onAction() {
                    Intent intent = new Intent(activity, Report.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };


            menuItems.add(report);
        } else {

            // The center-number item is left out for models 83, 84, 85, 86 and 88.
            if (bndDevice.getModel() != 83 && bndDevice.getModel() != 84 && bndDevice.getModel() != 85 && bndDevice.getModel() != 86 && bndDevice.getModel() != 88) {
                MenuItem centerNumber = new MenuItem();
                centerNumber.iconRes = R.drawable.ic_number;
                centerNumber.label = getString(R.string.center_phoneNumber);
                centerNumber.action = new Action() {
                    @Override
                    public void onAction() {
                        showSosDialog();
                    }
                };
                menuItems.add(centerNumber);
            }
            // 设备报
            MenuItem report = new MenuItem();

            report.iconRes = R.drawable.ic_report;
            report.label = getString(R.string.device_report);
            report.action = new Action() {

                @Override
                public void onAction() {
                    Intent intent = new Intent(activity, Report.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            menuItems.add(report);

            // 设备资料
            MenuItem deviceInfo = new MenuItem();
            deviceInfo.iconRes = R.drawable.ic_device_info;
            deviceInfo.label = getString(R.string.deviceInfo);
            deviceInfo.action = new Action() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(activity, DeviceInfo.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            menuItems.add(deviceInfo);

            // geo围墙
            MenuItem geoFence = new MenuItem();
            geoFence.iconRes = R.drawable.ic_fence;
            geoFence.label = getString(R.string.Geofence);
            geoFence.action = new Action() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(activity, Fence.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            menuItems.add(geoFence);
            // 消息推送
            MenuItem message = new MenuItem();
            message.iconRes = R.drawable.ic_device_msg;
            message.label = getString(R.string.single_devicInfo);
            message.action = new Action() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(activity, MsgCenter.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            menuItems.add(message);

            // TextUtils.isEmpty is true for both null and "", so the item appears only when the
            // setting holds text.
            if (!TextUtils.isEmpty(Settings.getInstance().getString("FKUrl"))) {
                MenuItem rm = new MenuItem();
                rm.iconRes = R.drawable.ic_risk_man;
                rm.label = getString(R.string.risk_management);
                rm.action = new Action() {

                    @Override
                    public void onAction() {
                        Intent intent = new Intent(activity,
                                RiskManagement.class);
                        intent.putExtra("DeviceID", deviceId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                };
                menuItems.add(rm);
            }
        }


        // Needed because the rows were added after the adapter was attached to the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * strId is used as the dialog title; cancel sends nothing, and confirm sends the command with
     * an empty parameter.
     */
    void confirmSendCommand(int strId, final String command) {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(strId)
                .setMessage(R.string.Are_you_sure_to_send_the_command)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendCommand(command, "");
                            }
                        });
        b.create();
        b.show();
    }

    /**
     * The text typed here is sent as the parameter of KKSTOUCHUAN, even when empty; when the send
     * is accepted, that command shows a saved toast and is not polled.
     */
    void showPenetrateDialog() {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(50, 20, 50, 0);
        final EditText nameEdt = new EditText(this);
        nameEdt.setHint(R.string.penetrate);
        nameEdt.setFocusable(true);
        linearLayout.addView(nameEdt);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.penetrate)
                .setView(linearLayout)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String name = nameEdt.getText().toString();
                                sendCommand("KKSTOUCHUAN", name);
                            }
                        });
        b.create();
        b.show();
    }

    /**
     * Builds three phone fields and prefills them from sosNumbers, then sends their values as one
     * N1SOS parameter on confirm.
     */
    void showSosDialog() {


        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(50, 20, 50, 0);

        final EditText name1 = new EditText(this);
        name1.setInputType(InputType.TYPE_CLASS_PHONE);
        name1.setHint(getString(R.string.phone_num) + "1");
        linearLayout.addView(name1);

        final EditText name2 = new EditText(this);
        name2.setInputType(InputType.TYPE_CLASS_PHONE);
        name2.setHint(getString(R.string.phone_num) + "2");
        linearLayout.addView(name2);

        final EditText name3 = new EditText(this);
        name3.setInputType(InputType.TYPE_CLASS_PHONE);
        name3.setHint(getString(R.string.phone_num) + "3");
        linearLayout.addView(name3);

        // The split limit of 3 keeps extra commas in the last field, so "a,b,c,d" gives "a", "b",
        // "c,d". "a,b" gives only two parts, so no field is prefilled.
        if (!TextUtils.isEmpty(sosNumbers) && sosNumbers.contains(",")) {
            String[] numbers = sosNumbers.split(",", 3);
            if (numbers.length >= 3) {
                name1.setText(numbers[0]);
                name2.setText(numbers[1]);
                name3.setText(numbers[2]);
            }

        }

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.center_phoneNumber)
                .setView(linearLayout)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Each field is trimmed and the three are joined with commas even
                                // when empty; for example "123", "" and "" become "123,,".
                                String name = name1.getText().toString()
                                        .trim()
                                        + ","
                                        + name2.getText().toString().trim()
                                        + ","
                                        + name3.getText().toString().trim();
                                // When the device confirms this command, onResponse calls
                                // fetchDeviceSettings again, which refreshes sosNumbers for the
                                // next time the dialog opens.
                                sendCommand("N1SOS", name);
                            }
                        });
        b.create();
        b.show();
    }

    @Override
    public void onClick(View v) {
        // The left button leaves the screen; the right button clears the unread count and opens
        // the command record screen.
        switch (v.getId()) {
            case R.id.btn_left:
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.btn_right:
                // Sets the "UnReadMsg" value for the selected user to 0 before the record screen
                // opens.
                Settings.getInstance().putLoginModeInt("UnReadMsg",
                        Settings.getInstance().getInt("SelectUserID"), 0);
                startActivity(new Intent(activity, CommandRecord.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
        }
    }

    /**
     * The device is identified by DeviceID, with SN empty and Model 0. The reply body is a plain
     * string: either a negative error code or the new command id.
     */
    private void sendCommand(String command, String Paramter) {

        lastCommand = command;
        HttpRequest request = new HttpRequest(this, "http://api.tracker.example:8080/openapiv3.asmx", typeSend,
                true, "SendCommandByAPP");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", deviceId);
        params.put("CommandType", command);
        params.put("Model", 0);
        params.put("Paramter", Paramter);
        request.setResponseListener(this);
        request.execute(params);

    }

    /**
     * Called in onCreate and again after the device confirms a command, so the SOS prefill shows
     * the latest stored values.
     */
    private void fetchDeviceSettings() {
        HttpRequest request = new HttpRequest(this, "http://api.tracker.example:8080/openapiv3.asmx",
                typeGet, true, "GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        request.setResponseListener(this);
        request.execute(params);

    }

    /**
     * One row per MenuItem; getItem and getItemId both return the position itself.
     */
    private class CommandAdapter extends BaseAdapter {
        private Context context;

        public CommandAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new command_item row and fills its icon and label from the menu
            // item at the same position.
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.command_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.icon.setImageResource(menuItems.get(position).iconRes);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nameView.setText(menuItems.get(position).label);
            return convertView;
        }

    }

    class ViewHolder {
        TextView nameView;
        ImageView icon;
    }

    interface Action {
        void onAction();
    }

    /**
     * One menu row: the label text, the drawable resource for its icon, and the action run on tap.
     */
    class MenuItem {
        String label;
        int iconRes;
        Action action;
    }

    /**
     * requestId decides how body is read: JSON settings for typeGet, a plain code or id for
     * typeSend, and JSON poll state for typeResponse.
     */
    @Override
    public void onResponse(String url, int requestId, String body) {
        try {
            if (requestId == typeGet) {
                JSONObject jsonObject = new JSONObject(body);
                int state = jsonObject.getInt("state");
                // Only state 0 updates sosNumbers; any other state leaves the previous value in
                // place.
                if (state == 0) {
                    if (jsonObject.has("N1SOS")) {
                        sosNumbers = jsonObject.getString("N1SOS");
                    }
                }
            } else if (requestId == typeSend) {
                // Each known negative code shows its own toast and starts no poll; any other body
                // is treated as a command id.
                if (body.equals("-1")) {
                    Toast.makeText(this, R.string.device_notexist,
                            Toast.LENGTH_LONG).show();
                } else if (body.equals("-2")) {
                    Toast.makeText(this, R.string.device_offline,
                            Toast.LENGTH_LONG).show();
                } else if (body.equals("-3")) {
                    Toast.makeText(this, R.string.command_send_failed,
                            Toast.LENGTH_LONG).show();
                } else if (body.equals("-4")) {
                    Toast.makeText(this, R.string.command_invalid,
                            Toast.LENGTH_LONG).show();
                } else if (body.equals("-5")) {
                    Toast.makeText(this, R.string.command_save,
                            Toast.LENGTH_LONG).show();
                } else if (body.equals("-9")) {
                    Toast.makeText(this, R.string.shutdown_state_can_not_send_commands,
                            Toast.LENGTH_LONG).show();
                } else {

                    // KKSTOUCHUAN is not polled; it only shows the saved toast.
                    if (lastCommand.equals("KKSTOUCHUAN")) {
                        Toast.makeText(this, R.string.command_save,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Shows the spinner, cancels a timer left from an earlier command, resets
                        // the poll count and stores the new id before the first poll.
                        progressShowHandler.sendEmptyMessage(0);
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        this.retryCount = 0;
                        this.commandId = Integer.parseInt(body);
                        // The first poll runs at once; later polls are spaced by the Timer.
                        retryHandler.sendEmptyMessage(0);

                    }

                }

            } else if (requestId == typeResponse) {
                JSONObject jsonObject = new JSONObject(body);
                int state = jsonObject.getInt("state");
                if (state == 0) {
                    // An isResponse of 0 means the device has not answered yet. With the count
                    // checked against 3, polls go out at once, after 5 s and after about 10 s;
                    // when the third reply still shows 0, retryCount is 3 and the timeout branch
                    // runs.
                    if (jsonObject.getInt("isResponse") == 0) {
                        if (retryCount < 3) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            // The TimerTask runs on the Timer's own thread, so it only posts to
                            // retryHandler instead of sending the request itself.
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    retryHandler.sendEmptyMessage(0);
                                }
                            }, 5000);
                        } else {
                            // No more polls: the user sees the timeout toast and the spinner is
                            // closed.
                            Toast.makeText(this, R.string.commandsendtimeout,
                                    Toast.LENGTH_LONG).show();
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }

                            progressDismissHandler.sendEmptyMessage(0);

                        }
                    } else {
                        // The device answered: the timer is stopped, the spinner is closed and the
                        // settings are fetched again so that sosNumbers stays current.
                        Toast.makeText(this, R.string.commandsendsuccess,
                                Toast.LENGTH_LONG).show();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }

                        progressDismissHandler.sendEmptyMessage(0);
                        fetchDeviceSettings();

                    }

                } else {
                    // A nonzero state ends the polling: 2002 shows the no-result toast and every
                    // other value shows the data error toast. Both paths stop the timer and close
                    // the spinner.
                    if (state == 2002) {
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        progressDismissHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.no_result,
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        progressDismissHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.getdataerror,
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        } catch (JSONException e) {
            // An unparsable JSON body closes the spinner, so it does not stay on screen waiting
            // for a poll that will not come.
            e.printStackTrace();
            progressDismissHandler.sendEmptyMessage(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTitleTheme();
    }

    /**
     * Stops the timer and drops queued messages, so no poll starts after the screen is gone, and
     * closes any open spinner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        retryHandler.removeCallbacksAndMessages(null);
        progressShowHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The Back key leaves with the same slide animation as the left title button, and the event is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
