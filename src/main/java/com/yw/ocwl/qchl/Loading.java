/*
 * Runs the splash screen, which either replays a saved automatic login or hands over to the login
 * mode chooser after 1.5 seconds. With auto-login on, onCreate sends two requests and starts a
 * 5-second timeout: a device-info request (any mode but 2) or a user-info request (mode 2), plus a
 * setting-format request. Every reply lands in onResponse, which tells them apart by the request
 * type given to each HttpRequest. In mode 2 the user-info reply chains a device-list request, and
 * only that reply opens MainUser; the other modes open MainDevice from the device-info reply.
 * Settings, the user and device tables and the countdown timer are shared by these steps, and
 * onNetworkChanged sends the same requests again when connectivity returns.
 */
package com.yw.ocwl.qchl;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.yw.database.DeviceDao;
import com.yw.database.UserDao;
import com.yw.model.DeviceSetting;
import com.yw.model.UserAlarmSetting;
import com.yw.ocwl.qchl.broadcastreceiver.NetBroadcastReceiver;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.App;
import com.yw.utils.CountdownTimerWrapper;
import com.yw.utils.HttpRequest;
import com.yw.utils.NetworkUtils;
import com.yw.utils.Settings;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动加载页面(自动登录时获取用户和设备信息)
 */
public class Loading extends BaseActivity implements NetBroadcastReceiver.NetworkChangeListener, HttpRequest.ResponseListener {

