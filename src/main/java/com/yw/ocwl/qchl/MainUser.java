/*
 * Runs the main tracking screen, which has three parts: a map fragment showing monitored devices
 * and the phone's own position, a left drawer listing a tree of users and devices, and an info
 * panel for the currently chosen device. The drawer tree lives in App's shared account list. The
 * state that nearly every method reads is the comma-separated id list stored under "SelectDevices"
 * for the signed-in user, together with "SelectDeviceID". While the screen is resumed, a
 * ten-second countdown keeps calling requestLocationList. Every network reply arrives in
 * onResponse, which fills devicesById and redraws the map through refreshMarkers and
 * showInfoWindow. The buttons lock the camera, draw a distance line, cycle through devices, send
 * commands and open other screens.
 */
package com.yw.ocwl.qchl;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.database.DeviceDao;
import com.yw.database.LocationDao;
import com.yw.database.UserDao;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceLocation;
import com.yw.model.DeviceSetting;
import com.yw.model.SelectionRef;
import com.yw.model.UserAlarmSetting;
import com.yw.model.YWLatLng;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.App;
import com.yw.utils.FormatUtils;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.utils.StringUtils;
import com.yw.views.MessageToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, long-click and HTTP reply listener, so every button and every
 * request in this class reports back to onClick, onLongClick or onResponse.
 */
