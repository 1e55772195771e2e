/*
 * Runs a foreground service that keeps asking the server for new alarm messages and turns each one
 * into a system notification. Two triggers feed the same handler. A background thread posts a
 * message every 10 seconds while logged in and every 45 seconds otherwise. A repeating
 * AlarmManager broadcast every 20 seconds is caught by a receiver registered in onCreate. The
 * handler sends a request whose reply reaches onResponse, which posts notifications, stores the
 * newest message ID and unread count in Settings, and broadcasts an unread-message update.
 * onCreate must run before onStartCommand, which creates the channels showNotification selects by
 * name, starts the thread and arms the alarm; onDestroy cancels notifications, thread, alarm and
 * receiver.
 */
package com.yw.ocwl.qchl.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.yw.database.DeviceDao;
import com.yw.ocwl.qchl.Loading;
import com.yw.ocwl.qchl.MainDevice;
import com.yw.ocwl.qchl.MainUser;
import com.yw.ocwl.qchl.R;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service registers itself as the listener of every request it builds, so each reply reaches
 * onResponse whichever trigger caused it.
 */
public class MService extends Service implements HttpRequest.ResponseListener {
    /**
     * Armed with a 20-second repeating wake-up alarm on each start, and cancelled in onDestroy.
     */
    private AlarmManager alarmManager;
    /**
     * Built once in onCreate. Cancelling in onDestroy matches the alarm only because this same
     * PendingIntent is reused for every setRepeating call.
     */
    private PendingIntent alarmIntent;
    /**
     * Set to this in onCreate and used as the Context for intents, notifications and requests, so
     * none of them may run before onCreate.
     */
    private MService context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created in onCreate and started on the first start command. A Thread object can be started
     * only once.
     */
    private Thread pollThread = null;
    private boolean running = true;
    private DeviceDao helper = new DeviceDao();
    private NotificationManager notificationManager;
    private String channelId = "Notification";
    private String soundChannelId = "Notification_Sound";
    private String vibrationChannelId = "Notification_Vibration";
    private String soundVibrationChannelId = "Notification_Sound_Vibration";

