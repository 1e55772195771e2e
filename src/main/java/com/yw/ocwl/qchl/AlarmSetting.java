/*
 * Screen that shows eleven alarm and notification checkboxes, loads their state from the local
 * database and, when the user leaves, sends any change to the server and mirrors it locally.
 * onCreate wires the views and calls bindAlarmSettings. That method reads the selected device (any
 * LoginMode other than 2) or the selected user (LoginMode 2) and ticks each box whose flag equals
 * "1". The back key and both title buttons call submitAlarmSettings, which returns early when
 * nothing changed and otherwise posts an UpdateDeviceAlarmSet request. onResponse then writes the
 * flags through the matching DAO, starts or stops MService when notifications were toggled, and
 * saves three notification preferences.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.yw.database.DeviceDao;
import com.yw.database.UserDao;
import com.yw.model.DeviceSetting;
import com.yw.model.UserAlarmSetting;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警设置
 */
public class AlarmSetting extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener
{
    private final int initialValue = 0;
    /**
     * Holds this screen, used as the context for HttpRequest and for stopService.
     */
    private Activity activity;
    /**
     * deviceDao and deviceSetting are filled only when LoginMode is not 2, and userDao and
     * userAlarmSetting only when it is 2. The later methods choose between them by reading
     * LoginMode again, so the mode must not change while this screen is open, or they would use an
     * unfilled field.
     */
    private DeviceDao deviceDao;
    private UserDao userDao;
    private DeviceSetting deviceSetting;
    private UserAlarmSetting userAlarmSetting;
    private CheckBox sosAlarmCheck,//SOS报警
            vibrateAlarmCheck,//震动报警
            offlineAlarmCheck,//离线报警
            lowPowerAlarmCheck,//低电量报警
            powerOffAlarmCheck,//开关机报警
            entryFenceAlarmCheck,//进入电子围栏报警
            exitFenceAlarmCheck,//离开电子围栏报警
            expireAlarmCheck,//过期报警
            notificationOnCheck,//是否开启报警通知
            soundAlarmCheck,//声音提示
            shakeAlarmCheck;//震动提示

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting);
        App.getInstance().addActivity(this);
        activity = this;

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        // These lookups must finish before bindAlarmSettings runs, because it calls setChecked on
        // every box.
        sosAlarmCheck = findViewById(R.id.cb_sos_alarm);
        vibrateAlarmCheck = findViewById(R.id.cb_vibrate_alarm);
        offlineAlarmCheck = findViewById(R.id.cb_offline_alarm);
        lowPowerAlarmCheck = findViewById(R.id.cb_low_power_alarm);
        powerOffAlarmCheck = findViewById(R.id.cb_power_off_alarm);
        entryFenceAlarmCheck = findViewById(R.id.cb_entry_fence_alarm);
        exitFenceAlarmCheck = findViewById(R.id.cb_exit_fence_alarm);
        expireAlarmCheck = findViewById(R.id.cb_expire_alarm);
        notificationOnCheck = findViewById(R.id.cb_whether_on);
        soundAlarmCheck = findViewById(R.id.cb_sound);
        shakeAlarmCheck = findViewById(R.id.cb_vibrate);

        bindAlarmSettings();
    }
    
    //绑定报警设置
    private void bindAlarmSettings()
    {
		//顶部标题栏
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getThemeStyle().getTitleBarColor());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getThemeStyle().getTopBackground());
		
        // Any LoginMode other than 2 takes the device branch.
        if (Settings.getInstance().getInt("LoginMode") != 2)
        {
            deviceDao = new DeviceDao();
            // If this lookup yields null, or any flag on it is null, the equals calls below throw
            // NullPointerException.
            deviceSetting = deviceDao.getDevice(Settings.getInstance().getInt("SelectDeviceID"));
            // Only the exact text "1" ticks a box. "0", "true" or "" all leave it clear.
            sosAlarmCheck.setChecked(deviceSetting.getSosAlarm().equals("1"));
            vibrateAlarmCheck.setChecked(deviceSetting.getVibrateAlarm().equals("1"));
            offlineAlarmCheck.setChecked(deviceSetting.getOfflineAlarm().equals("1"));
            lowPowerAlarmCheck.setChecked(deviceSetting.getLowPowerAlarm().equals("1"));
            powerOffAlarmCheck.setChecked(deviceSetting.getPowerOffAlarm().equals("1"));
            entryFenceAlarmCheck.setChecked(deviceSetting.getEntryFenceAlarm().equals("1"));
            exitFenceAlarmCheck.setChecked(deviceSetting.getExitFenceAlarm().equals("1"));
            expireAlarmCheck.setChecked(deviceSetting.getExpireAlarm().equals("1"));
            notificationOnCheck.setChecked(deviceSetting.getNotificationOn().equals("1"));
            soundAlarmCheck.setChecked(deviceSetting.getSoundAlarm().equals("1"));
            shakeAlarmCheck.setChecked(deviceSetting.getShakeAlarm().equals("1"));
        }
        else
        {
            userDao = new UserDao();
            // The user branch mirrors the device branch flag for flag, but the record comes from
            // SelectUserID.
            userAlarmSetting = userDao.getUser(Settings.getInstance().getInt("SelectUserID"));
            sosAlarmCheck.setChecked(userAlarmSetting.getSosAlarm().equals("1"));
            vibrateAlarmCheck.setChecked(userAlarmSetting.getVibrateAlarm().equals("1"));
            offlineAlarmCheck.setChecked(userAlarmSetting.getOfflineAlarm().equals("1"));
            lowPowerAlarmCheck.setChecked(userAlarmSetting.getLowPowerAlarm().equals("1"));
            powerOffAlarmCheck.setChecked(userAlarmSetting.getPowerOffAlarm().equals("1"));
            entryFenceAlarmCheck.setChecked(userAlarmSetting.getEntryFenceAlarm().equals("1"));
            exitFenceAlarmCheck.setChecked(userAlarmSetting.getExitFenceAlarm().equals("1"));
            expireAlarmCheck.setChecked(userAlarmSetting.getExpireAlarm().equals("1"));
            notificationOnCheck.setChecked(userAlarmSetting.getNotificationOn().equals("1"));
            soundAlarmCheck.setChecked(userAlarmSetting.getSoundAlarm().equals("1"));
            shakeAlarmCheck.setChecked(userAlarmSetting.getShakeAlarm().equals("1"));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Sends any change and closes at once, without waiting for onResponse. A server
            // rejection therefore can't keep this screen open.
            case R.id.btn_left:
                submitAlarmSettings();
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;

            // Only submits. The screen closes from onResponse once the server returns Code 1, or
            // stays open with a toast otherwise. If nothing changed, no request is sent and the
            // screen simply stays open.
            case R.id.btn_right:
                submitAlarmSettings();
                break;
        }
    }

    //提交报警设置
    private void submitAlarmSettings()
    {
        //判断是否真的修改
        if (Settings.getInstance().getInt("LoginMode") != 2)
        {
            // Rebuilds "1" or "0" from each box and compares it with the stored string, and skips
            // the request only when all eleven match. A stored value other than "1" or "0", such
            // as null or "", never matches, so it counts as a change and the request is sent.
            if ((notificationOnCheck.isChecked() ? "1" : "0").equals(deviceSetting.getNotificationOn()) && (soundAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getSoundAlarm()) && (shakeAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getShakeAlarm())
                    && (sosAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getSosAlarm()) && (vibrateAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getVibrateAlarm()) && (offlineAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getOfflineAlarm()) && (lowPowerAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getLowPowerAlarm()) && (powerOffAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getPowerOffAlarm()) && (entryFenceAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getEntryFenceAlarm()) && (exitFenceAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getExitFenceAlarm()) && (expireAlarmCheck.isChecked() ? "1" : "0").equals(deviceSetting.getExpireAlarm()))
            {
                return;
            }
        }
        else
        {
            if ((notificationOnCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getNotificationOn()) && (soundAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getSoundAlarm()) && (shakeAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getShakeAlarm())
                    && (sosAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getSosAlarm()) && (vibrateAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getVibrateAlarm()) && (offlineAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getOfflineAlarm()) && (lowPowerAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getLowPowerAlarm()) && (powerOffAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getPowerOffAlarm()) && (entryFenceAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getEntryFenceAlarm()) && (exitFenceAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getExitFenceAlarm()) && (expireAlarmCheck.isChecked() ? "1" : "0").equals(userAlarmSetting.getExpireAlarm()))
            {
                return;
            }
        }
        HttpRequest request = new HttpRequest(activity, 0, true, "UpdateDeviceAlarmSet");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The stored login name and password go with every request.
        params.put("loginName", Settings.getInstance().getString("LoginName"));//登录名
        params.put("password", Settings.getInstance().getString("LoginPwd"));//登录密码
        // In LoginMode 2, deviceId carries SelectDeviceID and TypeId is 0. In every other mode
        // deviceId is sent as 0 and TypeId as 1.
        if (Settings.getInstance().getInt("LoginMode") == 2)
        {
            params.put("deviceId", Settings.getInstance().getInt("SelectDeviceID"));
        }
        else
        {
            params.put("deviceId", 0);
        }
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));//登录模式
        params.put("TypeId", Settings.getInstance().getInt("LoginMode") == 2 ? 0 : 1);
		// Example: with notification and sound on and everything else off, the string is
		// "1-1-0-0-0-0-0-0-0-0-0-1-1". The slot order differs from the field order above, so
		// moving a term shifts which flag the receiver reads at each position.
		params.put("alarmSet", (notificationOnCheck.isChecked() ? "1" : "0") + "-" + (soundAlarmCheck.isChecked() ? "1" : "0") + "-" + (shakeAlarmCheck.isChecked() ? "1" : "0") + "-" + (sosAlarmCheck.isChecked() ? "1" : "0") + "-" + (offlineAlarmCheck.isChecked() ? "1" : "0") + "-" + (lowPowerAlarmCheck.isChecked() ? "1" : "0") + "-" + (entryFenceAlarmCheck.isChecked() ? "1" : "0") + "-" + (exitFenceAlarmCheck.isChecked() ? "1" : "0") + "-" + (powerOffAlarmCheck.isChecked() ? "1" : "0") + "-" + (expireAlarmCheck.isChecked() ? "1" : "0") + "-" + (vibrateAlarmCheck.isChecked() ? "1" : "0") + "-" + 1 + "-" + 1);//{通知 - 声音 - 震动 - SOS - 离线 - 低电 - 进入围栏 - 离开围栏 - 开关机 - 过期 - 震动报警 - 1 - 1}
        // The listener must be set before execute so that the reply reaches onResponse.
        request.setResponseListener(this);
        request.execute(params);
    }

    @Override
    public void onResponse(String where, int code, String message)
    {
        try
        {
            // The body is parsed before code is checked. A non-JSON message with any code goes
            // straight to the catch block and is only printed.
            JSONObject jsonObject = new JSONObject(message);
            // Only code 0 is handled. Any other code falls through with no message and leaves the
            // screen as it is.
            if (code == 0)
            {
                // Only Code 1 in the JSON body counts as accepted. Any other value shows
                // alter_fail and writes nothing locally.
                if (jsonObject.getInt("Code") == 1)
                {
                    // The values are read from the checkboxes as they are now, not as they were
                    // when the request left. If a box is toggled while the request is in flight,
                    // the newer state is stored locally.
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("IsSOS", sosAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsVibrate", vibrateAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsOffLine", offlineAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsLowbat", lowPowerAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsPowerOff", powerOffAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsEnter", entryFenceAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsExit", exitFenceAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsExpired", expireAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsOpen", notificationOnCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsSound", soundAlarmCheck.isChecked() ? "1" : "0");
                    updateValues.put("IsShake", shakeAlarmCheck.isChecked() ? "1" : "0");
                    if (Settings.getInstance().getInt("LoginMode") != 2)
                    {
                        // Writes to the database only. deviceSetting still holds the values loaded
                        // in bindAlarmSettings, which is what lets the next lines compare the old
                        // notification flag with the new one.
                        deviceDao.updateDevice(Settings.getInstance().getInt("SelectDeviceID"), updateValues);
                        // The service is started only on an off-to-on change and stopped only on
                        // an on-to-off change. An unchanged switch leaves MService as it is.
                        if (notificationOnCheck.isChecked() && deviceSetting.getNotificationOn().equals("0"))
                        {
                            Intent service = new Intent(this, MService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //8.0以上启动前台服务
                                startForegroundService(service);
                            } else {
                                startService(service);
                            }
                        }
                        else if (!notificationOnCheck.isChecked() && deviceSetting.getNotificationOn().equals("1"))
                        {
                            stopService(new Intent(activity, MService.class));
                        }
                    }
                    else
                    {
                        // Same order as the device branch: the database update doesn't touch
                        // userAlarmSetting, so the old notification flag is still available for
                        // the comparison below.
                        userDao.updateUserValues(Settings.getInstance().getInt("SelectUserID"), updateValues);
                        if (notificationOnCheck.isChecked() && userAlarmSetting.getNotificationOn().equals("0"))
                        {
                            Intent service = new Intent(this, MService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //8.0以上启动前台服务
                                startForegroundService(service);
                            } else {
                                startService(service);
                            }
                        }
                        else if (!notificationOnCheck.isChecked() && userAlarmSetting.getNotificationOn().equals("1"))
                        {
                            stopService(new Intent(activity, MService.class));
                        }
                    }
                    // These three preferences are rewritten on every accepted save, whether or not
                    // they changed.
                    Settings.getInstance().putBoolean("IsNoti", notificationOnCheck.isChecked());
                    Settings.getInstance().putBoolean("IsNotiSound", soundAlarmCheck.isChecked());
                    Settings.getInstance().putBoolean("IsNotiVibrate", shakeAlarmCheck.isChecked());
                    finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                }
                else
                {
                    MessageToast.makeText(R.string.alter_fail).show();
                }
            }
        }
        catch (JSONException e)
        {
            // A parse failure is only printed. No toast is shown and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A back press submits and closes in one step, like the left button. Returning true stops
        // the default back handling from finishing the screen a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
			submitAlarmSettings();
            finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
