package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.database.SendDao;
import com.yw.model.DeviceSetting;
import com.yw.utils.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CommandN extends Activity implements HttpRequest.ResponseListener {

    private SendDao sendRecordStore;
    private String phoneNumber;
    private String bsjDxh;
    private String bmd;
    private Timer timeoutTimer;
    private String bsjSpeed;
    private int commandId;
    private int sleepTime;
    private int deviceId;
    private String bsjSf = "";
    private String bsjSleep;
    int sendMode;
    int retryCount;

    private List<String> commandKeys;
    private Map<String, Integer> iconMap;
    private ListView listView;
    private CommandAdapter adapter;
    private String centerNumber;
    private int maxRetry;
    String lastError;
    String smsContent;
    private ProgressDialog progressDialog;
    private Activity activity;
    private TextView titleView;
    private String sendKey;
    private int locationInterval;
    String gprsLabel;
    private String gprsValue;
    private String replyContent;
    private String[] alarmModes;
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    String keyword;
    private Calendar startTime;
    private String[] alterItems;
    private DeviceSetting device;
    /**
     * This holds the time the activity object was created, not the time it is read.
     */
    private Calendar calendar = Calendar.getInstance();

    private int bsjWorkMode;
    private String center;
    private String backInterval;
    private int selectedIndex;
    private int pageIndex;
    private String[] options;
    private String[] choiceItems;
    private int sfFlag;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private String[] gprsItems;

    private HashMap<String, String> labelMap;
    private HashMap<String, String> labelTypeMap;
    int sendState;

    private SMSReceiver sentReceiver;

    private SMSReceiver deliveryReceiver;
    private static String SEND_ACTION = "lab.sample.sms.send";
    private static String DELIVERY_ACTION = "lab.sample.sms.delivery";

    /**
     * Created in a field initializer, so this handler is bound to the main thread's looper;
     * dialogs must be shown from there.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Showing a dialog after the activity has finished throws, and the catch keeps that
            // from crashing the app.
            try {
                super.handleMessage(msg);
                // Each message builds and shows a new dialog, and the field keeps only the latest
                // one, so a dismiss message closes just that one.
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

    private Handler dissmissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field makes a repeated dismiss message do nothing.
                    progressDialog = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        };
    };

    class ItemHolder {
        ImageView icon;
        TextView label;
    }

    // Asks the server for the device's response to the last sent command
    private Handler referenceKeyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                HttpRequest request = new HttpRequest(CommandN.this,
                        "http://api.example:8080/openapiv3.asmx", 2, false,
                        "GetResponse");
                HashMap<String, Object> param = new HashMap<String, Object>();
                // The commandId field is read when the message is handled, so it must already hold
                // the id of the sent command.
                param.put("CommandID", commandId);
                // The time zone is sent as a fixed name, not taken from the phone.
                param.put("TimeZones", "China Standard Time");
                request.setResponseListener(CommandN.this);
                request.execute(param);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        };
    };

    private BroadcastReceiver resultUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for every matching broadcast.
            refreshUnreadBadge();
        }
    };

}