    /**
     * Each alarm broadcast triggers one poll through the handler, exactly like the thread's
     * messages. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pollHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Both triggers post message 0 here, so requests are issued on the looper of the thread that
     * constructed the service, not on the poll thread. Any exception is printed, and that poll is
     * skipped until the next message.
     */
    private Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (Settings.getInstance().getInt("LoginMode") == 2) {
                    // The last seen message ID is kept per user in login mode 2 and per device
                    // otherwise. The keys here must match the ones written back in
                    // onResponse.
                    requestNewWarnings(Settings.getInstance().getLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectUserID")));
                } else {
                    requestNewWarnings(Settings.getInstance().getLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectDeviceID")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set once a notification in the current reply has used the user's vibration and sound
     * settings. onResponse resets it per reply, so a batch of three alarms alerts audibly or by
     * vibration only for the first.
     */
    private boolean soundPlayed = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned before anything below or any later callback uses context.
        context = this;
        notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        //轮询线程
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends only when an interrupt arrives during sleep, which onDestroy
                    // causes. The InterruptedException then leaves the loop.
                    while (true) {
                        pollHandler.sendEmptyMessage(0);
                        // Login is checked again each round, so logging in or out changes the wait
                        // from the next sleep on: 45 s when logged out, 10 s when logged in.
                        if(!App.getInstance().isLoggedIn()){
                            Thread.sleep(45000);
                        }else{
                            Thread.sleep(10000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        //定时广播
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The same action string names both the PendingIntent and the receiver's filter, so alarm
        // broadcasts reach alarmReceiver. Changing only one of them stops alarm-driven polling.
        String alarmAction = getPackageName() + ".MService";
        Intent alarmIntent = new Intent();
        alarmIntent.setAction(alarmAction);
        this.alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(alarmAction);
        registerReceiver(alarmReceiver, filter);

        Intent intent = new Intent();
        if (Settings.getInstance().getInt("LoginMode") == 2) {
            intent.setClass(context, MainUser.class);
        } else {
            intent.setClass(context, MainDevice.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MServer", "onStartCommand");

        // ID of the persistent foreground notification. Alarm notifications are posted through
        // notify with device IDs instead.
        int notificationID = 1;

        //创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a channel's sound and vibration are fixed once its ID exists.
            // Creating the same IDs on every start command therefore keeps the first settings.
            // This base channel is silent and does not vibrate.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            //0.声音通知渠道
            NotificationChannel notificationSoundChannel = new NotificationChannel(soundChannelId, soundChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationSoundChannel.enableLights(false);
            notificationSoundChannel.setShowBadge(false);
            notificationSoundChannel.enableVibration(false);
            // Plays the raw resource notification_voice without vibration. The next two channels
            // add vibration without and with sound, which gives the four combinations
            // showNotification selects by suffix.
            notificationSoundChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_voice), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationSoundChannel);
            }

            //1.震动通知渠道
            NotificationChannel notificationVibrationChannel = new NotificationChannel(vibrationChannelId, vibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationVibrationChannel.enableLights(false);
            notificationVibrationChannel.setShowBadge(false);
            notificationVibrationChannel.enableVibration(true);
            notificationVibrationChannel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationVibrationChannel);
            }

            //2.声音震动通知渠道
            NotificationChannel notificationSoundVibrationChannel = new NotificationChannel(soundVibrationChannelId, soundVibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationSoundVibrationChannel.enableLights(false);
            notificationSoundVibrationChannel.setShowBadge(false);
            notificationSoundVibrationChannel.enableVibration(true);
            notificationSoundVibrationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_voice), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationSoundVibrationChannel);
            }
        }

        // Tapping the foreground notification opens the main screen for the login mode as read at
        // this start command.
        Intent intent2 = new Intent();
        if (Settings.getInstance().getInt("LoginMode") == 2) {
            intent2.setClass(MService.this, MainUser.class);
        } else {
            intent2.setClass(MService.this, MainDevice.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(MService.this, 0, intent2, 0);
        Notification.Builder builder;
        // The branches differ only in setChannelId, which Android 8 and later need to post to a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(MService.this).setChannelId(channelId);
            Notification notification = builder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_noti)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
            notification.defaults = Notification.DEFAULT_VIBRATE;
            startForeground(notificationID, notification);
        } else {
            builder = new Notification.Builder(MService.this);
            Notification notification = builder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_noti)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
            notification.defaults = Notification.DEFAULT_VIBRATE;
            startForeground(notificationID, notification);
        }

        // On later start commands the thread is already started, so start() throws
        // IllegalThreadStateException. The catch absorbs it, so only one poll thread ever runs.
        if (pollThread != null) {
            try {
                pollThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setRepeating with the same PendingIntent replaces any earlier alarm. It fires now, then
        // every 20,000 ms, and RTC_WAKEUP wakes the device.
        if (alarmManager != null)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, //ELAPSED_REALTIME 相对时间，ELAPSED_REALTIME_WAKEUP相对时间就会唤醒手机
                    System.currentTimeMillis(), 20000, alarmIntent);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The default onStartCommand, reached through the super call above, calls onStart. The thread
     * start therefore runs a second time and is caught, and the alarm is simply re-armed.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("MServer", "onStart");

        if (pollThread != null) {
            try {
                pollThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (alarmManager != null)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, //ELAPSED_REALTIME 相对时间，ELAPSED_REALTIME_WAKEUP相对时间就会唤醒手机
                    System.currentTimeMillis(), 20000, alarmIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Removes every notification this app posted, including alarm notifications for devices.
        notificationManager.cancelAll();

        if (pollThread != null) {
            // The interrupt wakes the thread from sleep and ends its loop.
            pollThread.interrupt();
        }
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }

        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(alarmReceiver);
    }

    /**
     * Builds the tap intent for one alarm: the main screen for the login mode, with the alarm's
     * NotificationType as the "type" extra. CLEAR_TOP brings an existing main screen forward
     * instead of stacking another one.
     */
    private void showAlarm(int messageId, String name, int type, String exType) {
        Intent intent = new Intent();
        if (Settings.getInstance().getInt("LoginMode") == 2) {
            intent.setClass(context, MainUser.class);
        } else {
            intent.setClass(context, MainDevice.class);
        }
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the first alarm of a reply uses the stored IsNotiVibrate and IsNotiSound flags.
        // Later alarms in the same reply pass false, false and are posted without alert.
        if (!soundPlayed) {
            showNotification(name, exType, intent, messageId, /*通知震动*/Settings.getInstance().getBoolean("IsNotiVibrate"),/*通知声音*/Settings.getInstance().getBoolean("IsNotiSound"));
            soundPlayed = true;
        } else {
            showNotification(name, exType, intent, messageId, false, false);
        }
    }

    /**
     * @param soundnotify      true 指定了通知的声音，false 不指定通知的声音
     * @param vibrationnotify  true 指定了通知的震动，false 不指定通知的震动
     */
    void showNotification(String title, String content, Intent intent, int messageId, boolean vibrationnotify, boolean soundnotify) {

        // The request code is the notification's ID, so each notification keeps its own "type";
        // FLAG_UPDATE_CURRENT rewrites only the one it replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Appends suffixes in a fixed order. Sound and vibration give
            // Notification_Sound_Vibration, vibration alone gives Notification_Vibration, and
            // neither gives Notification. This order must match the IDs created in onStartCommand,
            // or the notification targets a channel that was never created.
            String realChannelId = channelId;
            if(soundnotify){
                realChannelId +="_Sound";
            }
            if(vibrationnotify){
                realChannelId +="_Vibration";
            }
            Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, realChannelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(largeBitmap)
                    .setAutoCancel(true);

            // These builder settings mirror the chosen channel. On Android 8 and later the
            // channel's own settings are the ones the system applies.
            if(vibrationnotify) {
                notificationCompatBuilder.setDefaults(Notification.DEFAULT_VIBRATE);//震动
            }
            if(soundnotify) {
                notificationCompatBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_voice));//声音通知
            }
            notification = notificationCompatBuilder.build();
        } else {
            Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            // Below Android 8 there are no channels, so sound and vibration come only from the
            // builder calls below. The small icon here is ic_noti rather than ic_launcher.
            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_noti)
                    .setLargeIcon(largeBitmap)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            if(vibrationnotify) {
                notificationCompatBuilder.setDefaults(Notification.DEFAULT_VIBRATE);//震动
            }
            if(soundnotify) {
                notificationCompatBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_voice));//声音通知
            }
            notification = notificationCompatBuilder.build();
        }
        // messageId is the DeviceID passed by onResponse. A new alarm for a device therefore
        // replaces that device's earlier notification instead of adding another.
        notificationManager.notify(messageId, notification);
    }

    //手机端报警轮询
    private void requestNewWarnings(int maxMessageId) {
        // A new request is built for each poll. Credentials and login mode are read from Settings
        // now, so a changed login takes effect on the next poll.
        HttpRequest httpRequest = new HttpRequest(context, 1, true, "GetNewWarn");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("loginName", Settings.getInstance().getString("LoginName"));
        parameters.put("password", Settings.getInstance().getString("LoginPwd"));
        parameters.put("loginType", Settings.getInstance().getInt("LoginMode"));
        // maxMessageId is the value the handler read under the per-user or per-device key that
        // onResponse writes.
        parameters.put("maxMessageId", maxMessageId);
        parameters.put("pageSize", 1);
        httpRequest.setResponseListener(this);
        httpRequest.execute(parameters);
    }

    /**
     * Only responseCode 1 is handled; other values fall through the switch and do nothing. Within
     * it, Code 1 delivers messages and Code 4 shows a password-error toast and logs out.
     */
    @Override
    public void onResponse(String mode, int responseCode, String body) {
        try {
            JSONObject jObject = new JSONObject(body);
            switch (responseCode) {
                case 1:
                    int resultCode = jObject.getInt("Code");
                    if (resultCode == 1) {
                        JSONArray jarray = jObject.getJSONArray("MessageList");
                        // Reset for every reply, so each batch gets one alerting notification.
                        soundPlayed = false;
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject object = jarray.getJSONObject(i);
                            String exType = "";
                            // Types not listed below leave exType empty. The notification then
                            // shows the device name with no text.
                            int type = object.getInt("NotificationType");
                            switch (type) {
                                case 1:
                                    exType = getResources().getString(R.string.alarmZoneIn);
                                    break;
                                case 2:
                                    exType = getResources().getString(R.string.alarmZoneOut);
                                    break;
                                case 3:
                                    exType = getResources().getString(R.string.alarmLowPower);
                                    break;
                                case 4:
                                    exType = getResources().getString(R.string.Speed_Alarm);
                                    break;
                                case 5:
                                    exType = getResources().getString(R.string.alarmSOS);
                                    break;
                                case 6:
                                    exType = getResources().getString(R.string.alarmDisPower);
                                    break;
                                case 7:
                                    exType = getResources().getString(R.string.alarmVibration);
                                    break;
                                case 8:
                                    exType = getResources().getString(R.string.alarmDisplacement);
                                    break;
                                case 9:
                                    exType = getResources().getString(R.string.alarmOffline);
                                    break;
                                case 10:
                                    exType = getResources().getString(R.string.alarmFatigue);
                                    break;
                                case 11:
                                    exType = getResources().getString(R.string.alarmVSS);
                                    break;
                                case 12:
                                    exType = getResources().getString(R.string.alarmOilAnomaly);
                                    break;
                                case 13:
                                    exType = getResources().getString(R.string.alarmRouteDeviation);
                                    break;
                                case 14:
                                    exType = getResources().getString(R.string.alarmIllegalLaunch);
                                    break;
                                case 15:
                                    exType = getResources().getString(R.string.alarmDeviceFailure);
                                    break;
                                case 29:
                                    exType = getResources().getString(R.string.Full_electric_reminder);
                                    break;
                                case 28:
                                    exType = getResources().getString(R.string.remove_alarm);
                                    break;
                                case 32:
                                    exType = getResources().getString(R.string.alarmCutLine);
                                    break;
                                case 31:
                                    exType = getResources().getString(R.string.alarmFallOff);
                                    break;
                                case 33:
                                    exType = getResources().getString(R.string.alarmUncap);
                                    break;
                                case 34:
                                    exType = getResources().getString(R.string.alarmPhone);
                                    break;
                                case 35:
                                    exType = getResources().getString(R.string.Tilting_alarm);
                                    break;
                                case 61:
                                    exType = getResources().getString(R.string.sound_alarm_setting);
                                    break;
                            }
                            // DeviceID, not the message's own ID, becomes both the notification ID
                            // and the PendingIntent request code.
                            showAlarm(object.getInt("DeviceID"),
                                    object.getString("DeviceName"),
                                    type,
                                    exType);
                        }
                        // Element 0's ExceptionID becomes the stored maximum. With an empty
                        // MessageList, getJSONObject(0) throws JSONException, which is caught
                        // below. Neither stored value then changes and no broadcast is sent.
                        if (Settings.getInstance().getInt("LoginMode") == 2) {
                            //Update new exception message id to user
                            Settings.getInstance().putLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectUserID"), jarray.getJSONObject(0).getInt("ExceptionID"));
                            // The unread count grows by the batch size: a stored 2 plus a list of
                            // 3 stores 5. The key owner matches the MaxMsgID line above.
                            Settings.getInstance().putLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"), Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID")) + jarray.length());
                        } else {
                            //Update new exception message id to device
                            Settings.getInstance().putLoginModeInt("MaxMsgID", Settings.getInstance().getInt("SelectDeviceID"), jarray.getJSONObject(0).getInt("ExceptionID"));
                            Settings.getInstance().putLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectDeviceID"), Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectDeviceID")) + jarray.length());
                        }
                        // Sent only after both values are stored, so receivers reading UnReadMsg
                        // see the new count.
                        Intent intent = new Intent("OCWL.BrodcastForUnreadMsg");
                        sendBroadcast(intent);
                    } else if (resultCode == 4){
                        // Auto-login is switched off, and all activities and the account cache are
                        // cleared. Then the service stops itself and opens Loading. stopService
                        // leads to onDestroy, which ends the thread, cancels the alarm and removes
                        // notifications.
                        MessageToast.makeText(R.string.pwd_error_and_login).show();
                        Settings.getInstance().putBoolean("LoginAuto", false);
                        App.getInstance().finishAllActivities();
                        App.clearAccountCache();
                        stopService(new Intent(context, MService.class));
                        // NEW_TASK is required to start an activity from a service context.
                        Intent intent = new Intent(context, Loading.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
            }
        } catch (JSONException e) {
            // A malformed body or a missing field ends handling of the whole reply. Notifications
            // already posted earlier in the loop remain, but MaxMsgID and UnReadMsg are not
            // updated.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