public class MainUser extends BaseFragmentActivity implements
        View.OnClickListener, View.OnLongClickListener,
        com.yw.utils.HttpRequest.ResponseListener {

    /**
     * Holds this activity so that anonymous listeners and inner classes can use it as the Context
     * for intents, layout inflation and HTTP requests.
     */
    public Activity activity;
    private TextView userNameView, timerView, unreadMsgView, clearSelectView,
            distanceView, timeView, commTimeView, addressView, viewAddressView,
            deviceNameView, stateView, powerView, contentView;
    /**
     * Rebuilt from scratch on every visible call of showInfoWindow; it is a field only so that it
     * outlives that call.
     */
    String infoText;
    private ImageView headView, powerIcon;
    private ListView deviceListView;
    private RelativeLayout leftDrawer, mapLayout;
    private DrawerLayout drawerLayout;
    private View currentDrawer, infoWindow;
    private CheckBox mapTypeCheck;
    /**
     * These are camera lock flags. A long press sets them and a normal press clears them. While
     * either is true, map scrolling is disabled and the other location buttons ignore taps, so at
     * most one lock is ever active. locationLocked also makes each new phone fix re-centre the
     * camera.
     */
    boolean locationLocked, deviceLocationLocked;
    /**
     * Toggled by the combined location button. While true, updateDistanceText draws a line from
     * the phone to the selected device and shows the distance label; while false, it hides the
     * label.
     */
    boolean distanceMode;

    private DeviceListAdapter deviceAdapter;
    /**
     * Time of the last Back press that showed the exit toast; onKeyDown compares against it to
     * detect a second press within two seconds.
     */
    private long lastBackTime;
    private RefreshCountDownTimer refreshTimer;
    /**
     * drawerOpen and backExitEnabled mirror the drawer state (DrawerStateListener also updates
     * them on swipes). initialLoad makes the first location list jump the camera. myLocationKnown
     * guards every use of myLat/myLng. infoWindowShown records whether the user left the panel
     * open, so later redraws only reopen it in that case.
     */
    private boolean drawerOpen = false, backExitEnabled = true,
            initialLoad = true, myLocationKnown = false, infoWindowShown = true;
    /**
     * Request code passed with the runtime permission request; onRequestPermissionsResult receives
     * it back.
     */
    private int permissionRequestCode = 1;
    /**
     * Last phone fix from the map's location listener; meaningful only once myLocationKnown is
     * true, before that both stay at 0.
     */
    private double myLat;
    private double myLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below; registering with App lets
        // App.finishAllActivities close this screen on logout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_user);
        App.getInstance().addActivity(this);
        activity = this;
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_location_me).setOnClickListener(this);
        findViewById(R.id.btn_location_device).setOnClickListener(this);
        findViewById(R.id.btn_location_md).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.tv_search_device).setOnClickListener(this);
        findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        findViewById(R.id.btn_zoom_out).setOnClickListener(this);
        findViewById(R.id.btn_navi).setOnClickListener(this);
        findViewById(R.id.tv_click_refresh).setOnClickListener(this);
        findViewById(R.id.btn_request_location).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_history).setOnClickListener(this);
        findViewById(R.id.btn_track).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.tv_view_address).setOnClickListener(this);
        findViewById(R.id.btn_awake).setOnClickListener(this);
        findViewById(R.id.btn_location_me).setOnLongClickListener(this);
        findViewById(R.id.btn_location_device).setOnLongClickListener(this);
        headView = (ImageView) (findViewById(R.id.iv_head));
        headView.setOnClickListener(this);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        userNameView = (TextView) (findViewById(R.id.tv_user_name));
        timerView = (TextView) findViewById(R.id.tv_timer);
        timerView.setOnClickListener(this);
        unreadMsgView = (TextView) findViewById(R.id.tv_unread_msg);
        clearSelectView = (TextView) findViewById(R.id.tv_clear_select);
        clearSelectView.setOnClickListener(this);
        deviceListView = (ListView) findViewById(R.id.lv);
        mapTypeCheck = (CheckBox) findViewById(R.id.cb_map_type);
        mapTypeCheck.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        currentDrawer = leftDrawer;
        mapLayout = (RelativeLayout) findViewById(R.id.rl_map);
        infoWindow = findViewById(R.id.info_window);
        deviceNameView = (TextView) findViewById(R.id.tv_device_name);
        stateView = (TextView) findViewById(R.id.tv_state);
        powerView = (TextView) findViewById(R.id.tv_power);
        contentView = (TextView) findViewById(R.id.tv_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        commTimeView = (TextView) findViewById(R.id.tv_comm_time);
        viewAddressView = (TextView) findViewById(R.id.tv_view_address);
        addressView = (TextView) findViewById(R.id.tv_address);
        powerIcon = (ImageView) findViewById(R.id.iv_power);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        drawerLayout.setDrawerListener(new DrawerStateListener());
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Creates the map field, so it must run before any of the map listener registrations that
        // follow.
        initMapFragment();

        // Each phone fix stores the position, redraws the phone marker, follows it with the camera
        // when the phone lock is on, and refreshes the distance line and label.
        map.setLocationListener(new YWMap.LocationChangeListener() {
            @Override
            public void onLocationChanged(double lat, double lng) {
                myLat = lat;
                myLng = lng;
                myLocationKnown = true;
                map.setLocationMarker(myLat, myLng, R.drawable.phone_point,
                        getResources().getString(R.string.my_location), false);
                if (locationLocked) {
                    map.animateCameraTo(myLat, myLng, false);
                }
                updateDistanceText();
            }
        });
        // Device markers are added with String.valueOf(deviceId) as their title, so the title is
        // turned back into the id of the tapped device.
        map.setMarkerClickListener(new YWMap.MarkerClickListener() {
            @Override
            public boolean onMarkerClick(String title, boolean isPlacePoint) {

                // Only when the tapped device differs from the current selection is the stored
                // selection switched and its label and icon markers redrawn. Tapping the already
                // selected device just reopens its panel.
                if (Integer.valueOf(title) != Settings.getInstance().getInt("SelectDeviceID")) {
                    Settings.getInstance().putInt("SelectDeviceID", Integer.valueOf(title));

                    // Passing false makes the request-location and wake buttons re-evaluate for
                    // the newly selected device's settings instead of being forced hidden.
                    updateActionButtons(false);
                    infoWindowShown = true;
                    map.addViewMarker(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getLatitude(),
                            devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getLongitude(), createMarkerView(devicesById.get(Settings.getInstance().getInt("SelectDeviceID"))), String.valueOf(Settings.getInstance().getInt("SelectDeviceID")), false);
                    map.addMarker(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getLatitude(),
                            devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getLongitude(),
                            iconForDevice(App.getInstance().getDevice(Settings.getInstance().getInt("SelectDeviceID")).getIcon(),
                                    devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getCarNowStatus(),
                                    devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getCourse()), String.valueOf(Settings.getInstance().getInt("SelectDeviceID")), false);
                    map.hideInfoWindow2(Settings.getInstance().getInt("SelectDeviceID"));
                    updateDistanceText();

                }

                // Shown for the tapped device in every case, whether or not the selection changed.
                // Returning false leaves the map's default marker-click handling in place.
                showInfoWindow(devicesById.get(Integer.valueOf(title)), true);
                return false;
            }
        });
        // devicesById starts empty on each creation, so markers appear only after location replies
        // arrive.
        locationDao = new LocationDao();
        devicesById = new HashMap<Integer, DeviceLocation>();
        // Captured once as a final local so that the map-ready callback below sees the selection
        // as it was at creation time.
        final String selectedDevices = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"));
        if (!TextUtils.isEmpty(selectedDevices)) {
            // resumed is still false at this point, so this call returns at once; the first real
            // location fetch comes from onResume through refreshTimer.onFinish.
            requestLocationList();
        }
        map.setReadyListener(new YWMap.ReadyListener() {
            @Override
            public void onMapReady() {
                // With nothing monitored there is nothing to centre on, so the map zooms far out
                // and the drawer is opened to invite a selection; backExitEnabled is set true here
                // even though the drawer is open.
                if (TextUtils.isEmpty(selectedDevices)) {
                    map.zoomTo(3.f);
                    drawerLayout.openDrawer(leftDrawer);
                    drawerOpen = true;
                    backExitEnabled = true;
                    currentDrawer = leftDrawer;
                }
                map.setZoomControlsEnabled2(false);
            }
        });
        userDao = new UserDao();
        deviceDao = new DeviceDao();
        deviceAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        // Rows come straight from App's account list, so a position indexes that list. Every
        // insertion or removal below must be followed by notifyDataSetChanged to keep the ListView
        // consistent.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if (App.getInstance().getAccounts().get(position).type == 0) {//点击的是用户
                    // The last row has no position+1 to compare with, so it is handled separately
                    // and can only be expanded, never collapsed.
                    if (position != App.getInstance().getAccounts().size() - 1) {
                        // A user row counts as expanded when the next row is one level deeper. In
                        // that case tapping it collapses it, and otherwise tapping expands it.
                        if (App.getInstance().getAccounts().get(position).level < App.getInstance().getAccounts().get(position + 1).level) {
                            collapseChildren(position);
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            //查询需要的数据，不需要使用网络请求获取
                            if (App.getInstance().getAccounts().get(position).getUser().isLoaded()) {
                                // For a user already fetched once, children are rebuilt from the
                                // local database, sub-users first and then devices, and inserted
                                // directly after the tapped row. collapseChildren relies on
                                // children sitting right after their parent in this way.
                                List<SelectionRef> children = userDao
                                        .getUsersByParent(App.getInstance()
                                                .getAccounts().get(position)
                                                .getUser().getUserId());
                                children.addAll(deviceDao
                                        .getDevicesByParentId(App.getInstance()
                                                .getAccounts().get(position)
                                                .getUser().getUserId()));
                                App.getInstance().getAccounts()
                                        .addAll(position + 1, children);
                                deviceAdapter.notifyDataSetChanged();
                            } else {
                                //网络请求
                                requestDeviceList(App.getInstance()
                                        .getAccounts().get(position).getUser()
                                        .getUserId(), Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
                            }
                        }
                    } else {
                        if (App.getInstance().getAccounts().get(position)
                                .getUser().isLoaded()) {
                            List<SelectionRef> children = userDao
                                    .getUsersByParent(App.getInstance()
                                            .getAccounts().get(position)
                                            .getUser().getUserId());
                            children.addAll(deviceDao
                                    .getDevicesByParentId(App.getInstance()
                                            .getAccounts().get(position)
                                            .getUser().getUserId()));
                            // Last row: children are appended at the end of the list, which is the
                            // same as inserting them after this row.
                            App.getInstance().getAccounts().addAll(children);
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            requestDeviceList(
                                    App.getInstance().getAccounts()
                                            .get(position).getUser().getUserId(),
                                    Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
                        }
                    }
                } else {//点击的是设备
                    if (App.getInstance().getAccounts().get(position).selected) {//取消监控设备
                        // A tap on a monitored device whose position is off-screen does not
                        // deselect it. It pans to the device, makes it the current selection,
                        // redraws its markers, opens its panel and returns early. Only a tap while
                        // the device is visible (or not yet located) unmonitors it.
                        if (devicesById.get(App.getInstance().getAccounts()
                                .get(position).getDevice().getDeviceId()) != null
                                && !map.isPointVisible(
                                devicesById.get(App.getInstance()
                                        .getAccounts().get(position)
                                        .getDevice().getDeviceId()).getLatitude(),
                                devicesById.get(App.getInstance()
                                        .getAccounts().get(position)
                                        .getDevice().getDeviceId()).getLongitude(), mapLayout)) {
                            // The third argument is true only when the current zoom is below 12,
                            // so the camera also zooms in when it is far out.
                            map.animateCameraTo(
                                    devicesById.get(App.getInstance()
                                            .getAccounts().get(position)
                                            .getDevice().getDeviceId()).getLatitude(),
                                    devicesById.get(App.getInstance()
                                            .getAccounts().get(position)
                                            .getDevice().getDeviceId()).getLongitude(),
                                    map.getZoom() < 12);
                            Settings.getInstance().putInt(
                                    "SelectDeviceID",
                                    App.getInstance().getAccounts()
                                            .get(position).getDevice()
                                            .getDeviceId());
                            map.removeMarker(App.getInstance().getAccounts()
                                    .get(position).getDevice().getDeviceId());
                            map.removeViewMarker(App.getInstance().getAccounts()
                                    .get(position).getDevice().getDeviceId());
                            map.addViewMarker(devicesById.get(App.getInstance().getAccounts()
                                            .get(position).getDevice().getDeviceId()).getLatitude(),
                                    devicesById.get(App.getInstance().getAccounts()
                                            .get(position).getDevice().getDeviceId()).getLongitude(),
                                    createMarkerView(devicesById.get(App.getInstance().getAccounts()
                                            .get(position).getDevice().getDeviceId())),
                                    String.valueOf(App.getInstance().getAccounts().get(position).getDevice().getDeviceId()), false);

                            map.addMarker(devicesById.get(App.getInstance().getAccounts()
                                            .get(position).getDevice().getDeviceId()).getLatitude(),
                                    devicesById.get(App.getInstance().getAccounts()
                                            .get(position).getDevice().getDeviceId()).getLongitude(),
                                    iconForDevice(App.getInstance().getAccounts().get(position).getDevice().getIcon(),
                                            devicesById.get(App.getInstance().getAccounts()
                                                    .get(position).getDevice().getDeviceId()).getCarNowStatus(),
                                            devicesById.get(App.getInstance().getAccounts()
                                                    .get(position).getDevice().getDeviceId()).getCourse())
                                    , String.valueOf(App.getInstance().getAccounts().get(position).getDevice().getDeviceId()), false);

                            showInfoWindow(devicesById.get(App.getInstance().getAccounts()
                                    .get(position).getDevice().getDeviceId()), true);
                            updateDistanceText();
                            updateActionButtons(false);
                            // Returning here also skips persisting IsSelected and rewriting the
                            // SelectDevices list, because the monitoring state has not changed.
                            return;
                        }
                        // Unmonitoring clears both the model flag and the row flag, drops the
                        // device's last location so refreshMarkers no longer draws it, and hides
                        // the panel. showInfoWindow returns before reading the device when hiding,
                        // so a null lookup is harmless there.
                        App.getInstance().getAccounts().get(position)
                                .getDevice().setIsSelected("0");
                        App.getInstance().getAccounts().get(position).selected = false;
                        devicesById.remove(App.getInstance().getAccounts().get(position).getDevice().getDeviceId());
                        // Resets the label to the bare caption so that no stale distance to the
                        // removed device stays on screen.
                        distanceView.setText(getResources().getString(R.string.distance));
                        refreshMarkers(deviceLocationLocked);
                        showInfoWindow(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")), false);

                    } else {//监控设备
                        // At most 50 ids may be monitored; the count is taken from the stored
                        // comma-separated list, for example "4,9,12" gives 3.
                        int selectedCount = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")).split(",").length;
                        if (selectedCount >= 50) {
                            MessageToast.makeText(R.string.select_top).show();
                            return;
                        }
                        App.getInstance().getAccounts().get(position)
                                .getDevice().setIsSelected("1");
                        App.getInstance().getAccounts().get(position).selected = true;
                        // Fetches this device's position (reply code 0). SelectDeviceID is set
                        // right after, before the asynchronous reply arrives, so the reply
                        // recognises the device as selected and stores it in devicesById.
                        requestDeviceLocation(App.getInstance().getAccounts()
                                .get(position).getDevice().getDeviceId());
                        Settings.getInstance().putInt(
                                "SelectDeviceID",
                                App.getInstance().getAccounts().get(position)
                                        .getDevice().getDeviceId());
                    }//更新对应设备数据库
                    // Persists the new monitoring flag so that later expansions rebuilt from the
                    // database show the same checkbox state.
                    ContentValues cv = new ContentValues();
                    cv.put("IsSelected", App.getInstance().getAccounts()
                            .get(position).selected ? "1" : "0");
                    deviceDao.updateDevice(App.getInstance().getAccounts().get(position).getDevice().getDeviceId(), cv);

                    //拼接出被监控设备的id列表
                    String ids = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"));
                    boolean isAdd;
                    if (!TextUtils.isEmpty(ids)) {
                        if (App.getInstance().getAccounts().get(position).selected) {
                            // Adding appends the id to the end. For example, "4,9" plus device 12
                            // becomes "4,9,12", and the order matters to focusSelectedDevices.
                            ids = ids
                                    + ","
                                    + App.getInstance().getAccounts()
                                    .get(position).getDevice().getDeviceId();
                            isAdd = true;
                        } else {
                            // Removing rebuilds the list without this id. For example, "4,9,12"
                            // minus 9 becomes "4,12". When the list held only one id there is no
                            // comma, newIDs stays empty, and the stored list becomes empty.
                            String newIDs = "";
                            if (ids.contains(",")) {
                                String[] list = ids.split(",");
                                for (int i = 0; i < list.length; i++) {
                                    if (!list[i].equals(String.valueOf(App.getInstance().getAccounts().get(position).getDevice().getDeviceId()))) {
                                        newIDs = TextUtils.isEmpty(newIDs) ?
                                                newIDs + list[i] : newIDs + "," + list[i];
                                    }
                                }
                            }
                            ids = newIDs;
                            isAdd = false;
                        }
                    } else {
                        ids = String.valueOf(App.getInstance().getAccounts()
                                .get(position).getDevice().getDeviceId());
                        isAdd = true;
                    }
                    //更新config中被监控设备的id列表
                    Settings.getInstance().putStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"), ids);
                    // After a removal the action buttons are forced hidden; after an addition they
                    // are re-evaluated for the new selection.
                    updateActionButtons(!isAdd);
                    if (!TextUtils.isEmpty(ids)) {
                        clearSelectView
                                .setTextColor(getResources()
                                        .getColor(
                                                R.drawable.text_col_blue_white));
                    } else {
                        clearSelectView.setTextColor(getResources().getColor(
                                R.color.grey));
                    }
                    // Must run after the database update above, because it reads sibling devices'
                    // flags back from the database to decide the parent's checkbox.
                    syncParentSelection(position);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
        deviceListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Only device rows open the More screen for that device. User rows still
                        // return true, which consumes the long press so that no click follows it.
                        if (App.getInstance().getAccounts().get(position).type != 0) {
                            Intent intent = new Intent(activity, More.class);
                            intent.putExtra("DeviceID", App.getInstance()
                                    .getAccounts().get(position).getDevice()
                                    .getDeviceId());
                            startActivity(intent);
                        }
                        return true;
                    }
                });
        // Counts 10 seconds with a tick every second. onFinish fetches locations and restarts the
        // countdown, so this is a repeating refresh loop.
        refreshTimer = new RefreshCountDownTimer(10000, 1000);
        refreshTimer.start();

        if (Settings.getInstance().getBoolean("IsNoti")) {
            Intent service = new Intent(this, MService.class);
            // From API 26 a background-capable service has to be started with
            // startForegroundService; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
        // The receiver is unregistered in onDestroy. The steps after it open the message centre
        // when the launch intent asks for it, hide or show the action buttons, check the login
        // against the server and ask for permissions.
        registerUnreadReceiver();
        openMsgCenterIfNeeded();
        updateActionButtons(false);
        validateAppLogin();
        checkPermissions();
    }

    private void checkPermissions() {
        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        //如果已经同意了所需权限，那么不需要弹窗申请
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //弹窗申请相应的权限
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == permissionRequestCode) {
                }
            }
        }
    }

    private void validateAppLogin() {
        // The reply is handled in onResponse under code 5. A reply of "0" signs the user out
        // entirely, clears saved credentials and restarts the app at the Loading screen.
        HttpRequest request = new HttpRequest(activity, "http://api.tracker.example/AppService.asmx", 5, false, "ValidAppLogin");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("URL", Settings.getInstance().getString("ServerPath"));

        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * 刷新标题栏
     */
    private void refreshHeader() {
        // Title bar and top line take their resources from the current App theme, so a theme
        // change made elsewhere is applied when this screen resumes.
        findViewById(R.id.rl_title).setBackgroundResource(
                App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(
                App.getInstance().getThemeStyle().getTopBackground());
        // The "clear selection" label is coloured as active only while some device is monitored.
        if (!TextUtils.isEmpty(Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")))) {
            clearSelectView.setTextColor(getResources().getColor(
                    R.drawable.text_col_blue_white));
        } else {
            clearSelectView.setTextColor(getResources().getColor(R.color.grey));
        }
        // Header shows the signed-in user's name from the local database, shortened by
        // StringUtils.ellipsize with a limit of 8.
        userNameView.setText(StringUtils.ellipsize(8, userDao.getUser(Settings.getInstance().getInt("SelectUserID")).getUserName()));
        // Every pass tests only the first entry. If the first entry is the signed-in user, its
        // name is overwritten with the header text and the loop stops; otherwise the loop runs
        // through without effect.
        for (int i = 0; i < App.getInstance().getAccounts().size(); i++) {
            if (Settings.getInstance().getInt("SelectUserID") == App
                    .getInstance().getAccounts().get(0).getUser().getUserId()) {
                App.getInstance().getAccounts().get(0).getUser()
                        .setUserName(userNameView.getText().toString().trim());

                deviceAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Hides or shows the request-location and wake buttons. true hides both unconditionally (used
     * after clearing or unmonitoring); false decides from the cached settings of the device in
     * SelectDeviceID.
     */
    private void updateActionButtons(boolean mustHideCR) {
        System.out.println("mustHideCR:  " + mustHideCR);
        if (mustHideCR) {
            findViewById(R.id.btn_request_location).setVisibility(View.GONE);
            findViewById(R.id.btn_awake).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(Settings.getInstance().getStringById(
                    "SelectDevices", Settings.getInstance().getInt("SelectUserID")))) {
                // Settings come from App's device cache, filled from GetDeviceList replies. When
                // the selected device is not cached, both buttons stay hidden.
                DeviceSetting mDeviceModel = App.getInstance().getDevice(Settings.getInstance().getInt("SelectDeviceID"));
                if (mDeviceModel != null) {
                    // The request-location button appears only when ShowDW is exactly 1.
                    if (mDeviceModel.getShowDW() == 1) {
                        findViewById(R.id.btn_request_location).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_request_location).setVisibility(View.GONE);
                    }
                    //唤醒机器
                    if (mDeviceModel.getModel2() == 83 || mDeviceModel.getModel2() == 84 || mDeviceModel.getModel2() == 85 || mDeviceModel.getModel2() == 86 || mDeviceModel.getModel2() == 87 || mDeviceModel.getModel2() == 82 || mDeviceModel.getModel2() == 88) {
                        findViewById(R.id.btn_awake).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_awake).setVisibility(View.GONE);
                    }
                    System.out.println("mDeviceModel.getModel2():  " + mDeviceModel.getModel2());
                } else {
                    findViewById(R.id.btn_request_location).setVisibility(
                            View.GONE);
                    findViewById(R.id.btn_awake).setVisibility(View.GONE);
                }
            } else {

                findViewById(R.id.btn_request_location).setVisibility(View.GONE);
                findViewById(R.id.btn_awake).setVisibility(View.GONE);
            }

        }
    }

    private void openMsgCenterIfNeeded() {
        // Any "type" extra other than the default -1 opens the message centre straight away; the
        // value itself is not otherwise used.
        int type = getIntent().getIntExtra("type", -1);
        if (type != -1) {
            startActivity(new Intent(activity, MsgCenter.class));
        }
    }

    private void refreshUnreadBadge() {
        // The unread count is stored per login mode and user. For example, 150 shows "99+", 7
        // shows "7", and 0 or less hides the badge.
        if (Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID")) > 0) {
            if (Settings.getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID")) > 99) {
                unreadMsgView.setText("99+");
            } else {
                unreadMsgView.setText(String.valueOf(Settings
                        .getInstance().getLoginModeInt("UnReadMsg", Settings.getInstance().getInt("SelectUserID"))));
            }
            unreadMsgView.setVisibility(View.VISIBLE);
        } else {
            unreadMsgView.setVisibility(View.GONE);
        }
    }

    private void registerUnreadReceiver() {
        // Priority only affects ordered broadcasts. For a normal broadcast on this action, the
        // receiver simply refreshes the badge.
        IntentFilter filter = new IntentFilter("OCWL.BrodcastForUnreadMsg");
        filter.setPriority(5);
        registerReceiver(unreadReceiver, filter);
    }

    private void unregisterUnreadReceiver() {
        try {
            // Any exception, such as the receiver not being registered, is swallowed, so calling
            // this twice is harmless.
            unregisterReceiver(unreadReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Registered with registerReceiver without a handler, so onReceive runs on the main thread and
     * may touch views directly.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadBadge();
        }
    };

    private void collapseChildren(final int position) {
        // Removes the rows that directly follow a user row and whose parentId is that user; nested
        // users are collapsed first, so their own children go too. For example, with rows [A,
        // B(child of A), b1(child of B), d1(child of A), C], collapsing A removes b1, then B, then
        // d1, and stops at C.
        for (int i = position + 1; i < App.getInstance().getAccounts().size(); i++) {
            if (App.getInstance().getAccounts().get(i).parentId == App.getInstance()
                    .getAccounts().get(position).getUser().getUserId()) {
                if (App.getInstance().getAccounts().get(i).type == 0) {
                    // Called before removing row i, so the sub-user's descendants, which sit right
                    // after it, are cleared while its index is still valid.
                    collapseChildren(i);
                }
                App.getInstance().getAccounts().remove(i);
                // The removal shifts the next row into index i, so the counter steps back to
                // examine it.
                i--;
            } else {
                // Stops at the first row that is not a direct child. This relies on children being
                // contiguous right after their parent.
                break;
            }
        }
    }

    /**
     * @param index 变动监控状态的对象所在的节点顺序索引
     */
    private void syncParentSelection(int index) {
        // Recomputes a parent user's checkbox: it is selected when any of its devices, or failing
        // that any of its sub-users, is selected in the database. The result is written to the
        // database and to the parent row, and the method then climbs to the grandparent until the
        // parent is not a saved user.
        String isSelect = "0";
        //父节点不是已保存的用户时不处理
        if (!userDao.hasUser(App.getInstance().getAccounts().get(index).parentId))
            return;
        //父节点下只要有一个设备被监控，父节点即为被监控
        List<SelectionRef> list = deviceDao.getDevicesByParentId(App.getInstance().getAccounts().get(index).parentId);
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).selected) {
                isSelect = "1";
                break;
            }
            // Reset on every non-selected item, so the result depends only on whether a selected
            // one was found and the loop broke.
            isSelect = "0";
        }
        //设备都未被监控时，再查看子级用户中是否有被监控的
        if (isSelect.equals("0")) {
            List<SelectionRef> children = userDao.getUsersByParent(App.getInstance().getAccounts().get(index).parentId);
            for (int j = 0; j < children.size(); j++) {
                if (children.get(j).selected) {
                    isSelect = "1";
                    break;
                }
                isSelect = "0";
            }
        }
        //找到父节点
        for (int i = 0; i < index; i++) {
            if (App.getInstance().getAccounts().get(i).type == 0
                    && App.getInstance().getAccounts().get(i).getUser().getUserId() == App
                    .getInstance().getAccounts().get(index).parentId) {
                ContentValues cv = new ContentValues();
                cv.put("IsSelected", isSelect);
                userDao.updateUserValues(App.getInstance().getAccounts().get(index).parentId, cv);
                // The row flag drives the drawer checkbox and the user model drives later
                // database-free rendering, so both are kept equal to the persisted value.
                App.getInstance().getAccounts().get(i).selected = isSelect.equals("1");
                App.getInstance().getAccounts().get(i).getUser().setIsSelected(isSelect);
                // Recursing from the parent's index repeats the same check one level up; the
                // hasUser guard at the top ends the climb.
                syncParentSelection(i);
                break;
            }
        }
    }

    private View createMarkerView(DeviceLocation location) {
        // Inflated without a parent, because the view is handed to the map as a marker image
        // rather than added to this layout.
        View markerView = activity.getLayoutInflater().inflate(R.layout.marker_pop, null);
        TextView valueTextView = (TextView) markerView.findViewById(R.id.tv);
        // Offline, Move and Stop each get their own bubble background and text colour; any other
        // status keeps the layout's defaults and shows only the device name.
        if (location.getCarNowStatus().equals("Offline")) {
            valueTextView.setBackgroundResource(R.drawable.pop_offline);
            valueTextView.setTextColor(getResources().getColor(R.color.offline));
        } else if (location.getCarNowStatus().equals("Move")) {
            valueTextView.setBackgroundResource(R.drawable.pop_sport);
            valueTextView.setTextColor(getResources().getColor(R.color.sport));
        } else if (location.getCarNowStatus().equals("Stop")) {
            valueTextView.setBackgroundResource(R.drawable.pop_static);
            valueTextView.setTextColor(getResources().getColor(R.color.stop));
        }
        valueTextView.setText(location.getDeviceName());
        return markerView;
    }

    /**
     * @param isfirst 是否将镜头移到选中设备
     */
    private void refreshMarkers(boolean isfirst) {
        // Rebuilds every marker from devicesById. The map is cleared first, so devices dropped
        // from the map are not left behind.
        map.clearMap();
        // The phone marker is put back after clearing, but only once a fix exists.
        if (myLocationKnown) {
            map.setLocationMarker(myLat, myLng, R.drawable.phone_point, getResources().getString(R.string.my_location), false);
        }
        Iterator<Map.Entry<Integer, DeviceLocation>> i = devicesById.entrySet().iterator();
        while (i.hasNext()) {
            DeviceLocation info = i.next().getValue();
            map.addViewMarker(info.getLatitude(), info.getLongitude(), createMarkerView(info), String.valueOf(info.getDeviceId()), false);
            map.addMarker(info.getLatitude(), info.getLongitude(), iconForDevice(info.getIcon(), info.getCarNowStatus(), info.getCourse()), String.valueOf(info.getDeviceId()), false);
            // For the selected device, the panel is reopened only if the user left it open, and
            // the distance is refreshed. The camera moves only when isfirst is true; the animate
            // flag is initialLoad, so the first load both pans and zooms.
            if (info.getDeviceId() == Settings.getInstance().getInt("SelectDeviceID")) {
                if (infoWindowShown) {
                    showInfoWindow(info, true);
                }
                updateDistanceText();
                if (isfirst) {
                    map.animateCameraTo(info.getLatitude(), info.getLongitude(), initialLoad);
                }
            } else {
                map.addViewMarker(info.getLatitude(), info.getLongitude(), createMarkerView(info), String.valueOf(info.getDeviceId()), false);
                map.addMarker(info.getLatitude(), info.getLongitude(), iconForDevice(info.getIcon(), info.getCarNowStatus(), info.getCourse()), String.valueOf(info.getDeviceId()), false);
            }
        }
    }

    private void showInfoWindow(DeviceLocation deviceModel, boolean visibility) {
        // Remembered so that refreshMarkers and focusSelectedDevices reopen the panel only when
        // the user had not closed it.
        infoWindowShown = visibility;
        if (visibility) {
            infoWindow.setVisibility(View.VISIBLE);
        } else {
            infoWindow.setVisibility(View.INVISIBLE);
            // Hiding returns before deviceModel is read, which is why callers can pass a lookup
            // that may be null when closing the panel.
            return;
        }
        deviceNameView.setText(deviceModel.getDeviceName());
        String status = "";
        // Offline and Stop append the formatted CarStopTime in parentheses when it is non-zero.
        // LoggedOff and Arrears use the offline colour. An unknown status leaves the text empty
        // and keeps the previous colour.
        if (deviceModel.getCarNowStatus().equals("Offline")) {
            status = getResources().getText(R.string.Offline).toString();
            if (Double.parseDouble(deviceModel.getCarStopTime()) != 0) {
                status += "(" + FormatUtils.formatDuration(Double.valueOf(deviceModel.getCarStopTime())) + ")";
            }
            stateView.setTextColor(getResources().getColor(R.color.offline));
        } else if (deviceModel.getCarNowStatus().equals("Move")) {
            status = getResources().getText(R.string.Move).toString();
            stateView.setTextColor(getResources().getColor(R.color.sport));
        } else if (deviceModel.getCarNowStatus().equals("Stop")) {
            status = getResources().getText(R.string.Stop).toString();
            if (Double.parseDouble(deviceModel.getCarStopTime()) != 0) {
                status += "(" + FormatUtils.formatDuration(Double.valueOf(deviceModel.getCarStopTime())) + ")";
            }
            stateView.setTextColor(getResources().getColor(R.color.stop));
        } else if (deviceModel.getCarNowStatus().equals("LoggedOff")) {
            status = getResources().getText(R.string.LoggedOff).toString();
            stateView.setTextColor(getResources().getColor(R.color.offline));
        } else if (deviceModel.getCarNowStatus().equals("Arrears")) {
            status = getResources().getText(R.string.Arrears).toString();
            stateView.setTextColor(getResources().getColor(R.color.offline));
        }
        stateView.setText(status);
        // For every model other than 140, battery is a percentage and -1 means "no reading", which
        // hides both views. Model 140 instead uses the 0 to 5 BatteryLevel below and shows only
        // the icon.
        if (App.getInstance().getDevice(deviceModel.getDeviceId()).getModel() != 140) {
            if (deviceModel.getBattery() != -1) {
                powerView.setVisibility(View.VISIBLE);
                powerIcon.setVisibility(View.VISIBLE);
                powerView.setText(String.valueOf(deviceModel.getBattery()) + "%");
                // Percent to icon: 0 gives power0 and 100 gives power6. Otherwise each 20-point
                // band picks one icon, for example 35 gives power2 and 81 gives power5.
                if (deviceModel.getBattery() == 0) {
                    powerIcon.setImageResource(R.drawable.ic_power0_normal);
                } else if (deviceModel.getBattery() == 100) {
                    powerIcon.setImageResource(R.drawable.ic_power6_normal);
                } else if (deviceModel.getBattery() > 0 && deviceModel.getBattery() <= 20) {
                    powerIcon.setImageResource(R.drawable.ic_power1_normal);
                } else if (deviceModel.getBattery() > 20 && deviceModel.getBattery() <= 40) {
                    powerIcon.setImageResource(R.drawable.ic_power2_normal);
                } else if (deviceModel.getBattery() > 40 && deviceModel.getBattery() <= 60) {
                    powerIcon.setImageResource(R.drawable.ic_power3_normal);
                } else if (deviceModel.getBattery() > 60 && deviceModel.getBattery() <= 80) {
                    powerIcon.setImageResource(R.drawable.ic_power4_normal);
                } else if (deviceModel.getBattery() > 80 && deviceModel.getBattery() < 100) {
                    powerIcon.setImageResource(R.drawable.ic_power5_normal);
                }
            } else {
                powerView.setVisibility(View.INVISIBLE);
                powerIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            powerView.setVisibility(View.INVISIBLE);
            powerIcon.setVisibility(View.VISIBLE);
            // Levels 0, 1, 2 and 3 map to the icons of the same number and 5 maps to power6. Level
            // 4 picks power4 or power5 at random on each refresh. Any other value leaves the
            // previous icon.
            if (deviceModel.getBatteryLevel() == 0) {
                powerIcon.setImageResource(R.drawable.ic_power0_normal);
            } else if (deviceModel.getBatteryLevel() == 5) {
                powerIcon.setImageResource(R.drawable.ic_power6_normal);
            } else if (deviceModel.getBatteryLevel() == 1) {
                powerIcon.setImageResource(R.drawable.ic_power1_normal);
            } else if (deviceModel.getBatteryLevel() == 2) {
                powerIcon.setImageResource(R.drawable.ic_power2_normal);
            } else if (deviceModel.getBatteryLevel() == 3) {
                powerIcon.setImageResource(R.drawable.ic_power3_normal);
            } else if (deviceModel.getBatteryLevel() == 4) {
                Random random = new Random();
                int i = random.nextInt(2);
                if (i == 1) {
                    powerIcon.setImageResource(R.drawable.ic_power4_normal);
                } else {
                    powerIcon.setImageResource(R.drawable.ic_power5_normal);
                }
            }
        }
        // Built as status, then speed (only while moving at a non-zero speed), then the localised
        // heading. For example "ACC on | 42km/h | " followed by the text for "due north".
        infoText = deviceModel.getStatus() + " | ";
        if (deviceModel.getCarNowStatus().equals("Move") && Float.valueOf(deviceModel.getSpeed()) != 0) {
            infoText += deviceModel.getSpeed() + "km/h" + " | ";
        }
        String courseText = "";
        // Headings come from the server as English phrases and are swapped for localised strings;
        // an unrecognised heading adds nothing.
        if (deviceModel.getCourse().equals("due north")) {
            courseText = getResources().getText(R.string.due_north).toString();
        } else if (deviceModel.getCourse().equals("northeast")) {
            courseText = getResources().getText(R.string.northeast).toString();
        } else if (deviceModel.getCourse().equals("due east")) {
            courseText = getResources().getText(R.string.due_east).toString();
        } else if (deviceModel.getCourse().equals("southeast")) {
            courseText = getResources().getText(R.string.southeast).toString();
        } else if (deviceModel.getCourse().equals("due south")) {
            courseText = getResources().getText(R.string.due_south).toString();
        } else if (deviceModel.getCourse().equals("southwest")) {
            courseText = getResources().getText(R.string.southwest).toString();
        } else if (deviceModel.getCourse().equals("due west")) {
            courseText = getResources().getText(R.string.due_west).toString();
        } else if (deviceModel.getCourse().equals("northwest")) {
            courseText = getResources().getText(R.string.northwest).toString();
        }
        infoText += courseText;

        contentView.setText(infoText);
        // Device time and server communication time both arrive in UTC and are shown in local
        // time.
        timeView.setText(FormatUtils.utcToLocal(deviceModel.getDeviceUtcDate()));
        commTimeView.setText(FormatUtils.utcToLocal(deviceModel.getServerUtcDate()));

        // Address label prefix and separator come from resources; an empty address shows the "no
        // data" text instead.
        if (TextUtils.isEmpty(deviceModel.getAddress())) {
            addressView.setText(getResources().getString(R.string.address) + getResources().getString(R.string.mh) + getResources().getString(R.string.no_data));
        } else {
            addressView.setText(getResources().getString(R.string.address) + getResources().getString(R.string.mh) + deviceModel.getAddress());
        }
    }

    void updateDistanceText() {
        // Only when distance mode is on, a phone fix exists and the selected device has a location
        // is the line redrawn and the label updated. If distance mode is on but either position is
        // missing, the label is left as it was.
        if (distanceMode) {
            if (myLocationKnown && devicesById.get(Settings.getInstance().getInt("SelectDeviceID")) != null) {
                double deviceLat = devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getLatitude();
                double deviceLng = devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getLongitude();
                map.updatePolyline(new YWLatLng(myLat, myLng), new YWLatLng(deviceLat, deviceLng));
                distanceView.setVisibility(View.VISIBLE);
                double distance = map.getDistance(new YWLatLng(myLat, myLng),
                        new YWLatLng(deviceLat, deviceLng));
                // Above 1000 m the value is shown in whole kilometres, rounded half up. For
                // example, 1499 m gives "1km" and 1500 m gives "2km". Exactly 1000 m falls to the
                // metre branch.
                if (distance > 1000) {
                    BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
                    String mDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + "km";
                    distanceView.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + mDistance);
                } else {
                    // The cast truncates, so 850.7 m shows "850m".
                    String mDistance = (int) distance + "m";
                    distanceView.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + mDistance);
                }
            }
        } else {
            distanceView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_awake://唤醒
                // Sends the wake command for the selected device with an empty parameter; the
                // result is toasted from onResponse code 4.
                sendCommand("N1SMSWAKE", "", 0);
                break;
            case R.id.iv_head:
                startActivity(new Intent(activity, UserInfo.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.btn_left:
                // currentDrawer is only ever assigned leftDrawer, so this check always passes and
                // the button toggles the left drawer.
                if (currentDrawer == leftDrawer) {
                    if (!drawerOpen) {
                        drawerLayout.openDrawer(leftDrawer);
                        drawerOpen = true;
                        currentDrawer = leftDrawer;
                    } else {
                        drawerLayout.closeDrawer(leftDrawer);
                        drawerOpen = false;
                    }
                }
                break;
            case R.id.btn_right:
                // Opening the message centre zeroes the stored unread count first, so the badge is
                // hidden when this screen resumes.
                Settings.getInstance().putLoginModeInt("UnReadMsg",
                        Settings.getInstance().getInt("SelectUserID"), 0);
                startActivity(new Intent(activity, MsgCenter.class));
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.btn_zoom_in:
                map.zoomIn();
                break;
            case R.id.btn_zoom_out:
                map.zoomOut();
                break;
            case R.id.btn_request_location:
                sendCommand("CR", "", 0);
                break;
            case R.id.btn_location_me:
                // Does nothing without a phone fix. If the phone lock is on, a tap releases it by
                // restoring all three button icons and re-enabling scrolling. Otherwise, unless
                // the device lock is on, it pans to the phone, zooming in when below 12.
                if (myLocationKnown) {
                    if (locationLocked) {
                        ((ImageButton) findViewById(R.id.btn_location_me))
                                .setImageResource(R.drawable.btn_location_me);
                        ((ImageButton) findViewById(R.id.btn_location_device))
                                .setImageResource(R.drawable.btn_location_device);
                        ((ImageButton) findViewById(R.id.btn_location_md))
                                .setImageResource(R.drawable.btn_location_md);
                        locationLocked = false;
                        map.setScrollGesturesEnabled2(true);
                    } else if (!deviceLocationLocked) {
                        map.animateCameraTo(myLat, myLng, map.getZoom() < 12);
                    }
                }
                break;
            case R.id.btn_location_md:
                // Ignored during either camera lock, because zoomToBounds would fight the locked
                // camera.
                if (locationLocked || deviceLocationLocked) {
                    break;
                }
                if (distanceMode) {
                    distanceMode = false;
                    map.removePolyline();
                    distanceView.setVisibility(View.INVISIBLE);
                } else {
                    // The camera is fitted to every monitored device plus the phone position
                    // before distance mode is turned on.
                    Iterator<Map.Entry<Integer, DeviceLocation>> i = devicesById.entrySet()
                            .iterator();
                    List<YWLatLng> list = new ArrayList<YWLatLng>();
                    while (i.hasNext()) {
                        DeviceLocation info = i.next().getValue();
                        list.add(new YWLatLng(info.getLatitude(), info.getLongitude()));
                    }
                    list.add(new YWLatLng(myLat, myLng));
                    map.zoomToBounds(list);
                    distanceMode = true;
                    updateDistanceText();
                }
                break;
            case R.id.btn_location_device:
                // If the device lock is on, a tap releases it the same way as the phone lock.
                // Otherwise, unless the phone lock is on, each tap moves to the next monitored
                // device through focusSelectedDevices.
                if (deviceLocationLocked) {
                    ((ImageButton) findViewById(R.id.btn_location_me))
                            .setImageResource(R.drawable.btn_location_me);
                    ((ImageButton) findViewById(R.id.btn_location_device))
                            .setImageResource(R.drawable.btn_location_device);
                    ((ImageButton) findViewById(R.id.btn_location_md))
                            .setImageResource(R.drawable.btn_location_md);
                    deviceLocationLocked = false;
                    map.setScrollGesturesEnabled2(true);
                } else if (!locationLocked) {
                    focusSelectedDevices();
                }
                break;
            case R.id.btn_history:
                startActivity(new Intent(activity, HistoryTrack.class));
                break;
            case R.id.btn_track:
                startActivity(new Intent(activity, MainDevice.class));
                break;
            case R.id.btn_more:
                startActivity(new Intent(activity, More.class));
                break;
            case R.id.cb_map_type:
                // The checkbox's new checked state picks between satellite and normal map tiles.
                map.setSatelliteMode(mapTypeCheck.isChecked());
                break;
            case R.id.btn_close:
                showInfoWindow(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")), false);
                break;
            case R.id.tv_timer:
            case R.id.tv_click_refresh:
                // Calling onFinish directly fetches locations now and restarts the countdown from
                // ten seconds.
                refreshTimer.onFinish();
                break;
            case R.id.tv_clear_select:
                // Clearing is followed by forcing the action buttons hidden and closing the panel,
                // since no device remains monitored.
                clearSelection();
                updateActionButtons(true);
                showInfoWindow(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")), false);
                break;
            case R.id.tv_setting:
                startActivity(new Intent(activity, Setting.class));
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.tv_search_device:
                // Request code 0 is the one onActivityResult checks for when the search screen
                // returns.
                startActivityForResult(new Intent(activity, SearchDevice.class), 0);
                break;
            case R.id.tv_view_address:
                // The link hides itself. A cached address is shown at once; otherwise
                // requestAddress fetches one and the reply makes the address view visible.
                viewAddressView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getAddress())) {
                    requestAddress(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")));
                } else {
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(getResources().getString(R.string.address)
                            + getResources().getString(R.string.mh) + devicesById.get(Settings.getInstance().getInt("SelectDeviceID")).getAddress());
                }
                break;
            case R.id.btn_navi:
                navigateTo(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location_me:
                // Locks the camera on the phone, only once a fix exists. The icons switch to show
                // the lock, the camera centres, and scrolling is disabled; later fixes keep it
                // centred through the location listener.
                if (myLocationKnown) {
                    locationLocked = true;
                    ((ImageButton) findViewById(R.id.btn_location_me))
                            .setImageResource(R.drawable.btn_lock);
                    ((ImageButton) findViewById(R.id.btn_location_device))
                            .setImageResource(R.drawable.location_device_pressed);
                    ((ImageButton) findViewById(R.id.btn_location_md))
                            .setImageResource(R.drawable.location_md_pressed);
                    map.animateCameraTo(myLat, myLng, map.getZoom() < 12);
                    map.setScrollGesturesEnabled2(false);
                }
                break;
            case R.id.btn_location_device:
                // Locks on the selected device only if its location is loaded. Later list
                // refreshes keep it centred because refreshMarkers is called with
                // deviceLocationLocked as its camera flag.
                DeviceLocation device = devicesById.get(Settings.getInstance().getInt("SelectDeviceID"));
                if (device != null) {
                    deviceLocationLocked = true;
                    ((ImageButton) findViewById(R.id.btn_location_me))
                            .setImageResource(R.drawable.location_me_pressed);
                    ((ImageButton) findViewById(R.id.btn_location_device))
                            .setImageResource(R.drawable.btn_lock);
                    ((ImageButton) findViewById(R.id.btn_location_md))
                            .setImageResource(R.drawable.location_md_pressed);
                    map.animateCameraTo(device.getLatitude(),
                            device.getLongitude(),
                            map.getZoom() < 12);
                    map.setScrollGesturesEnabled2(false);
                }
                break;
        }
        return true;
    }

    /**
     * 独立地图调起
     */
    private void navigateTo(DeviceLocation device) {
        // Opens any app that handles a geo: URI at the device's OLat/OLng. When no such app is
        // installed, a toast asks for one to be installed.
        if (device == null) return;
        try {
            Uri mUri = Uri.parse("geo:" + device.getOLat() + "," + device.getOLng());
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            MessageToast.makeText(R.string.install_navi_first).show();
        }
    }

    private void clearSelection() {
        // With nothing monitored there is nothing to clear, so the method returns early and the
        // database is not touched.
        if (TextUtils.isEmpty(Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")))) {
            return;
        }
        // Every row is unticked, but only entries whose stored flag is "1" are written back, which
        // avoids a database update per row.
        for (int i = 0; i < App.getInstance().getAccounts().size(); i++) {
            App.getInstance().getAccounts().get(i).selected = false;
            if (App.getInstance().getAccounts().get(i).type == 0) {
                if (App.getInstance().getAccounts().get(i).getUser().getIsSelected()
                        .equals("1")) {
                    App.getInstance().getAccounts().get(i).getUser()
                            .setIsSelected("0");
                    ContentValues cv = new ContentValues();
                    cv.put("IsSelected", App.getInstance().getAccounts()
                            .get(i).getUser().getIsSelected());
                    userDao.updateUserValues(App.getInstance().getAccounts()
                            .get(i).getUser().getUserId(), cv);
                }
            } else {
                if (App.getInstance().getAccounts().get(i).getDevice()
                        .getIsSelected().equals("1")) {
                    App.getInstance().getAccounts().get(i).getDevice()
                            .setIsSelected("0");
                    ContentValues cv = new ContentValues();
                    cv.put("IsSelected", App.getInstance().getAccounts()
                            .get(i).getDevice().getIsSelected());
                    deviceDao.updateDevice(App.getInstance().getAccounts()
                            .get(i).getDevice().getDeviceId(), cv);
                }
            }
        }
        clearSelectView.setTextColor(getResources().getColor(R.color.grey));
        deviceAdapter.notifyDataSetChanged();
        // Order matters only for consistency: the stored list, in-memory locations, markers and
        // distance label are all emptied so that the next timer refresh finds nothing to request.
        Settings.getInstance().putStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"), "");
        devicesById.clear();
        map.clearMap();
        distanceView.setText(getResources().getString(R.string.distance));
        // The phone marker is redrawn after clearMap, provided a fix exists.
        if (myLocationKnown) {
            map.setLocationMarker(myLat, myLng, R.drawable.phone_point, getResources().getString(R.string.my_location), false);
        }
    }

    /**
     * Index into the SelectDevices list of the device last chosen by the device button. It
     * persists between presses so each press moves on to the next id.
     */
    private int splitIndex;

    /**
     * Moves the selection to the next monitored device, or to the only one, then updates distance,
     * camera and panel. When several are monitored the order is that of the stored id list.
     */
    private void focusSelectedDevices() {
        String split = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"));
        DeviceLocation device;
        if (!TextUtils.isEmpty(split)) {
            if (split.contains(",")) {
                // Returns null when none of the monitored devices has a location yet, in which
                // case nothing changes.
                device = pickNextDevice(split.split(","), null);
                if (device == null) {
                    return;
                }
                Settings.getInstance().putInt("SelectDeviceID", device.getDeviceId());
                updateActionButtons(false);
                // The new selection's label and icon markers are removed and added again so that
                // they are redrawn for the newly selected device.
                map.removeMarker(device.getDeviceId());
                map.removeViewMarker(device.getDeviceId());
                map.addViewMarker(device.getLatitude(), device.getLongitude(), createMarkerView(device), String.valueOf(device.getDeviceId()), false);
                map.addMarker(device.getLatitude(), device.getLongitude(), iconForDevice(
                        App.getInstance().getDevice(device.getDeviceId()).getIcon(),
                        device.getCarNowStatus(),
                        device.getCourse()), String.valueOf(device.getDeviceId()), false);

            } else {
                // A single id is selected even if its location has not arrived; the camera and
                // panel then stay put because device is null.
                device = devicesById.get(Integer.valueOf(split));
                Settings.getInstance().putInt("SelectDeviceID", Integer.valueOf(split));
                updateActionButtons(false);
            }
            updateDistanceText();
            if (device != null) {
                map.animateCameraTo(device.getLatitude(), device.getLongitude(), map.getZoom() < 12);
                if (infoWindowShown) {
                    showInfoWindow(devicesById.get(Settings.getInstance().getInt("SelectDeviceID")), true);
                }
            }
        }
    }

    /**
     * Advances splitIndex cyclically and returns the first device at or after that position that
     * has a loaded location. For example, with ids [5, 8, 9], splitIndex 0 and only 9 loaded, it
     * tries 8 (missing), recurses, and returns 9 with splitIndex 2. The next argument is
     * overwritten before it is read.
     */
    private DeviceLocation pickNextDevice(String[] values, DeviceLocation next) {
        DeviceLocation device;
        // Goes round only while one of them has its position loaded; else there is none to go to.
        boolean loaded = false;
        for (String value : values) {
            loaded |= devicesById.get(Integer.valueOf(value)) != null;
        }
        if (!loaded) {
            return null;
        }
        // At the last index the counter wraps to 0, so the cycle restarts at the first id.
        if (splitIndex < values.length - 1) {
            splitIndex++;
            next = devicesById.get(Integer.valueOf(values[splitIndex]));
        } else {
            splitIndex = 0;
            next = devicesById.get(Integer.valueOf(values[splitIndex]));
        }
        // Recursion skips ids without a location. It always ends because the check above
        // guarantees at least one loaded id, which is reached within one full cycle.
        if (next == null) {
            device = pickNextDevice(values, next);
        } else {
            device = next;
        }
        return device;
    }

    private void requestDeviceLocation(int deviceID) {
        // The reply arrives in onResponse as code 0. The language sent is the device locale
        // string, for example "en_US".
        HttpRequest request = new HttpRequest(activity, 0, true, "GetLocation");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loginName", Settings.getInstance().getString("LoginName"));
        map.put("password", Settings.getInstance().getString("LoginPwd"));
        map.put("deviceId", deviceID);
        map.put("loginType", Settings.getInstance().getInt("LoginMode"));
        map.put("mapType", Settings.getInstance().getString("MapType"));
        map.put("language", Locale.getDefault().toString());
        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * true only between onResume and onPause. It gates requestLocationList so that the timer and
     * other callers fetch nothing while the screen is hidden.
     */
    private boolean resumed;

    private void requestLocationList() {
        // Skipped while paused or when nothing is monitored. Otherwise all monitored ids are sent
        // as one comma-separated string, and the reply arrives as code 2.
        if (!resumed) return;
        if (TextUtils.isEmpty(Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")))) {
            return;
        }
        HttpRequest request = new HttpRequest(activity, 2, false, "GetLocationList");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loginName", Settings.getInstance().getString("LoginName"));
        map.put("password", Settings.getInstance().getString("LoginPwd"));
        map.put("deviceIds", Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
        map.put("loginType", Settings.getInstance().getInt("LoginMode"));
        map.put("mapType", Settings.getInstance().getString("MapType"));
        map.put("language", Locale.getDefault().toString());
        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * The reply arrives as code 1. The current selection list is sent along with the user id whose
     * children are wanted.
     */
    private void requestDeviceList(int mUserID, String mDevices) {
        HttpRequest request = new HttpRequest(activity, 1, true, "GetDeviceList");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loginName", Settings.getInstance().getString("LoginName"));
        map.put("password", Settings.getInstance().getString("LoginPwd"));
        map.put("loginType", Settings.getInstance().getInt("LoginMode"));
        map.put("userId", mUserID);
        map.put("devices", mDevices);
        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * 获取指定设备地址
     */
    private void requestAddress(final DeviceLocation location) {
        // A non-Chinese UI language uses the map's own geocoder; a Chinese UI asks the server
        // through GetAddress, answered as code 3.
        if (!getResources().getConfiguration().locale.getLanguage().equals(
                "zh")) {
            map.geocodeAddress(location.getLatitude(), location.getLongitude(), Locale
                    .getDefault().toString(), new YWMap.AddressCallback() {
                @Override
                public void onAddressResult(String address) {
                    // The address is cached on the device's entry in devicesById. Only when that
                    // device is still selected is it passed to addressHandler, which updates the
                    // view.
                    devicesById.get(location.getDeviceId()).setAddress(
                            address.trim());
                    if (location.getDeviceId() == Settings.getInstance().getInt("SelectDeviceID")) {
                        Message msg = new Message();
                        msg.obj = address;
                        addressHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            HttpRequest request = new HttpRequest(this.activity, 3, false, "GetAddress");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("loginName", Settings.getInstance().getString("LoginName"));
            map.put("password", Settings.getInstance().getString("LoginPwd"));
            map.put("loginType", Settings.getInstance().getInt("LoginMode"));
            map.put("deviceId", location.getDeviceId());
            map.put("lat", String.valueOf(location.getLatitude()));
            map.put("lng", String.valueOf(location.getLongitude()));
            map.put("mapType", Settings.getInstance().getString("MapType"));
            map.put("language", Locale.getDefault().toString());
            request.setResponseListener(this);
            request.execute(map);
        }
    }

    private final int stateIdle = 0;
    private final int stateLocating = 1;
    private final int stateSearching = 2;
    private final int stateAlert = 3;
    private final int stateSync = 4;
    private final int stateDone = 5;
    private final int defaultMode = stateIdle;
    /**
     * Assigned in initMapFragment; every map operation in this class goes through this fragment.
     */
    YWMap map;

    /**
     * 发送指令
     */
    private void sendCommand(final String commandSetting, String param,
                             int mModel) {
        // Always targets the device in SelectDeviceID. SN is empty and Model is always 0, and the
        // server's numeric reply is translated into a toast under code 4.
        HttpRequest request = new HttpRequest(this,
                "http://command.tracker.example:8080/openapiv3.asmx",
                4, true, "SendCommandByAPP");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("SN", "");
        data.put("DeviceID", Settings.getInstance().getInt("SelectDeviceID"));
        data.put("CommandType", commandSetting);
        data.put("Model", 0);
        data.put("Paramter", param);
        request.setResponseListener(this);
        request.execute(data);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update views even when the geocoder callback arrives on another thread.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // A non-empty address is also written onto the selected device's entry before
                // being shown; any exception here is printed rather than propagated.
                if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
                    devicesById
                            .get(Settings.getInstance().getInt("SelectDeviceID"))
                            .setAddress(String.valueOf(msg.obj));
                    addressView.setText(getResources().getString(
                            R.string.address)
                            + getResources().getString(R.string.mh)
                            + msg.obj);
                } else {
                    addressView.setText(getResources().getString(
                            R.string.address)
                            + getResources().getString(R.string.mh)
                            + getResources().getString(R.string.no_data));
                }
                addressView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResponse(String transactionID, final int transactionCode,
                           String response) {
        // The login check (code 5) is handled apart from the JSON replies: its response is a plain
        // number. "0" clears every remembered credential and the server path, also clears the
        // selection for login mode 2, closes all activities, stops the notification service and
        // starts Loading in a new task.
        if (transactionCode == 5) {
            if (Integer.parseInt(response) == 0) {
                Settings.getInstance().putBoolean("LoginAuto", false);
                Settings.getInstance().putBoolean("IMEIRemPwd", false);
                Settings.getInstance().putBoolean("CarPlateRemPwd", false);
                Settings.getInstance().putBoolean("UserRemPwd", false);
                Settings.getInstance().putString("LoginUser", "");
                Settings.getInstance().putString("LoginUserPwd", "");
                Settings.getInstance().putString("LoginIMEI", "");
                Settings.getInstance().putString("LoginIMEIPwd", "");
                Settings.getInstance().putString("LoginCarPlate", "");
                Settings.getInstance().putString("LoginCarPlatePwd", "");
                Settings.getInstance().putString("Server", "");
                Settings.getInstance().putString("ServerPath", "");
                if (Settings.getInstance().getInt("LoginMode") == 2) {
                    Settings.getInstance().putStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"), "");
                }
                App.getInstance().finishAllActivities();
                App.clearAccountCache();
                stopService(new Intent(activity, MService.class));
                Intent intent = new Intent(activity, Loading.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            try {
                // Code 0 is the reply to requestDeviceLocation for a newly monitored device. The
                // location is saved and markers are drawn for it.
                if (transactionCode == 0) {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Code") == 1) {
                        DeviceLocation info = new DeviceLocation();
                        info.setDeviceId(object.getInt("DeviceID"));
                        info.setDeviceName(object.getString("DeviceName"));
                        info.setDeviceUtcDate(object.getString("DeviceUtcDate"));
                        info.setLatitude(object.getDouble("Latitude"));
                        info.setLongitude(object.getDouble("Longitude"));
                        info.setOLat(object.getDouble("OLat"));
                        info.setOLng(object.getDouble("OLng"));
                        info.setCourse(object.getString("Course"));
                        info.setSpeed(object.getString("Speed"));
                        info.setCarNowStatus(object.getString("CarNowStatus"));
                        info.setStatus(object.getString("Status"));
                        info.setCarStopTime(object.getString("CarStopTime"));
                        info.setIcon(object.getInt("icon"));
                        info.setBattery(object.getInt("battery"));
                        info.setServerUtcDate(object.getString("ServerUtcDate"));
                        info.setBatteryLevel(object.getInt("batdj"));
                        locationDao.saveLocation(info);
                        map.addViewMarker(info.getLatitude(), info.getLongitude(), createMarkerView(info), String.valueOf(info.getDeviceId()), false);
                        map.addMarker(info.getLatitude(), info.getLongitude(), iconForDevice(
                                info.getIcon(),
                                info.getCarNowStatus(),
                                info.getCourse()), String.valueOf(info.getDeviceId()), false);
                        // The location is stored in devicesById, with camera and panel updated,
                        // only while it is still the selection. If the user picked another device
                        // meanwhile, the marker is drawn but not stored until the next list
                        // refresh.
                        if (object.getInt("DeviceID") == Settings.getInstance().getInt("SelectDeviceID")) {
                            map.animateCameraTo(info.getLatitude(), info.getLongitude(), map.getZoom() < 12);
                            devicesById.put(object.getInt("DeviceID"), info);
                            showInfoWindow(info, true);
                        }
                        updateDistanceText();
                    } else {
                        // A non-1 Code shows the server's Message text as a toast.
                        MessageToast.makeText(object.getString("Message")).show();
                    }
                } else if (transactionCode == 1) {
                    // Code 1 is the GetDeviceList reply. It saves users and devices, applies the
                    // server's removals to the selection list, and replaces the requested user row
                    // with its freshly loaded children.
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("Code");
                    if (code == 1) {
                        int UserID = 0;
                        int userCode = object.getInt("UserCode");
                        SelectionRef newParent = null;
                        // Each user's level is its saved parent's level plus one. The signed-in
                        // user keeps the parent's level instead and is updated rather than
                        // inserted. The first user in the array becomes the row that replaces the
                        // expanded one.
                        if (userCode == 1) {
                            JSONArray array = object.getJSONArray("UserList");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject mObject = array.getJSONObject(i);
                                UserAlarmSetting config = new UserAlarmSetting();
                                config.setUserId(mObject.getInt("UserID"));
                                config.setUserName(mObject.getString("UserName"));
                                config.setAvatar(mObject.getString("HeadImg"));
                                config.setParentId(mObject.getString("ParentID"));
                                config.setIsSelected(mObject.getString("IsSelected"));
                                int depth = userDao.getUser(Integer.valueOf(mObject
                                        .getString("ParentID"))).getLevel();
                                if (mObject.getInt("UserID") != Settings.getInstance().getInt("SelectUserID")) {
                                    config.setLevel(depth + 1);
                                    userDao.saveUser(config);
                                } else {
                                    config.setLevel(depth);
                                    userDao.updateUser(Settings.getInstance().getInt("SelectUserID"), config);
                                }
                                App.getInstance().putContact(config);
                                if (i == 0) {
                                    newParent = new SelectionRef();
                                    newParent.type = 0;
                                    newParent.id = config.getUserId();
                                    newParent.level = config
                                            .getLevel();
                                    newParent.parentId = Integer.valueOf(config
                                            .getParentId());
                                    newParent.selected = config.getIsSelected()
                                            .equals("1");
                                    UserID = config.getUserId();
                                }
                            }
                        }
                        if (object.getInt("DeviceCode") == 1) {
                            JSONArray jsonArray = object
                                    .getJSONArray("DeviceList");
                            // The old devices under the loaded user are deleted before the fresh
                            // list is saved, so devices no longer returned disappear from the
                            // tree.
                            if (UserID != 0) {
                                deviceDao.deleteDevicesByParentId(UserID);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject mObject = jsonArray.getJSONObject(i);
                                DeviceSetting device = new DeviceSetting();
                                device.setDeviceId(mObject.getInt("DeviceId"));
                                device.setCellPhone(mObject.getString("CellPhone"));
                                device.setDeviceName(mObject.getString("DeviceName"));
                                device.setSerialNumber(mObject.getString("SerialNumber"));
                                device.setCarNowStatus(mObject.getString("CarNowStatus"));
                                // Optional fields are copied only when present, so absent keys
                                // leave the DeviceSetting defaults untouched.
                                if (mObject.has("ShowDW")) {
                                    device.setShowDW(mObject.getInt("ShowDW"));
                                }
                                if (mObject.has("Model")) {
                                    device.setModel(mObject.getInt("Model"));
                                }
                                if (mObject.has("ModelName")) {
                                    device.setModelName(mObject.getString("ModelName"));
                                }
                                device.setParentId(mObject.getString("ParentId"));
                                device.setIsSelected(mObject.getString("IsSelected"));
                                // Device level is its parent's saved level plus one; the adapter
                                // uses it for indentation.
                                device.setLevel(userDao.getUser(Integer.valueOf(mObject
                                        .getString("ParentId"))).getLevel() + 1);
                                if (mObject.has("sendCommand")) {
                                    device.setSendCommand(mObject.getString("sendCommand"));
                                }
                                if (mObject.has("model2")) {
                                    device.setModel2(mObject.getInt("model2"));
                                }
                                if (mObject.has("icon")) {
                                    device.setIcon(mObject.getInt("icon"));
                                }
                                if (mObject.has("isCall")) {
                                    device.setIsCall(mObject.getBoolean("isCall") ? "1" : "0");
                                }
                                if (mObject.has("phoneSOS")) {
                                    device.setPhoneSOS(mObject.getString("phoneSOS"));
                                }
                                if (mObject.has("phoneCount")) {
                                    device.setPhoneCount(mObject.getInt("phoneCount"));
                                }
                                if (mObject.has("isLBS")) {
                                    device.setIsLBS(mObject.getString("isLBS"));
                                }
                                if (mObject.has("isWifi")) {
                                    device.setIsWifi(mObject.getString("isWifi"));
                                }
                                if (mObject.has("Speed")) {
                                    device.setSpeed(mObject.getString("Speed"));
                                }
                                if (mObject.has("Status")) {
                                    device.setStatus(mObject.getString("Status"));
                                }
                                if (mObject.has("CarStopTime")) {
                                    device.setCarStopTime(mObject.getString("CarStopTime"));
                                }
                                deviceDao.saveDevice(device);
                                App.getInstance().putDevice(device);
                            }
                        }
                        // Removed ids are stripped from the stored selection. For example, with
                        // selection "3,7,12" and removal "7", "3,7,12," contains ",7,", so ",7\b"
                        // is removed giving "3,12". Removing "3" instead uses "\b3," and gives
                        // "7,12".
                        String delDevices = object.getString("RemoveDevices");
                        if (!TextUtils.isEmpty(delDevices)) {
                            String selectedIds = Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"));

                            String split[];
                            if (selectedIds.contains(",")) {
                                if (delDevices.contains(",")) {
                                    split = delDevices.split(",");
                                    for (String str : split) {
                                        if ((selectedIds + ",").contains("," + str + ",")) {
                                            selectedIds = selectedIds.replaceAll("," + str + "\\b", "");
                                        } else {
                                            selectedIds = selectedIds.replaceAll("\\b" + str + ",", "");
                                        }
                                        // Each removed id is deleted from the database whether or
                                        // not it was in the selection.
                                        deviceDao.deleteDevice(Integer.valueOf(str));
                                    }
                                } else {
                                    if ((selectedIds + ",").contains("," + delDevices + ",")) {
                                        selectedIds = selectedIds.replaceAll(
                                                "," + delDevices + "\\b", "");
                                    } else {
                                        selectedIds = selectedIds.replaceAll("\\b" + delDevices + ",", "");
                                    }
                                    deviceDao.deleteDevice(Integer.valueOf(delDevices));
                                }
                            } else {
                                // With a single selected id, it is cleared and deleted only if it
                                // appears in the removal list. For example, selection "7" and
                                // removal "5,7" give an empty selection.
                                if (("," + delDevices + ",").contains("," + selectedIds + ",")) {
                                    deviceDao.deleteDevice(Integer.valueOf(selectedIds));
                                    selectedIds = "";
                                }
                            }

                            Settings.getInstance().putStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID"), selectedIds);
                        }
                        // The matching row is swapped for the freshly built parent marked as
                        // loaded, and its children are reinserted from the database. A later tap
                        // can then expand it locally without another request.
                        if (newParent != null) {
                            for (int i = 0; i < App.getInstance().getAccounts()
                                    .size(); i++) {
                                if (App.getInstance().getAccounts().get(i).type == 0
                                        && App.getInstance().getAccounts()
                                        .get(i).getUser().getUserId() == newParent
                                        .getUser().getUserId()) {
                                    newParent.getUser().setLoaded(true);
                                    App.getInstance().getAccounts().remove(i);
                                    App.getInstance().getAccounts()
                                            .add(i, newParent);
                                    List<SelectionRef> children = userDao
                                            .getUsersByParent(App.getInstance().getAccounts().get(i).getUser().getUserId());
                                    children.addAll(deviceDao.getDevicesByParentId(
                                            App.getInstance().getAccounts().get(i).getUser().getUserId()));
                                    App.getInstance().getAccounts()
                                            .addAll(i + 1, children);
                                    break;
                                }
                            }
                        }
                        deviceAdapter.notifyDataSetChanged();
                    } else if (code == 2) {
                        MessageToast.makeText(R.string.no_data).show();
                    } else {
                        MessageToast.makeText(R.string.get_data_fail).show();
                    }
                } else if (transactionCode == 2) {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Code") == 1) {
                        // If the selection was cleared while this request was in flight, the reply
                        // is dropped so cleared devices do not reappear.
                        if (TextUtils.isEmpty(Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")))) {
                            return;
                        }
                        JSONArray jsonArray = object.getJSONArray("LocationList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DeviceLocation info = new DeviceLocation();
                            info.setDeviceId(jsonObject.getInt("DeviceID"));
                            info.setDeviceName(jsonObject.getString("DeviceName"));
                            info.setDeviceUtcDate(jsonObject.getString("DeviceUtcDate"));
                            info.setLatitude(jsonObject.getDouble("Latitude"));
                            info.setLongitude(jsonObject.getDouble("Longitude"));
                            info.setOLat(jsonObject.getDouble("OLat"));
                            info.setOLng(jsonObject.getDouble("OLng"));
                            info.setCourse(jsonObject.getString("Course"));
                            info.setSpeed(jsonObject.getString("Speed"));
                            info.setCarNowStatus(jsonObject.getString("CarNowStatus"));
                            info.setStatus(jsonObject.getString("Status"));
                            info.setCarStopTime(jsonObject.getString("CarStopTime"));
                            info.setIcon(jsonObject.getInt("icon"));
                            info.setBattery(jsonObject.getInt("battery"));
                            info.setServerUtcDate(jsonObject.getString("ServerUtcDate"));
                            info.setBatteryLevel(jsonObject.getInt("batdj"));
                            locationDao.saveLocation(info);
                            // An address is reused only when the device's coordinates are exactly
                            // unchanged and an address was already cached; a moved, new or
                            // address-less device triggers requestAddress.
                            if (devicesById.get(jsonObject.getInt("DeviceID")) != null) {
                                if (devicesById.get(jsonObject.getInt("DeviceID")).getLatitude() == jsonObject
                                        .getDouble("Latitude")
                                        && devicesById.get(jsonObject.getInt("DeviceID")).getLongitude() == jsonObject
                                        .getDouble("Longitude")) {
                                    if (!TextUtils.isEmpty(devicesById.get(
                                            jsonObject.getInt("DeviceID")).getAddress())) {
                                        info.setAddress(devicesById.get(jsonObject.getInt("DeviceID")).getAddress());
                                    } else {
                                        requestAddress(info);
                                    }
                                } else {
                                    requestAddress(info);
                                }
                            } else {
                                requestAddress(info);
                            }
                            // Each reply entry replaces the previous location object, so
                            // devicesById always holds the latest position per device.
                            devicesById.put(jsonObject.getInt("DeviceID"), info);
                        }
                        // The camera jumps to the selected device only on the first load after
                        // start or a search change, or while the device lock is on. initialLoad is
                        // cleared afterwards so later refreshes leave the camera alone.
                        refreshMarkers((initialLoad || deviceLocationLocked));
                        if (initialLoad) {
                            initialLoad = false;
                        }
                    }
                } else if (transactionCode == 3) {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Code") == 1) {
                        // Code 3 is the GetAddress reply. The address is cached on that device,
                        // shown only if the device is still selected, and the address view is made
                        // visible either way.
                        devicesById.get(object.getInt("DeviceID")).setAddress(object.getString("Address"));
                        if (object.getInt("DeviceID") == Settings.getInstance().getInt("SelectDeviceID")) {
                            if (!TextUtils.isEmpty(object.getString("Address"))) {
                                addressView.setText(getResources().getString(R.string.address) + getResources().getString(R.string.mh)
                                        + object.getString("Address"));
                            } else {
                                addressView.setText(getResources().getString(R.string.address) + getResources().getString(R.string.mh) + getResources().getString(R.string.no_data));
                            }
                        }
                        addressView.setVisibility(View.VISIBLE);
                    }
                } else if (transactionCode == 4) {
                    // Code 4 maps the command reply codes -1, -2, -3, -4, -5 and -9 to their
                    // messages; any other reply counts as success.
                    if (response.equals("-1")) {
                        Toast.makeText(this, R.string.device_notexist,
                                Toast.LENGTH_LONG).show();
                    } else if (response.equals("-2")) {
                        Toast.makeText(this, R.string.device_offline,
                                Toast.LENGTH_LONG).show();
                    } else if (response.equals("-3")) {
                        Toast.makeText(this, R.string.command_send_failed,
                                Toast.LENGTH_LONG).show();
                    } else if (response.equals("-4")) {
                        Toast.makeText(this, R.string.command_invalid,
                                Toast.LENGTH_LONG).show();
                    } else if (response.equals("-5")) {
                        Toast.makeText(this, R.string.command_save,
                                Toast.LENGTH_LONG).show();
                    } else if (response.equals("-9")) {
                        Toast.makeText(this, R.string.shutdown_state_can_not_send_commands,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.commandsendsuccess,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private int iconForDevice(int carModel, String status, String direction) {
        // Status Move or Stop picks the moving or stopped set, and any other status uses the
        // offline set. Icon codes 101 to 106 each have their own image regardless of heading;
        // every other code uses the arrow for the heading. An unknown heading falls through to the
        // plain point image.
        if (status.equals("Move")) {
            if (carModel == 101) {
                return R.drawable.cattle_sport;
            } else if (carModel == 102) {
                return R.drawable.electrombile_sport;
            } else if (carModel == 103) {
                return R.drawable.horse_sport;
            } else if (carModel == 104) {
                return R.drawable.sheep_sport;
            } else if (carModel == 105) {
                return R.drawable.user_sport;
            } else if (carModel == 106) {
                return R.drawable.car_sport;
            } else {
                if (direction.equals("due north")) {
                    return R.drawable.m_sport_n;
                } else if (direction.equals("northeast")) {
                    return R.drawable.m_sport_ne;
                } else if (direction.equals("due east")) {
                    return R.drawable.m_sport_e;
                } else if (direction.equals("southeast")) {
                    return R.drawable.m_sport_se;
                } else if (direction.equals("due south")) {
                    return R.drawable.m_sport_s;
                } else if (direction.equals("southwest")) {
                    return R.drawable.m_sport_sw;
                } else if (direction.equals("due west")) {
                    return R.drawable.m_sport_w;
                } else if (direction.equals("northwest")) {
                    return R.drawable.m_sport_nw;
                }
            }
        } else if (status.equals("Stop")) {
            if (carModel == 101) {
                return R.drawable.cattle_static;
            } else if (carModel == 102) {
                return R.drawable.electrombile_static;
            } else if (carModel == 103) {
                return R.drawable.horse_static;
            } else if (carModel == 104) {
                return R.drawable.sheep_static;
            } else if (carModel == 105) {
                return R.drawable.user_static;
            } else if (carModel == 106) {
                return R.drawable.car_static;
            } else {
                if (direction.equals("due north")) {
                    return R.drawable.m_static_n;
                } else if (direction.equals("northeast")) {
                    return R.drawable.m_static_ne;
                } else if (direction.equals("due east")) {
                    return R.drawable.m_static_e;
                } else if (direction.equals("southeast")) {
                    return R.drawable.m_static_se;
                } else if (direction.equals("due south")) {
                    return R.drawable.m_static_s;
                } else if (direction.equals("southwest")) {
                    return R.drawable.m_static_sw;
                } else if (direction.equals("due west")) {
                    return R.drawable.m_static_w;
                } else if (direction.equals("northwest")) {
                    return R.drawable.m_static_nw;
                }
            }
        } else {
            if (carModel == 101) {
                return R.drawable.cattle_offline;
            } else if (carModel == 102) {
                return R.drawable.electrombile_offline;
            } else if (carModel == 103) {
                return R.drawable.horse_offline;
            } else if (carModel == 104) {
                return R.drawable.sheep_offline;
            } else if (carModel == 105) {
                return R.drawable.user_offline;
            } else if (carModel == 106) {
                return R.drawable.car_offline;
            } else {
                if (direction.equals("due north")) {
                    return R.drawable.m_offline_n;
                } else if (direction.equals("northeast")) {
                    return R.drawable.m_offline_ne;
                } else if (direction.equals("due east")) {
                    return R.drawable.m_offline_e;
                } else if (direction.equals("southeast")) {
                    return R.drawable.m_offline_se;
                } else if (direction.equals("due south")) {
                    return R.drawable.m_offline_s;
                } else if (direction.equals("southwest")) {
                    return R.drawable.m_offline_sw;
                } else if (direction.equals("due west")) {
                    return R.drawable.m_offline_w;
                } else if (direction.equals("northwest")) {
                    return R.drawable.m_offline_nw;
                }
            }
        }
        return R.drawable.point;
    }

    /**
     * Row view holder stored in the row's tag, so recycled rows skip findViewById.
     */
    class DeviceItemViews {
        TextView nameView;
        ImageView selectIcon;
        ImageView typeIcon;
        ImageView moreIcon;
        ImageButton refreshButton;
    }

    /**
     * Adapter over App's shared account list: position is the list index, and getItem and
     * getItemId simply return it.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private Context context;

        public DeviceListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return App.getInstance().getAccounts().size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            DeviceItemViews views;
            if (convertView == null) {
                views = new DeviceItemViews();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.device_list_item, parent, false);
                views.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                views.selectIcon = (ImageView) convertView
                        .findViewById(R.id.iv_is_select);
                views.typeIcon = (ImageView) convertView
                        .findViewById(R.id.iv_type);
                views.moreIcon = (ImageView) convertView
                        .findViewById(R.id.iv_more);
                views.refreshButton = (ImageButton) convertView
                        .findViewById(R.id.btn_refresh);
                convertView.setTag(views);
            } else {
                views = (DeviceItemViews) convertView.getTag();
            }
            // Reset on every bind because device rows swap this image out, and recycled views may
            // come from either row type.
            views.refreshButton.setImageResource(R.drawable.btn_refresh_a);
            if (App.getInstance().getAccounts().get(position).type == 0) {
                views.nameView.setText(StringUtils.ellipsize(10,
                        App.getInstance().getAccounts().get(position).getUser()
                                .getUserName()));
                views.nameView.setTextColor(getResources().getColor(
                        R.color.black_t));
                views.typeIcon.setImageResource(R.drawable.ic_user);
                // Indentation is level times 50 pixels of left padding; for example, level 2 gives
                // 100.
                views.moreIcon.setPadding(App.getInstance().getAccounts()
                        .get(position).level * 50, views.moreIcon.getPaddingTop(),
                        views.moreIcon.getPaddingRight(), views.moreIcon
                                .getPaddingBottom());
                // The arrow shows the expanded image when the next row is deeper, which is the
                // same test the click handler uses to decide between collapsing and expanding.
                if (position != App.getInstance().getAccounts().size() - 1) {
                    if (App.getInstance().getAccounts().get(position).level < App
                            .getInstance().getAccounts().get(position + 1).level) {
                        views.moreIcon
                                .setImageResource(R.drawable.cb_more_pressed);
                    } else {
                        views.moreIcon
                                .setImageResource(R.drawable.cb_more_normal);
                    }
                } else {
                    views.moreIcon.setImageResource(R.drawable.cb_more_normal);
                }
                if (!App.getInstance().getAccounts().get(position).selected) {
                    views.selectIcon
                            .setImageResource(R.drawable.cb_square_null);
                } else {
                    views.selectIcon
                            .setImageResource(R.drawable.cb_square_pressed);
                }
                // Refreshing a user row collapses it first if expanded, then re-requests its
                // children, so the code 1 reply inserts a fresh set. The type check inside keeps a
                // listener left on a recycled view from acting when that view now shows a device.
                views.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (App.getInstance().getAccounts().get(position).type == 0) {//点击的是用户
                            if (position != App.getInstance().getAccounts().size() - 1) {
                                if (App.getInstance().getAccounts().get(position).level < App
                                        .getInstance().getAccounts().get(position + 1).level) {
                                    collapseChildren(position);
                                    requestDeviceList(App.getInstance().getAccounts().get(position).getUser().getUserId(),
                                            Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
                                } else {
                                    requestDeviceList(App.getInstance().getAccounts().get(position).getUser().getUserId(),
                                            Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
                                }
                            } else {
                                requestDeviceList(App.getInstance().getAccounts().get(position).getUser().getUserId(),
                                        Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
                            }
                        }
                    }
                });
            } else {
                // Device label: the name shortened to 12 characters, then on a second line the
                // localised status. Stop and Offline add the formatted CarStopTime in parentheses.
                StringBuffer sb = new StringBuffer();
                sb.append(StringUtils.ellipsize(12,
                        App.getInstance().getAccounts().get(position).getDevice()
                                .getDeviceName()));
                if (App.getInstance().getAccounts().get(position).getDevice()
                        .getCarNowStatus().equals("Move")) {
                    views.typeIcon.setImageResource(R.drawable.ic_device_sport);
                    views.nameView.setTextColor(getResources().getColor(
                            R.color.sport));
                    sb.append("\n");
                    sb.append(getString(R.string.Move));
                } else if (App.getInstance().getAccounts().get(position).getDevice()
                        .getCarNowStatus().equals("Stop")) {
                    views.typeIcon
                            .setImageResource(R.drawable.ic_device_static);
                    views.nameView.setTextColor(getResources().getColor(
                            R.color.stop));
                    sb.append("\n");
                    sb.append(getString(R.string.Stop));
                    sb.append("(");
                    sb.append(FormatUtils.formatDuration(Double.valueOf(App.getInstance().getAccounts().get(position).getDevice().getCarStopTime())));
                    sb.append(")");
                } else if (App.getInstance().getAccounts().get(position).getDevice()
                        .getCarNowStatus().equals("Offline")) {
                    views.typeIcon
                            .setImageResource(R.drawable.ic_device_offline);
                    views.nameView.setTextColor(getResources().getColor(
                            R.color.offline));
                    sb.append("\n");
                    sb.append(getString(R.string.Offline));
                    sb.append("(");
                    sb.append(FormatUtils.formatDuration(Double.valueOf(App.getInstance().getAccounts().get(position).getDevice().getCarStopTime())));
                    sb.append(")");
                } else if (App.getInstance().getAccounts().get(position).getDevice()
                        .getCarNowStatus().equals("LoggedOff")) {
                    views.typeIcon
                            .setImageResource(R.drawable.ic_device_offline);
                    views.nameView.setTextColor(getResources().getColor(
                            R.color.offline));
                    sb.append("\n");
                    sb.append(getString(R.string.LoggedOff));
                } else if (App.getInstance().getAccounts().get(position).getDevice()
                        .getCarNowStatus().equals("Arrears")) {
                    views.typeIcon
                            .setImageResource(R.drawable.ic_device_offline);
                    views.nameView.setTextColor(getResources().getColor(
                            R.color.offline));
                    sb.append("\n");
                    sb.append(getString(R.string.Arrears));
                } else {
                    views.typeIcon
                            .setImageResource(R.drawable.ic_device_offline);
                    views.nameView.setTextColor(getResources().getColor(
                            R.color.offline));
                }
                views.nameView.setText(sb.toString());
                // Devices have no children, so the arrow is replaced by an empty image but still
                // indented by level.
                views.moreIcon.setImageResource(R.drawable.cb_more_null);
                views.moreIcon.setPadding(App.getInstance().getAccounts()
                        .get(position).level * 50, views.moreIcon.getPaddingTop(),
                        views.moreIcon.getPaddingRight(), views.moreIcon
                                .getPaddingBottom());
                if (App.getInstance().getAccounts().get(position).selected) {
                    views.selectIcon
                            .setImageResource(R.drawable.cb_is_select_pressed);
                } else {
                    views.selectIcon
                            .setImageResource(R.drawable.cb_square_normal);
                }
                views.refreshButton.setImageResource(R.drawable.ic_null);
            }
            return convertView;
        }
    }

    /**
     * Keeps drawerOpen and backExitEnabled in step with swipes as well as button taps; onKeyDown
     * and the left button read these flags.
     */
    private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (drawerView == leftDrawer) {
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            backExitEnabled = false;
            if (drawerView == leftDrawer) {
                drawerOpen = true;
                // Refreshed on open so that monitoring changes made elsewhere appear in the tree.
                deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            backExitEnabled = true;
            if (drawerView == leftDrawer) {
                drawerOpen = false;
            }
        }
    }

    private void initMapFragment() {
        map = new YWMap();
        Bundle args = new Bundle();
        args.putString("key", "");
        map.setArguments(args);
        // Replaces whatever occupies content_frame with the new map fragment, so there is a single
        // map instance per activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, map).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before onFinish so that its requestLocationList passes the resumed check. Fetching
        // at once and restarting the countdown makes returning to this screen refresh immediately.
        resumed = true;
        refreshTimer.onFinish();
        // Header, badge and action buttons are refreshed on every resume because other screens can
        // change the theme, unread count and device settings.
        refreshHeader();
        refreshUnreadBadge();
        updateActionButtons(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        unregisterUnreadReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed and cancelling the countdown stops background location fetches while
        // the screen is hidden.
        resumed = false;
        refreshTimer.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the search screen with OK rebuilds the tree as just the signed-in user's
        // row and reloads its children. An empty selection also wipes locations and markers.
        // ChangeID 1 resets initialLoad and fetches locations, so the camera jumps to the
        // selection again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            App.getInstance().getAccounts().clear();
            App.getInstance().getAccounts().add(userDao.getUserItem(Settings.getInstance().getInt("SelectUserID")));
            requestDeviceList(Settings.getInstance().getInt("SelectUserID"), Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")));
            if (TextUtils.isEmpty(Settings.getInstance().getStringById("SelectDevices", Settings.getInstance().getInt("SelectUserID")))) {
                devicesById.clear();
                map.clearMap();
            }
            int change = data.getIntExtra("ChangeID", 0);
            if (change == 1) {
                initialLoad = true;
                requestLocationList();
            }
        }
    }

    private Map<Integer, DeviceLocation> devicesById;
    private DeviceDao deviceDao;
    private UserDao userDao;
    private LocationDao locationDao;

    /**
     * Counts down the refresh interval, shows the remaining seconds in timerView, and on finishing
     * fetches locations and starts over.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        public RefreshCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restarting inside onFinish turns the one-shot countdown into a loop; onPause breaks
            // it by cancelling.
            requestLocationList();
            refreshTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            DecimalFormat df = new DecimalFormat("00");
            // Whole seconds are padded to two digits; for example, 9400 ms left shows "09".
            timerView.setText(String.valueOf(df.format(millisUntilFinished / 1000)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, Back closes it. Otherwise the first press shows a toast and a
        // second press within 2000 ms finishes and ends the process; for example, presses at 0 s
        // and 1.5 s exit, while 0 s and 2.5 s only toast twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!backExitEnabled) {
                drawerLayout.closeDrawer(currentDrawer);
            } else {
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    MessageToast.makeText(R.string.press_exit).show();
                    lastBackTime = System.currentTimeMillis();
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_up_in,
                            R.anim.slide_down_out);
                    System.exit(0);
                    super.onBackPressed();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