    /**
     * This activity, kept so anonymous listeners and request callbacks can refer to it; it is set
     * in onCreate before any request is built.
     */
    private Loading loadingActivity;
    private UserDao userStore;
    private DeviceDao deviceStore;
    /**
     * Request type codes handed to each HttpRequest and returned as requestType in onResponse,
     * which branches on them, so each code must stay distinct.
     */
    private final int requestTypeDeviceInfo = 1;
    private final int requestTypeUserInfo = 2;
    private final int requestTypeDeviceList = 3;
    private final int requestTypeDeviceSetFormat = 4;
    /**
     * Created only when auto-login is on in onCreate, so it is null on the plain redirect path;
     * onDestroy and the no-network branch of onNetworkChanged check for null before cancelling it.
     */
    private CountdownTimerWrapper countdownTimer;
    /**
     * Registered in onCreate and unregistered in onDestroy; this activity also adds itself to the
     * receiver's static listener list to get onNetworkChanged.
     */
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading);

        loadingActivity = this;
        // Registers this screen with App; onResponse later calls App's finishAllActivities before
        // opening a main screen.
        App.getInstance().addActivity(this);
        // 数据库操作对象
        userStore = new UserDao();
        deviceStore = new DeviceDao();

        // The info request and the format request are independent. Only the device-info or
        // device-list reply cancels the timer, so the timer's message appears if neither arrives
        // and parses within 5 seconds.
        if (Settings.getInstance().getBoolean("LoginAuto")) {
            // 判断登录模式(设备或账号)
            if (Settings.getInstance().getInt("LoginMode") != 2) {
                // 获取设备信息
                requestDeviceInfo();
            } else {
                // 获取用户信息
                requestUserInfo();
            }
            // 获取设备设置格式
            requestDeviceSetFormat();
            // 倒计时
            initCountdown();
            countdownTimer.start();
        } else {
            // Without auto-login the splash stays up for 1500 ms, then loginRedirectTask messages
            // loginRedirectHandler, which opens LoginMode; onDestroy drops this if the screen
            // closes first.
            loginRedirectHandler.postDelayed(loginRedirectTask, 1500);
        }
        // 设置主题背景图
        applyBackground();
        // 注册网络状态监听
        NetBroadcastReceiver.listeners.add(this);
        // The filter admits only connectivity change broadcasts; onDestroy undoes both the
        // registration and the listener entry.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 初始化自动登录超时计时器
     */
    private void initCountdown() {
        // 自动登录超时连接
        countdownTimer = new CountdownTimerWrapper(5000, 1000);
        // Runs 5000 ms in 1000 ms ticks; only onFinish is set, and it runs when no reply cancelled
        // the timer in time.
        countdownTimer.setOnFinishListener(new CountdownTimerWrapper.OnFinishListener() {
            @Override
            public void onFinish() {
                // Network type 3 is treated as no connection here, as in onNetworkChanged. With a
                // connection the user is told loading is taking effort, otherwise that the network
                // is unavailable; the screen stays open either way.
                if (NetworkUtils.getNetworkType(loadingActivity) != 3) {
                    Toast toast = MessageToast.makeText(R.string.effort_load);
                    toast.setDuration(1000 * 5);
                    toast.show();
                } else {
                    MessageToast.makeText(R.string.network_not_available).show();
                }
            }
        });
    }

    /**
     * 设置主题
     */
    private void applyBackground() {
        // 获取主题信息
        findViewById(R.id.rl_parent).setBackgroundResource(App.getInstance().getThemeStyle().getLoadingBackground());
    }

    /**
     * 获取设备信息
     */
    private void requestDeviceInfo() {
        // Sends the stored credentials and login mode to GetDeviceInfo; onResponse handles the
        // reply under requestTypeDeviceInfo.
        HttpRequest httpRequest = new HttpRequest(loadingActivity, requestTypeDeviceInfo, false, "GetDeviceInfo");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        if (Settings.getInstance().getInt("LoginMode") == 2) {
            params.put("deviceId", 1);
        } else {
            params.put("deviceId", "0");
        }
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));
        httpRequest.setResponseListener(loadingActivity);
        httpRequest.execute(params);
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        // On success its reply calls requestDeviceList, so in account mode the user info is always
        // stored before the device list is asked for.
        HttpRequest httpRequest = new HttpRequest(loadingActivity, requestTypeUserInfo, false, "GetUserInfo");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));
        httpRequest.setResponseListener(loadingActivity);
        httpRequest.execute(params);
    }

    /**
     * 获取设备列表
     */
    private void requestDeviceList() {
        // Adds the selected user ID and that user's stored comma-separated device list to the
        // credentials; onResponse handles the reply under requestTypeDeviceList.
        HttpRequest httpRequest = new HttpRequest(loadingActivity, requestTypeDeviceList, false, "GetDeviceList");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));
        params.put("userId", Settings.getInstance().getInt("SelectUserID"));
        params.put("devices", Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
        httpRequest.setResponseListener(loadingActivity);
        httpRequest.execute(params);

        // 保存当前选择相应的设备ID
        String devices = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"));
        // Keeps SelectDeviceID consistent with the stored list after the request parameters are
        // built. With "5,8,12" and a selection of 7, ",5,8,12," lacks ",7,", so 12, the last
        // entry, becomes the selection; with "9" the selection becomes 9; with an empty or null
        // list it becomes 0.
        if (!TextUtils.isEmpty(devices)) {
            // Wrapping both the list and the ID in commas makes the check match whole entries
            // only, so 1 is not found inside 12.
            if (devices.contains(",")) {
                // 该用户下有多个设备
                // 判断当前选中的设备是否在设备列表中，不在则选中设备设为列表中最后一个设备
                if (!("," + devices + ",").contains("," + Settings.getInstance().getInt("SelectDeviceID") + ",")) {
                    String[] deviceArrays = devices.split(",");
                    // 保存状态为选中的设备ID
                    Settings.getInstance().putInt("SelectDeviceID", Integer.valueOf(deviceArrays[deviceArrays.length - 1]));
                }
            } else {
                // 保存状态为选中的设备ID
                Settings.getInstance().putInt("SelectDeviceID", Integer.valueOf(devices));
            }
        } else {
            // 该用户下没有设备
            // 保存状态为选中的设备ID
            Settings.getInstance().putInt("SelectDeviceID", 0);
        }
    }

    /**
     * 获取设备设置格式
     */
    private void requestDeviceSetFormat() {
        // Asks for per-model setting formats in the UI language. This request is independent of
        // the login chain, and its reply neither navigates nor cancels the timer.
        HttpRequest httpRequest = new HttpRequest(loadingActivity, requestTypeDeviceSetFormat, false, "GetDeviceSetFormat");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", Settings.getInstance().getString("LoginName"));
        params.put("password", Settings.getInstance().getString("LoginPwd"));
        params.put("loginType", Settings.getInstance().getInt("LoginMode"));
        // getLanguage gives a language code such as "zh", while onResponse keys the stored results
        // by the locale's country code.
        params.put("language", getResources().getConfiguration().locale.getLanguage());
        httpRequest.setResponseListener(this);
        httpRequest.execute(params);
    }

    /**
     * 登录返回
     *
     * @param tag         标志
     * @param requestType 回调类型
     * @param result      请求结果
     */
    @Override
    public void onResponse(String tag, int requestType, String result) {
        // Any JSONException, from unparseable text or a missing required key, is caught below and
        // only printed. The rest of that branch is skipped, including navigation and the timer
        // cancel where the branch has them, so the timer's onFinish message appears later.
        try {
            JSONObject json = new JSONObject(result);
            if (requestType == requestTypeDeviceInfo) {
                // Code 1 means success for every request type handled here; any other value takes
                // the failure path below.
                if (json.getInt("Code") == 1) {
                    // 获取当前选中的设备ID
                    Settings.getInstance().putInt("SelectDeviceID", json.getInt("DeviceId"));

                    // Keys read directly with getString or getInt are required and throw when
                    // absent; keys guarded by has() are optional and leave that setting at its
                    // default.
                    DeviceSetting device = new DeviceSetting();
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

                    if (json.has("sendCommand")) {
                        device.setSendCommand(json.getString("sendCommand"));
                    }
                    if (json.has("model2")) {
                        device.setModel2(json.getInt("model2"));
                    }
                    if (json.has("icon")) {
                        device.setIcon(json.getInt("icon"));
                    }
                    if (json.has("isCall")) {
                        // isCall arrives as a JSON boolean and is stored as "1" or "0", the same
                        // string convention the alarm flags use.
                        device.setIsCall(json.getBoolean("isCall") ? "1" : "0");
                    }
                    if (json.has("phoneSOS")) {
                        device.setPhoneSOS(json.getString("phoneSOS"));
                    }
                    if (json.has("phoneCount")) {
                        device.setPhoneCount(json.getInt("phoneCount"));
                    }
                    if (json.has("isLBS")) {
                        device.setIsLBS(json.getString("isLBS"));
                    }
                    if (json.has("isWifi")) {
                        device.setIsWifi(json.getString("isWifi"));
                    }

                    // 设置每个设备的提示音和振动的状态
                    Settings.getInstance().putBoolean("IsNoti", device.getNotificationOn().equals("1"));
                    // A flag counts as on only when the server string is exactly "1"; any other
                    // value, such as "0" or "true", turns it off.
                    Settings.getInstance().putBoolean("IsNotiSound", device.getSoundAlarm().equals("1"));
                    Settings.getInstance().putBoolean("IsNotiVibrate", device.getShakeAlarm().equals("1"));

                    deviceStore.saveDevice(device);

                    // Clears App's activity list first, then starts MainDevice as a new task with
                    // the slide-in animation.
                    App.getInstance().finishAllActivities();
                    Intent intent = new Intent(loadingActivity, MainDevice.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                } else {
                    MessageToast.makeText(R.string.get_device_info_fail).show();
                    // Turning LoginAuto off means the next launch takes the 1.5-second redirect
                    // instead of retrying the same credentials; MService is stopped and the user
                    // is sent to the mode chooser.
                    Settings.getInstance().putBoolean("LoginAuto", false);
                    stopService(new Intent(loadingActivity, MService.class));
                    Intent intent = new Intent(loadingActivity, LoginMode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                // Runs after either outcome, so the timeout message does not follow a device-info
                // reply that parsed.
                countdownTimer.cancel();
            } else if (requestType == requestTypeUserInfo) {
                if (json.getInt("Code") == 1) {
                    // 保存当前选择相应的用户ID
                    Settings.getInstance().putInt("SelectUserID", json.getInt("UserID"));

                    // Every key read here is required, so one missing key aborts the branch
                    // through the JSONException catch before anything is saved.
                    UserAlarmSetting user = new UserAlarmSetting();
                    user.setUserId(json.getInt("UserID"));
                    user.setUserName(json.getString("UserName"));
                    user.setLoginName(json.getString("LoginName"));
                    user.setAvatar(json.getString("HeadImg"));
                    user.setNickname(json.getString("FirstName"));
                    user.setPhone(json.getString("CellPhone"));
                    user.setEmail(json.getString("PrimaryEmail"));
                    user.setAddress(json.getString("Address1"));
                    user.setSosAlarm(json.getString("IsSOS"));
                    user.setVibrateAlarm(json.getString("IsVibrate"));
                    user.setOfflineAlarm(json.getString("IsOffLine"));
                    user.setLowPowerAlarm(json.getString("IsLowbat"));
                    user.setPowerOffAlarm(json.getString("IsPowerOff"));
                    user.setEntryFenceAlarm(json.getString("IsEnter"));
                    user.setExitFenceAlarm(json.getString("IsExit"));
                    user.setExpireAlarm(json.getString("IsExpired"));
                    user.setNotificationOn(json.getString("IsOpen"));
                    user.setSoundAlarm(json.getString("IsSound"));
                    user.setShakeAlarm(json.getString("IsShake"));

                    // 设置用户的提示音和振动的状态
                    Settings.getInstance().putBoolean("IsNoti", user.getNotificationOn().equals("1"));
                    Settings.getInstance().putBoolean("IsNotiSound", user.getSoundAlarm().equals("1"));
                    Settings.getInstance().putBoolean("IsNotiVibrate", user.getShakeAlarm().equals("1"));

                    // Clears the user table before saving, so it then holds just the logged-in
                    // user; the device-list reply adds the other users and updates this one in
                    // place.
                    userStore.deleteAllUsers();
                    userStore.saveUser(user);

                    // 获取设备列表
                    requestDeviceList();
                } else {
                    // Same reset as the device path. The timer is not cancelled here and keeps
                    // running until it finishes or another reply cancels it.
                    MessageToast.makeText(R.string.get_user_info_fail).show();
                    Settings.getInstance().putBoolean("LoginAuto", false);
                    stopService(new Intent(loadingActivity, MService.class));
                    Intent intent = new Intent(loadingActivity, LoginMode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } else if (requestType == requestTypeDeviceList) {
                // On success DeviceCode and UserCode report the two lists separately: 1 means a
                // list follows, 2 means it is empty and shows a no-data toast.
                if (json.getInt("Code") == 1) {
                    DeviceSetting device;
                    JSONObject j;

                    int deviceCode = json.getInt("DeviceCode");
                    // The device table is emptied before DeviceCode is checked, so for code 2 or
                    // any other code it stays empty afterwards.
                    deviceStore.deleteAllDevices();
                    if (deviceCode == 1) {
                        JSONArray deviceList = json.getJSONArray("DeviceList");
                        for (int i = 0; i < deviceList.length(); i++) {
                            j = deviceList.getJSONObject(i);
                            device = new DeviceSetting();

                            // DeviceId, CellPhone, DeviceName, SerialNumber, CarNowStatus,
                            // ParentId and IsSelected are required for each entry; one missing key
                            // stops the loop, and the devices before it stay saved.
                            device.setDeviceId(j.getInt("DeviceId"));
                            device.setCellPhone(j.getString("CellPhone"));
                            device.setDeviceName(j.getString("DeviceName"));
                            device.setSerialNumber(j.getString("SerialNumber"));
                            device.setCarNowStatus(j.getString("CarNowStatus"));
                            if (j.has("ShowDW")) {
                                device.setShowDW(j.getInt("ShowDW"));
                            }
                            if (j.has("Model")) {
                                device.setModel(j.getInt("Model"));
                            }
                            if (j.has("ModelName")) {
                                device.setModelName(j.getString("ModelName"));
                            }
                            device.setParentId(j.getString("ParentId"));
                            device.setIsSelected(j.getString("IsSelected"));
                            // Every device from the list is saved at level 1.
                            device.setLevel(1);

                            if (j.has("sendCommand")) {
                                device.setSendCommand(j.getString("sendCommand"));
                            }
                            if (j.has("model2")) {
                                device.setModel2(j.getInt("model2"));
                            }
                            if (j.has("icon")) {
                                device.setIcon(j.getInt("icon"));
                            }
                            if (j.has("isCall")) {
                                device.setIsCall(j.getBoolean("isCall") ? "1" : "0");
                            }
                            if (j.has("phoneSOS")) {
                                device.setPhoneSOS(j.getString("phoneSOS"));
                            }
                            if (j.has("phoneCount")) {
                                device.setPhoneCount(j.getInt("phoneCount"));
                            }
                            if (j.has("isLBS")) {
                                device.setIsLBS(j.getString("isLBS"));
                            }
                            if (j.has("isWifi")) {
                                device.setIsWifi(j.getString("isWifi"));
                            }
                            if (j.has("Speed")) {
                                device.setSpeed(j.getString("Speed"));
                            }
                            if (j.has("Status")) {
                                device.setStatus(j.getString("Status"));
                            }
                            if (j.has("CarStopTime")) {
                                device.setCarStopTime(j.getString("CarStopTime"));
                            }

                            deviceStore.saveDevice(device);
                        }
                    } else if (deviceCode == 2) {
                        MessageToast.makeText(R.string.no_data).show();
                    }

                    UserAlarmSetting user;
                    // UserCode is read after the device loop, so a missing key here leaves the
                    // devices saved but the users and the removal list untouched.
                    int userCode = json.getInt("UserCode");
                    if (userCode == 1) {
                        JSONArray userList = json.getJSONArray("UserList");
                        for (int i = 0; i < userList.length(); i++) {
                            j = userList.getJSONObject(i);
                            user = new UserAlarmSetting();

                            user.setUserId(j.getInt("UserID"));
                            user.setUserName(j.getString("UserName"));
                            user.setAvatar(j.getString("HeadImg"));
                            user.setParentId(j.getString("ParentID"));
                            user.setIsSelected(j.getString("IsSelected"));
                            // The logged-in user was saved in full by the user-info step, so its
                            // row is updated from this entry rather than added again; every other
                            // user is a new row at level 1.
                            if (user.getUserId() != Settings.getInstance().getInt("SelectUserID")) {
                                user.setLevel(1);
                                userStore.saveUser(user);
                            } else {
                                userStore.updateUser(Settings.getInstance().getInt("SelectUserID"), user);
                            }
                        }
                    } else if (userCode == 2) {
                        MessageToast.makeText(R.string.no_data).show();
                    }

                    // RemoveDevices is a comma-separated list of IDs to strip from the selected
                    // user's stored SelectDevices string; an empty value leaves that string as it
                    // is.
                    String removeDevices = json.getString("RemoveDevices");
                    if (!TextUtils.isEmpty(removeDevices)) {
                        String deviceIds = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"));
                        // Worked example for a stored "3,5,8": removing 5 finds ",5," in "3,5,8,"
                        // and deletes ",5" to give "3,8"; removing 3 finds no ",3," because 3 is
                        // first, so "3," is deleted to give "5,8"; removing 8 deletes ",8" to give
                        // "3,5".
                        if (deviceIds.contains(",")) {
                            if (removeDevices.contains(",")) {
                                // Each ID is removed in turn from the string left by the one
                                // before it.
                                String[] devicesToRemove = removeDevices.split(",");
                                for (String deviceToRemove : devicesToRemove) {
                                    if ((deviceIds + ",").contains("," + deviceToRemove + ",")) {
                                        // replaceAll treats its first argument as a regular
                                        // expression: \b keeps it to whole IDs, so removing 3
                                        // leaves 34 as it is.
                                        deviceIds = deviceIds.replaceAll("," + deviceToRemove + "\\b", "");
                                    } else {
                                        deviceIds = deviceIds.replaceAll("\\b" + deviceToRemove + ",", "");
                                    }
                                }
                            } else {
                                if ((deviceIds + ",").contains("," + removeDevices + ",")) {
                                    deviceIds = deviceIds.replaceAll("," + removeDevices + "\\b", "");
                                } else {
                                    deviceIds = deviceIds.replaceAll("\\b" + removeDevices + ",", "");
                                }
                            }
                        } else {
                            // A single stored ID is cleared when it is one of the removed IDs,
                            // leaving an empty string.
                            if (("," + removeDevices + ",").contains("," + deviceIds + ",")) {
                                deviceIds = "";
                            }
                        }
                        // Written back even when nothing matched, in which case the stored value
                        // does not change.
                        Settings.getInstance().putStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"), deviceIds);
                    }

                    // MainUser opens if either list was reported as present or empty. When neither
                    // code is 1 or 2, a failure toast shows, the screen stays and LoginAuto stays
                    // on.
                    if (deviceCode == 1 || deviceCode == 2 || userCode == 1 || userCode == 2) {
                        App.getInstance().finishAllActivities();
                        startActivity(new Intent(loadingActivity, MainUser.class));
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    } else {
                        MessageToast.makeText(R.string.get_data_fail).show();
                    }
                } else {
                    // A non-1 Code for the list gets the same full reset as the other failures.
                    MessageToast.makeText(R.string.get_data_fail).show();
                    Settings.getInstance().putBoolean("LoginAuto", false);
                    stopService(new Intent(loadingActivity, MService.class));
                    Intent intent = new Intent(loadingActivity, LoginMode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                // Cancelled on every outcome of a list reply that parses, which ends the timeout
                // in account mode.
                countdownTimer.cancel();
            } else if (requestType == requestTypeDeviceSetFormat) {
                // A failure of this request is ignored: nothing is shown and no state changes.
                if (json.getInt("Code") == 1) {
                    JSONObject j;
                    JSONArray list = json.getJSONArray("list");
                    // Walks the list from the end, so when two entries share a model the earlier
                    // one is written last and its value is kept.
                    for (int i = list.length() - 1; i >= 0; i--) {
                        j = list.getJSONObject(i);
                        // Each entry is stored whole as JSON text under a suffix built from its
                        // model and the locale's country code; for example, model "12" with
                        // country "CN" gives "Model12LanguageCN".
                        Settings.getInstance().putSuffixedString("DeviceSet", "Model" + j.getString("model") + "Language" + getResources().getConfiguration().locale.getCountry(), j.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除网络状态监听
        NetBroadcastReceiver.listeners.remove(this);
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(netReceiver);
        // The splash is gone: no redirect and no timeout message after it.
        loginRedirectHandler.removeCallbacksAndMessages(null);
        // The timer exists only when auto-login was on at creation, hence the null check.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 网络状态变化
     */
    @Override
    public void onNetworkChanged() {
        // Type 3 is handled as no connection. When connected and auto-login is on, the same
        // requests as in onCreate are sent again and the timer is started again.
        if (NetworkUtils.getNetworkType(this) != 3) {
            // 判断是否自动登录
            if (Settings.getInstance().getBoolean("LoginAuto")) // 登录方式 1 imei 2 帐号 3 车牌号
            {
                // 判断登录模式(设备或账号)
                if (Settings.getInstance().getInt("LoginMode") != 2) {
                    // 获取设备信息
                    requestDeviceInfo();
                } else {
                    // 获取用户信息
                    requestUserInfo();
                }
                // 获取设备设置格式
                requestDeviceSetFormat();
                // 倒计时
                countdownTimer.start();
            }
        } else {
            // Losing the connection stops the timeout, so only this message is shown.
            MessageToast.makeText(R.string.network_not_available).show();
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
        }
    }

    /**
     * 创建选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items.
        return true;
    }

    /**
     * Built with the no-argument constructor on the main thread, so it handles messages on that
     * thread's looper. Any message, whatever its what value, closes this screen and opens
     * LoginMode.
     */
    public Handler loginRedirectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setClass(Loading.this, LoginMode.class);
            Loading.this.finish();
            Loading.this.startActivity(intent);
            Loading.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    };
    /**
     * Posted with a 1500 ms delay from onCreate. It only forwards a message to
     * loginRedirectHandler, where the redirect itself runs.
     */
    Runnable loginRedirectTask = new Runnable() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0;
            loginRedirectHandler.sendMessage(msg);
        }
    };
}
