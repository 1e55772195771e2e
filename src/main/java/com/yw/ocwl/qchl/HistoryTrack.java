/*
 * Plays back a device's recorded positions over a chosen time range on a map. queryHistory asks
 * the server for the track. onResponse turns the reply into trackPoints, finds long gaps between
 * points, adds up the distances and draws start, end and gap markers. The progress bar value is
 * always an index into trackPoints: a background thread posts steps to playHandler at a pace set
 * by the speed bar, and each step moves the device marker one point forward, while dragging the
 * bar redraws the map up to the chosen index. Dialogs change the time range and the per-device
 * display options kept in Settings, and create or remove a share link, whose replies also come
 * back through onResponse.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yw.database.DeviceDao;
import com.yw.database.LocationDao;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceSetting;
import com.yw.model.TrackPoint;
import com.yw.model.DeviceLocation;
import com.yw.model.YWLatLng;
import com.yw.utils.App;
import com.yw.utils.FormatUtils;
import com.yw.utils.HttpRequest;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;
import com.yw.views.DateTimeDialog;
import com.yw.views.MessageToast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests sent with this activity as listener come back in onResponse, told apart by the request
 * codes below. Marker clicks, map readiness and phone location updates arrive through listeners
 * registered in onCreate.
 */
public class HistoryTrack extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ResponseListener {

    /**
     * Kept so the anonymous listeners, the info window inflater and every HttpRequest get this
     * activity as their context.
     */
    private Activity activity;
    /**
     * Request codes passed to HttpRequest and handed back to onResponse, which uses them to choose
     * how to parse the reply: track history, share link creation and share link removal.
     */
    private final int requestDevices = 0;
    private final int requestShare = 1;
    private final int requestClear = 2;

    /**
     * Also serves as the id of the moving device marker, as a string. Every redraw calls
     * removeMarker(deviceId) before addMarker, so only one device marker is ever on the map.
     */
    private int deviceId;
    YWMap map;

    /**
     * Points of the loaded track in server order, replaced as a whole on each successful history
     * reply. Progress bar value i always refers to trackPoints.get(i).
     */
    private List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
    /**
     * Indexes i where the next point is more than ten minutes later. The list is created only by a
     * successful history reply, so drawMarkers and the playback step expect a track to have been
     * loaded first.
     */
    private List<Integer> gapIndexes;
    /**
     * Filled in step with trackPoints during parsing, one entry per point, in the same order.
     */
    private List<YWLatLng> latLngs;
    private List<Integer> speedColors;

    /**
     * Phone position, seeded from the app-wide values when the activity is built and replaced by
     * each location update from the map. It centres the map when the device has no stored
     * position.
     */
    private double myLat = App.getInstance().latitude;
    private double myLng = App.getInstance().longitude;
    /**
     * True while a start, end or gap marker's info is open. Playback and seeking then leave that
     * text alone instead of overwriting it with the current point.
     */
    private boolean markerSelected;
    /**
     * When false, showPointInfo only refreshes the text and does not open the info window. Each
     * marker click sets it, and clicking a marker that is already selected turns it off.
     */
    private boolean autoFocus = true;


    /**
     * Display options: dots at every point, camera follow, track line, and whether LBS and Wi-Fi
     * positions are requested. onCreate replaces these starting values with the ones stored for
     * this device, and the settings dialog changes and saves them.
     */
    boolean dotEnabled;
    boolean followEnabled = true;
    boolean lineEnabled = true;
    boolean lbsEnabled;
    boolean wifiEnabled;

    /**
     * The OK button of the time dialog parses startTime and endTime with this pattern, so those
     * strings must keep the year/month/day hour:minute:second form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private LinearLayout bottomLayout;
    private CheckBox playCheckBox;
    private CheckBox mapTypeCheckBox;
    private SeekBar progressBar;
    private SeekBar speedBar;
    private RelativeLayout mapLayout;

    /**
     * Started on the first press of play, it then loops until onDestroy interrupts it. Pausing
     * therefore never stops the thread: playHandler just ignores its messages while the play box
     * is unchecked.
     */
    private Thread playThread;
    /**
     * Runs on the main thread, so the map and view calls in a step happen on the UI thread even
     * though the messages come from playThread. Each message advances playback by exactly one
     * point.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // While paused, the messages that the still-running thread keeps posting are
                // dropped here.
                if (playCheckBox.isChecked()) {
                    // The bar's max is trackPoints.size() - 1, so stepping only while progress is
                    // below max keeps every index in range. Reaching the last point unchecks play
                    // in the else branch.
                    if (progressBar.getProgress() < progressBar.getMax()) {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                        if (progressBar.getProgress() == (progressBar.getMax() + 1)) {
                            return;
                        }
                        // A gap marker appears on the step that lands on its index. With
                        // gapIndexes [4], "Midd4" is added when progress becomes 4. The "Midd"
                        // plus index form is what the marker click listener parses back into an
                        // index.
                        if (gapIndexes.contains(progressBar.getProgress())) {
                            map.addTempMarker(
                                    trackPoints.get(progressBar.getProgress()).getLatitude(),
                                    trackPoints.get(progressBar.getProgress()).getLongitude(),
                                    R.drawable.midd_point, "Midd" + progressBar.getProgress(), false);
                        }
                        // Moving the device marker means removing it and adding it again at the
                        // current point, with an icon chosen from that point's status and
                        // direction.
                        map.removeMarker(deviceId);
                        map.addMarker(trackPoints.get(progressBar.getProgress()).getLatitude(),
                                trackPoints.get(progressBar.getProgress()).getLongitude(),
                                getMarkerIcon(deviceInfo.getIcon(), trackPoints.get(progressBar.getProgress()).getDataType(), trackPoints.get(progressBar.getProgress()).getDirection()),
                                String.valueOf(deviceId), false);

                        // The current point's details replace the info text only when no start,
                        // end or gap marker is open.
                        if (!markerSelected) {
                            showPointInfo(trackPoints.get(progressBar.getProgress()));
                        }
                        // After the increment progress is at least 1, so progress - 1 is a valid
                        // index. Each step adds only the segment from the previous point, so the
                        // line grows one segment at a time.
                        if (lineEnabled)
                            map.addPolyline(
                                    trackPoints.get(progressBar.getProgress()).getLatitude(),
                                    trackPoints.get(progressBar.getProgress()).getLongitude(),
                                    trackPoints.get(progressBar.getProgress() - 1).getLatitude(),
                                    trackPoints.get(progressBar.getProgress() - 1).getLongitude());

                        // The camera moves only when follow is on and the point has left the
                        // visible map area, so it does not jump on every step.
                        if (followEnabled && !map.isPointVisible(
                                trackPoints.get(progressBar.getProgress()).getLatitude(),
                                trackPoints.get(progressBar.getProgress()).getLongitude(),
                                mapLayout)) {
                            map.animateCameraTo(
                                    trackPoints.get(progressBar.getProgress()).getLatitude(),
                                    trackPoints.get(progressBar.getProgress()).getLongitude(), false);
                        }
                    } else {
                        playCheckBox.setChecked(false);
                    }
                }
            } catch (Exception ex) {
                // Any failure in a step is printed and only that step is lost. For example, a step
                // that runs before a track has been loaded fails here. The thread keeps posting.
                ex.printStackTrace();
            }
        }
    };

    private TextView statusView;

    /**
     * Link returned by the last SaveShareURL reply. It is set to empty before each new request.
     */
    private String shareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_track);
        App.getInstance().addActivity(this);
        activity = HistoryTrack.this;

        // The intent extra comes first. -1 means it was absent, and the stored selected device id
        // is used instead.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = Settings.getInstance().getInt("SelectDeviceID");
        }
        // The device's stored settings. Its model code picks the default LBS and Wi-Fi options
        // below, and its icon is used when no location is stored for the device.
        device = new DeviceDao().getDevice(deviceId);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.tv_modify_time).setOnClickListener(this);
        playCheckBox = (CheckBox) findViewById(R.id.cb_play_stop);
        mapTypeCheckBox = (CheckBox) findViewById(R.id.cb_map_type);
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        speedBar = (SeekBar) findViewById(R.id.sb_speed);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        statusView = (TextView) findViewById(R.id.tv_status);
        mapLayout = (RelativeLayout) findViewById(R.id.rl_map);


        mapTypeCheckBox.setOnClickListener(this);

        // The range starts as the whole current day. It is queried near the end of onCreate.
        startTime = FormatUtils.getCurrentDate() + " 00:00:00";
        endTime = FormatUtils.getCurrentDate() + " 23:59:59";


        // initMap must run before anything touches map. initMapListeners installs an empty
        // location listener, and it runs before the location listener set further down.
        initMap();
        initMapListeners();
        // Speed runs from 0 to 100 and starts in the middle.
        speedBar.setMax(100);
        speedBar.setProgress(50);
        playThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each loop posts one step, then sleeps (100 - speed + 10) * 20 ms: speed 100
                    // gives 200 ms, the default 50 gives 1200 ms and speed 0 gives 2200 ms. The
                    // speed bar is read again on every loop, so a change takes effect from the
                    // next step.
                    while (true) {
                        playHandler.sendEmptyMessage(0);
                        // a higher speed setting gives a shorter delay between steps
                        Thread.sleep((100 - speedBar.getProgress() + 10) * 20);
                    }
                } catch (InterruptedException e) {
                    // The interrupt from onDestroy arrives during sleep, and this catch ends the
                    // loop and the thread.
                    e.printStackTrace();
                }
            }
        });
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Checking play while at the last point rewinds. Progress goes back to 0 and the
                // map is cleared, with dots redrawn if they are on. The box stays checked, so the
                // running thread plays from the start. Unchecking needs nothing here, because
                // playHandler stops stepping on its own.
                if (arg1) {
                    if (progressBar.getProgress() < progressBar.getMax()) {
                        // A Thread can be started only once, hence the isAlive check. Once
                        // started, it stays running for later play presses.
                        if (!playThread.isAlive()) {
                            playThread.start();
                        }
                    } else {
                        progressBar.setProgress(0);
                        playCheckBox.setChecked(true);
                        map.clearMap();
                        if (dotEnabled) {
                            drawAllPoints();
                        }
                    }
                }
            }
        });
        // Only releasing the bar redraws, because the redraw is complete: markers, dots, every
        // segment up to the chosen index, and the device marker.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // clearMap removes everything. drawMarkers then puts back start, end and only the
                // gap markers before the new index.
                map.clearMap();
                drawMarkers();
                if (dotEnabled) {
                    drawAllPoints();
                }
                if (lineEnabled) {
                    // Draws segment i to i+1 for every i below progress, so the line ends at the
                    // current point. Progress 3 draws 0-1, 1-2 and 2-3. The i < size - 1 check
                    // keeps i + 1 in range.
                    for (int i = 0; i < progressBar.getProgress(); i++) {
                        if (i < trackPoints.size() - 1) {
                            map.addPolyline(trackPoints.get(i).getLatitude(),
                                    trackPoints.get(i).getLongitude(), trackPoints
                                            .get(i + 1).getLatitude(),
                                    trackPoints.get(i + 1).getLongitude());
                        }
                    }
                }
                map.removeMarker(deviceId);
                map.addMarker(trackPoints.get(progressBar.getProgress()).getLatitude(),
                        trackPoints.get(progressBar.getProgress()).getLongitude(),
                        getMarkerIcon(deviceInfo.getIcon(), trackPoints.get(progressBar.getProgress()).getDataType(), trackPoints.get(progressBar.getProgress()).getDirection()),
                        String.valueOf(deviceId), false);
                if (!markerSelected) {
                    showPointInfo(trackPoints.get(progressBar.getProgress()));
                }
                if (followEnabled && !map.isPointVisible(
                        trackPoints.get(progressBar.getProgress()).getLatitude(),
                        trackPoints.get(progressBar.getProgress()).getLongitude(), mapLayout)) {
                    map.animateCameraTo(trackPoints.get(progressBar.getProgress()).getLatitude(),
                            trackPoints.get(progressBar.getProgress()).getLongitude(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });
        // Each phone location update replaces the phone marker and keeps myLat and myLng current
        // for centring.
        map.setLocationListener(new YWMap.LocationChangeListener() {

            @Override
            public void onLocationChanged(double lat, double lng) {
                myLat = lat;
                myLng = lng;
                map.clearLocationMarker();
                map.setLocationMarker(myLat, myLng, R.drawable.phone_point,
                        getResources().getString(R.string.my_location), false);
            }
        });
        map.setReadyListener(new YWMap.ReadyListener() {

            @Override
            public void onMapReady() {
                // deviceInfo is assigned only here. The history reply, playback steps and seeking
                // all read deviceInfo.getIcon(), so they rely on the map having reported ready.
                deviceInfo = new LocationDao().getLocation(deviceId);
                // With a stored last location, the device marker is placed and the camera moves
                // there before any track arrives.
                if (deviceInfo != null) {
                    map.addMarker(deviceInfo.getLatitude(), deviceInfo.getLongitude(),
                            getMarkerIcon(deviceInfo.getIcon(),
                                    deviceInfo.getStatus(), deviceInfo.getCourse()),
                            String.valueOf(deviceId), false);
                    map.animateCameraTo(deviceInfo.getLatitude(), deviceInfo.getLongitude(), true);
                } else {
                    // No position kept yet: the track still needs the device's id and icon.
                    deviceInfo = new DeviceLocation();
                    deviceInfo.setDeviceId(deviceId);
                    deviceInfo.setIcon(device.getIcon());
                    map.animateCameraTo(myLat, myLng, true);
                }
            }
        });
        // Marker ids are "Midd" plus an index for gap markers, "Start" and "End" for the ends, and
        // the device id string for the device marker. A gap marker shows the stop from its point
        // to the next one. Start and end show that point's own details.
        map.setMarkerClickListener(new YWMap.MarkerClickListener() {

            @Override
            public boolean onMarkerClick(String markerId, boolean alreadySelected) {
                // Clicking a marker that is already selected turns autoFocus off and returns
                // false. A new marker turns it on and returns true.
                autoFocus = !alreadySelected;
                if (markerId.contains("Midd")) {
                    markerSelected = true;
                    // The id "Midd12" gives index 12 in trackPoints.
                    showTrackPointInfo(Integer.valueOf(markerId.replace("Midd", "")), true);
                } else if (markerId.contains("Start")) {
                    markerSelected = true;
                    showTrackPointInfo(0, false);
                } else if (markerId.contains("End")) {
                    markerSelected = true;
                    showTrackPointInfo(trackPoints.size() - 1, false);
                } else {
                    // Any other marker, such as the device marker, returns to the details of the
                    // current playback point.
                    markerSelected = false;
                    showPointInfo(trackPoints.get(progressBar.getProgress()));
                }
                return !alreadySelected;
            }
        });
        // Every marker shares this one info view. showPointInfo or showTrackPointInfo rewrites its
        // text before it is shown.
        map.setInfoWindowAdapter(new YWMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(String markerId) {
                return infoWindow;
            }
        });

        applyTitleStyle();

        // Stored per-device values mean 0 for never set, 1 for on and 2 for off. When LBS or Wi-Fi
        // is unset, the model code picks defaults: the first list stores both as off, the second
        // both as on, and any other model stays unset, which reads as off below.
        if (Settings.getInstance().getLoginModeInt("IsLBS", deviceId) == 0
                || Settings.getInstance().getLoginModeInt("IsWifi", deviceId) == 0) {
            if (device.getModel() == 83
                    || device.getModel() == 84
                    || device.getModel() == 85
                    || device.getModel() == 86
                    || device.getModel() == 88
                    || device.getModel() == 168) {
                Settings.getInstance().putLoginModeInt("IsLBS", deviceId, 2);
                Settings.getInstance().putLoginModeInt("IsWifi", deviceId, 2);
            } else if (device.getModel() == 87
                    || device.getModel() == 89
                    || device.getModel() == 82) {
                Settings.getInstance().putLoginModeInt("IsLBS", deviceId, 1);
                Settings.getInstance().putLoginModeInt("IsWifi", deviceId, 1);
            }
        }
        // Only a stored 1 counts as enabled.
        lbsEnabled = Settings.getInstance().getLoginModeInt("IsLBS", deviceId) == 1 ? true : false;
        wifiEnabled = Settings.getInstance().getLoginModeInt("IsWifi", deviceId) == 1 ? true : false;
        // Follow and line are switched on the first time, because 0 is rewritten as 1. Dots get no
        // default and stay off until the settings dialog stores them.
        if (Settings.getInstance().getLoginModeInt("IsFollow", deviceId) == 0) {
            Settings.getInstance().putLoginModeInt("IsFollow", deviceId, 1);
        }
        followEnabled = Settings.getInstance().getLoginModeInt("IsFollow", deviceId) == 1 ? true : false;
        if (Settings.getInstance().getLoginModeInt("IsDrawLine", deviceId) == 0) {
            Settings.getInstance().putLoginModeInt("IsDrawLine", deviceId, 1);
        }
        lineEnabled = Settings.getInstance().getLoginModeInt("IsDrawLine", deviceId) == 1 ? true : false;
        dotEnabled = Settings.getInstance().getLoginModeInt("IsDrawDot", deviceId) == 1 ? true : false;
        // The query for today starts before the time dialog appears, so a track loads even if the
        // dialog is dismissed.
        queryHistory(startTime, endTime);
        // The share button is offered only when the device language is Chinese.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
        showTimeDialog();
    }

    /**
     * Colours the title bar and top line from the app's current theme.
     */
    private void applyTitleStyle() {
        findViewById(R.id.rl_title).setBackgroundResource(
                App.getInstance().getThemeStyle().getTitleBarColor());
        findViewById(R.id.top_line).setBackgroundResource(
                App.getInstance().getThemeStyle().getTopBackground());
    }

    /**
     * One field shared by the settings, share and time dialogs. Each show method cancels whatever
     * is open first, so only one of them is visible at a time.
     */
    Dialog dialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                showSettingsDialog();
                break;
            case R.id.btn_share:
                // Share needs a loaded track, because the reply builds its title from deviceName
                // and the loaded range, which only a successful history reply sets.
                if (trackPoints != null && trackPoints.size() > 0) {
                    showShareDialog();
                } else {
                    MessageToast.makeText(R.string.no_data).show();
                }
                break;
            case R.id.tv_modify_time:
                showTimeDialog();
                break;
            case R.id.cb_map_type:
                map.setSatelliteMode(mapTypeCheckBox.isChecked());
                break;
        }
    }

    /**
     * The checkboxes start from the current flags. OK applies and stores the changes, while cancel
     * or a touch outside leaves everything as it was.
     */
    private void showSettingsDialog() {
        if (dialog != null)
            dialog.cancel();
        View view = getLayoutInflater().inflate(R.layout.dialog_history_setting,
                null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final CheckBox cbLbs = (CheckBox) view.findViewById(R.id.cb_lbs);
        final CheckBox cbWifi = (CheckBox) view.findViewById(R.id.cb_wifi);
        final CheckBox cbFollow = (CheckBox) view.findViewById(R.id.cb_follow);
        final CheckBox cbDrawLine = (CheckBox) view
                .findViewById(R.id.cb_draw_line);
        final CheckBox cbDrawDot = (CheckBox) view.findViewById(R.id.cb_draw_dot);
        cbLbs.setChecked(lbsEnabled);
        cbWifi.setChecked(wifiEnabled);
        cbFollow.setChecked(followEnabled);
        cbDrawLine.setChecked(lineEnabled);
        cbDrawDot.setChecked(dotEnabled);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_a);
        Button okBtn = (Button) view.findViewById(R.id.btn_b);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // LBS and Wi-Fi change which positions the server returns. Changing either one
                // refetches the whole track for the current range, and the reply redraws the map
                // from scratch.
                if (lbsEnabled != cbLbs.isChecked()
                        || wifiEnabled != cbWifi.isChecked()) {
                    lbsEnabled = cbLbs.isChecked();
                    wifiEnabled = cbWifi.isChecked();
                    queryHistory(startTime, endTime);
                }
                followEnabled = cbFollow.isChecked();
                boolean reDraw = false;
                if (lineEnabled != cbDrawLine.isChecked()) {
                    reDraw = true;
                }
                lineEnabled = cbDrawLine.isChecked();
                boolean drawDot = false;
                if (dotEnabled != cbDrawDot.isChecked()) {
                    drawDot = true;
                }
                dotEnabled = cbDrawDot.isChecked();
                // When the line or dot option changed and a track is loaded, the map is rebuilt at
                // the current progress: line segments up to the current index, dots if enabled,
                // and the device marker.
                if ((reDraw || drawDot) && trackPoints != null
                        && trackPoints.size() > 0) {
                    map.clearMap();
                    if (cbDrawLine.isChecked()) {
                        // Same segment loop as in the seek listener: segments 0-1 up to
                        // (progress-1)-progress.
                        for (int i = 0; i < progressBar.getProgress(); i++) {
                            if (i < trackPoints.size() - 1) {
                                map.addPolyline(trackPoints.get(i).getLatitude(),
                                        trackPoints.get(i).getLongitude(), trackPoints
                                                .get(i + 1).getLatitude(),
                                        trackPoints.get(i + 1).getLongitude());
                            }
                        }
                    }
                    if (cbDrawDot.isChecked()) {
                        drawAllPoints();
                    }
                    map.removeMarker(deviceId);
                    map.addMarker(trackPoints.get(progressBar.getProgress()).getLatitude(),
                            trackPoints.get(progressBar.getProgress()).getLongitude(),
                            getMarkerIcon(deviceInfo.getIcon(), trackPoints.get(progressBar.getProgress()).getDataType(), trackPoints.get(progressBar.getProgress()).getDirection()),
                            String.valueOf(deviceId), false);
                }

                // Every flag is stored as 1 for on or 2 for off, never 0, so the first-time
                // defaults in onCreate are not applied again for this device.
                if (Settings.getInstance().getInt("LoginMode") == 2) {
                    Settings.getInstance().putLoginModeInt("IsLBS",
                            deviceId,
                            lbsEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsWifi", deviceId, wifiEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsFollow",
                            deviceId,
                            followEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsDrawLine",
                            deviceId,
                            lineEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsDrawDot",
                            deviceId,
                            dotEnabled ? 1 : 2);
                } else {
                    Settings.getInstance().putLoginModeInt("IsLBS", deviceId,
                            lbsEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsWifi", deviceId, wifiEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsFollow", deviceId,
                            followEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsDrawLine", deviceId,
                            lineEnabled ? 1 : 2);
                    Settings.getInstance().putLoginModeInt("IsDrawDot", deviceId,
                            dotEnabled ? 1 : 2);
                }
                dialog.cancel();
            }

        });
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The user picks how long the link stays valid: hours in the first group, or days or no limit
     * in the second. OK asks the server for a link covering the current range. Clear asks for
     * confirmation first, then removes the device's links.
     */
    private void showShareDialog() {
        if (dialog != null)
            dialog.cancel();
        View view = getLayoutInflater().inflate(R.layout.dialog_share, null);
        dialog = new Dialog(HistoryTrack.this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final RadioGroup timeGroupA = (RadioGroup) view
                .findViewById(R.id.rg_time_a);
        final RadioGroup timeGroupB = (RadioGroup) view
                .findViewById(R.id.rg_time_b);
        // One linker serves both groups, so checking a button in either group clears the other and
        // the two act as a single choice.
        RadioGroupLinker linker = new RadioGroupLinker(timeGroupA, timeGroupB);
        timeGroupA.setOnCheckedChangeListener(linker);
        timeGroupB.setOnCheckedChangeListener(linker);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_a);
        Button okBtn = (Button) view.findViewById(R.id.btn_b);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 means nothing is chosen. The linker lets only one group hold a check, so at
                // most one switch sets time: 2 hours gives 2, 3 days gives 72, and forever gives
                // 0. With nothing chosen, OK returns and the dialog stays open.
                int time = -1;
                switch (timeGroupA.getCheckedRadioButtonId()) {
                    case R.id.rbtn_h1:
                        time = 1;
                        break;
                    case R.id.rbtn_h2:
                        time = 2;
                        break;
                    case R.id.rbtn_h3:
                        time = 3;
                        break;
                    case R.id.rbtn_h5:
                        time = 5;
                        break;
                    case R.id.rbtn_h10:
                        time = 10;
                        break;
                }
                switch (timeGroupB.getCheckedRadioButtonId()) {
                    case R.id.rbtn_d1:
                        time = 24;
                        break;
                    case R.id.rbtn_d2:
                        time = 48;
                        break;
                    case R.id.rbtn_d3:
                        time = 72;
                        break;
                    case R.id.rbtn_forever:
                        time = 0;
                        break;
                }
                if (time == -1) {
                    return;
                }
                // Uses the range fields as they are now. The time dialog's pickers write those
                // fields directly, so they can differ from the range of the loaded track.
                saveShareUrl(startTime, endTime, time);
                dialog.cancel();
            }

        });
        ((TextView) view.findViewById(R.id.tv_clear)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share dialog closes right away. The clear request is sent only when the
                // confirm button is pressed.
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.string.clear_share_PS);
                confirmDialog.show();
                confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        clearShare();
                        confirmDialog.cancel();
                    }
                });
                dialog.cancel();
            }
        });
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Range being edited and queried, as date plus HH:mm:ss strings. The time dialog's presets and
     * pickers write these fields at once, before OK. selectedRange holds the id of the last preset
     * button chosen, and stays 0 until one is picked.
     */
    String startTime;
    String endTime;
    int selectedRange;
    DeviceSetting device;

    /**
     * Presets fill both times, and each time can also be picked by hand. OK checks the range and
     * then queries it.
     */
    private void showTimeDialog() {
        if (dialog != null)
            dialog.cancel();
        View view = getLayoutInflater().inflate(
                R.layout.dialog_history_select_time, null);
        dialog = new Dialog(HistoryTrack.this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Opens with the slide animation at full width, with a y offset equal to the display
        // height.
        w.setWindowAnimations(R.style.slide_up_down);
        lp.x = 0;
        lp.y = this.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        RadioButton rbtnLastWeek = (RadioButton) view
                .findViewById(R.id.rbtn_last_week);
        RadioButton rbtnThisWeek = (RadioButton) view
                .findViewById(R.id.rbtn_this_week);
        RadioButton rbtnYesterday = (RadioButton) view
                .findViewById(R.id.rbtn_yesterday);
        RadioButton rbtnToday = (RadioButton) view.findViewById(R.id.rbtn_today);
        // Restores the last preset, or Today when none has been picked yet. The button is checked
        // before the group listener is attached, so restoring it does not overwrite times set by
        // hand.
        switch (selectedRange) {
            case R.id.rbtn_last_week:
                rbtnLastWeek.setChecked(true);
                break;
            case R.id.rbtn_this_week:
                rbtnThisWeek.setChecked(true);
                break;
            case R.id.rbtn_yesterday:
                rbtnYesterday.setChecked(true);
                break;
            case R.id.rbtn_today:
                rbtnToday.setChecked(true);
                break;
            default:
                rbtnToday.setChecked(true);
                break;
        }
        final TextView startView = ((TextView) view.findViewById(R.id.tv_start));
        final TextView endView = ((TextView) view.findViewById(R.id.tv_end));
        startView.setText(startTime);
        endView.setText(endTime);
        startView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local dialog hides the shared field, so the picker opens over the time
                // dialog without cancelling it. The picked time goes into startTime at once, even
                // if the time dialog is cancelled later.
                DateTimeDialog dialog = new DateTimeDialog(HistoryTrack.this, startTime);
                dialog.setOnOKClickListener(new DateTimeDialog.OnOKClickListener() {

                    @Override
                    public void onOKClick(String time) {
                        startTime = time;
                        startView.setText(startTime);
                    }
                });
                dialog.show();
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimeDialog dialog = new DateTimeDialog(HistoryTrack.this, endTime);
                dialog.setOnOKClickListener(new DateTimeDialog.OnOKClickListener() {

                    @Override
                    public void onOKClick(String time) {
                        endTime = time;
                        endView.setText(endTime);
                    }
                });
                dialog.show();
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_last_week:
                        // weeks run Monday to Sunday; day == 0 means today is Sunday
                        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                        if (day == 0) {
                            startTime = FormatUtils.getDateOffset(-6 - 7) + " 00:00:00";
                            endTime = FormatUtils.getDateOffset(0 - 7) + " 23:59:59";
                        } else {
                            startTime = FormatUtils.getDateOffset(-6 - day) + " 00:00:00";
                            endTime = FormatUtils.getDateOffset(0 - day) + " 23:59:59";
                        }
                        break;
                    case R.id.rbtn_this_week:
                        // This week runs from Monday to the end of today: offset 1 - 3 = -2 on a
                        // Wednesday, and -6 on a Sunday.
                        day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                        if (day == 0) {
                            startTime = FormatUtils.getDateOffset(-6) + " 00:00:00";
                        } else {
                            startTime = FormatUtils.getDateOffset(1 - day) + " 00:00:00";
                        }
                        endTime = FormatUtils.getCurrentDate() + " 23:59:59";
                        break;
                    case R.id.rbtn_yesterday:
                        startTime = FormatUtils.getDateOffset(-1) + " 00:00:00";
                        endTime = FormatUtils.getDateOffset(-1) + " 23:59:59";
                        break;
                    case R.id.rbtn_today:
                        startTime = FormatUtils.getCurrentDate() + " 00:00:00";
                        endTime = FormatUtils.getCurrentDate() + " 23:59:59";
                        break;
                    default:
                        startTime = FormatUtils.getDateOffset(-1) + " 00:00:00";
                        endTime = FormatUtils.getDateOffset(-1) + " 23:59:59";
                        break;
                }
                startView.setText(startTime);
                endView.setText(endTime);
                // Remembered so the next opening of the dialog checks the same preset.
                selectedRange = checkedId;
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.btn_a);
        Button okBtn = (Button) view.findViewById(R.id.btn_b);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Equal or reversed times are rejected. diffDays counts whole days by integer
                    // division: the Today preset spans 86,399,000 ms, which is 0 days, and a
                    // last-week range is 6 days. A span of 7 days and 12 hours still passes, while
                    // 8 whole days is refused.
                    long delta = dateFormat.parse(endTime).getTime() - dateFormat.parse(startTime).getTime();
                    if (delta <= 0) {
                        MessageToast.makeText(R.string.waring_start_time_is_after_end).show();
                        return;
                    }
                    long diffDays = delta / 1000L / 60L / 60L / 24L;
                    if (diffDays > 7) {
                        MessageToast.makeText(R.string.more_seven_day).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                queryHistory(startTime, endTime);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Speeds of 80 and above are red, 40 up to 80 yellow, and everything below 40 green. For
     * example, 65 is yellow and 39.9 is green.
     */
    private Integer speedColor(double speed) {
        if (speed >= 80) {
            return Color.RED;
        } else if (speed >= 40 && speed < 80) {
            return Color.YELLOW;
        } else {
            return Color.GREEN;
        }
    }

    /**
     * A single view reused for every marker's info window. infoTextView is its text field.
     */
    private View infoWindow;
    private TextView infoTextView;

    /**
     * Inflated only on first use, with the bottom area and divider line hidden because they are
     * not needed for track points.
     */
    private void ensureInfoWindow() {
        if (infoWindow == null) {
            infoWindow = activity.getLayoutInflater().inflate(
                    R.layout.main_info_window, null);
            infoTextView = (TextView) infoWindow.findViewById(R.id.tv_content);
            infoWindow.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            infoWindow.findViewById(R.id.v_line).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the text for the point the device marker sits on: device name, positioning source,
     * status, local time of day, speed when moving, direction and distance so far. A status or
     * direction string outside the known set gives an empty value.
     */
    private void showPointInfo(TrackPoint info) {
        ensureInfoWindow();
        String status = "";
        if (info.getDataType().equals("Offline")) {
            status = getResources().getText(R.string.Offline).toString();
        } else if (info.getDataType().equals("Move")) {
            status = getResources().getText(R.string.Move).toString();
        } else if (info.getDataType().equals("Stop")) {
            status = getResources().getText(R.string.Stop).toString();
        }
        String direction = "";
        if (info.getDirection().equals("due north")) {
            direction = getResources().getText(R.string.due_north)
                    .toString();
        } else if (info.getDirection().equals("northeast")) {
            direction = getResources().getText(R.string.northeast)
                    .toString();
        } else if (info.getDirection().equals("due east")) {
            direction = getResources().getText(R.string.due_east).toString();
        } else if (info.getDirection().equals("southeast")) {
            direction = getResources().getText(R.string.southeast)
                    .toString();
        } else if (info.getDirection().equals("due south")) {
            direction = getResources().getText(R.string.due_south)
                    .toString();
        } else if (info.getDirection().equals("southwest")) {
            direction = getResources().getText(R.string.southwest)
                    .toString();
        } else if (info.getDirection().equals("due west")) {
            direction = getResources().getText(R.string.due_west).toString();
        } else if (info.getDirection().equals("northwest")) {
            direction = getResources().getText(R.string.northwest)
                    .toString();
        }
        // Distance is cumulative from computeDistances. Values above 1000 are shown in km: 1523.4
        // becomes "1.52km", 850 becomes "850.00m", and exactly 1000 stays "1000.00m".
        DecimalFormat df = new DecimalFormat("0.00");
        String mileage = info.getMileage() > 1000.0 ? df.format(info.getMileage() / 1000.0) + "km" : df
                .format(info.getMileage()) + "m";

        // Location type "2" is LBS, "3" WIFI, "1" GPS, "4" the BDS string and "5" GLONASS. Any
        // other value keeps GPS.
        String networkType = getString(R.string.GPS);
        if (info.getLocationType().equals("2")) {
            networkType = "LBS";
        } else if (info.getLocationType().equals("3")) {
            networkType = "WIFI";
        } else if (info.getLocationType().equals("1")) {
            networkType = getString(R.string.GPS);
        } else if (info.getLocationType().equals("4")) {
            networkType = getString(R.string.BDS);
        } else if (info.getLocationType().equals("5")) {
            networkType = "GLONASS";
        }
        // The local time string is split at the space and its second part is kept, so only the
        // time of day is shown.
        String content = deviceName
                + "\n"
                + networkType
                + "\n"
                + getResources().getString(R.string.status)
                + getResources().getString(R.string.mh)
                + status
                + "\n"
                + getResources().getString(R.string.time)
                + getResources().getString(R.string.mh)
                + FormatUtils.utcToLocal(info.getDeviceUtcDate()).split(
                " ")[1] + "\n";
        // The speed line appears only for moving points whose speed is not zero.
        if (info.getDataType().equals("Move")
                && Float.valueOf(info.getSpeed()) != 0) {
            content = content
                    + (getResources().getString(R.string.speed)
                    + getResources().getString(R.string.mh)
                    + info.getSpeed() + "km/h\n");
        }
        content = content
                + (getResources().getString(R.string.direction)
                + getResources().getString(R.string.mh) + direction
                + "\n")
                + getResources().getString(R.string.mileage)
                + getResources().getString(R.string.mh) + mileage;

        infoTextView.setText(content);
        // With autoFocus off, after a marker that was already selected is clicked again, only the
        // text changes.
        if (autoFocus) map.showInfoWindow2(deviceId);
    }

    /**
     * showDisTime is true for a gap marker, which shows the stop from this point to the next one
     * and its length. It is false for start and end, which show that point's own details. An
     * address is fetched once and then kept on the point.
     */
    private void showTrackPointInfo(final int index, final boolean showDisTime) {
        ensureInfoWindow();

        String status = "";
        TrackPoint info = trackPoints.get(index);
        if (info.getDataType().equals("Offline")) {
            status = getResources().getText(R.string.Offline).toString();
        } else if (info.getDataType().equals("Move")) {
            status = getResources().getText(R.string.Move).toString();
        } else if (info.getDataType().equals("Stop")) {
            status = getResources().getText(R.string.Stop).toString();
        }
        String networkType = "GPS";
        if (info.getLocationType().equals("2")) {
            networkType = "LBS";
        } else if (info.getLocationType().equals("3")) {
            networkType = "WIFI";
        } else if (info.getLocationType().equals("1")) {
            networkType = "GPS";
        } else if (info.getLocationType().equals("4")) {
            networkType = getString(R.string.BDS);
        } else if (info.getLocationType().equals("5")) {
            networkType = "GLONASS";
        }
        String content = "";
        if (showDisTime) {
            // Stop length in minutes from point index to index + 1. Gap indexes are always below
            // size - 1, so index + 1 exists. 1565 minutes gives 1 day with 125 left, then 2 hours
            // and 5 minutes. Hours appear whenever there are days, so 1440 reads 1 day, 0 hours, 0
            // minutes. Minutes always appear.
            long time = FormatUtils
                    .getMillisBetween(trackPoints.get(index + 1)
                            .getDeviceUtcDate(), info.getDeviceUtcDate());
            time /= 60000;// 分钟

            long day = time / 1440;
            time -= day * 24 * 60;
            long hour = time / 60;
            time -= hour * 60;

            String distimeStr = day > 0 ? day + getResources().getString(R.string.day) : "";
            distimeStr += (hour > 0 || day > 0) ? hour
                    + getResources().getString(R.string.hours) : "";
            distimeStr += time
                    + getResources().getString(R.string.minute);
            content = deviceName
                    + "\n"
                    + networkType
                    + "\n"
                    + getResources().getString(R.string.startTime)
                    + getResources().getString(R.string.mh)
                    + FormatUtils.utcToLocal(info.getDeviceUtcDate())
                    .split(" ")[1]
                    + "\n"
                    + getResources().getString(R.string.endTime)
                    + getResources().getString(R.string.mh)
                    + FormatUtils.utcToLocal(
                    trackPoints.get(index + 1).getDeviceUtcDate())
                    .split(" ")[1]
                    + "\n"
                    + getResources().getString(R.string.stop_duration)
                    + getResources().getString(R.string.mh) + distimeStr;
        } else {
            String direction = "";
            if (info.getDirection().equals("due north")) {
                direction = getResources().getText(R.string.due_north)
                        .toString();
            } else if (info.getDirection().equals("northeast")) {
                direction = getResources().getText(R.string.northeast)
                        .toString();
            } else if (info.getDirection().equals("due east")) {
                direction = getResources().getText(R.string.due_east)
                        .toString();
            } else if (info.getDirection().equals("southeast")) {
                direction = getResources().getText(R.string.southeast)
                        .toString();
            } else if (info.getDirection().equals("due south")) {
                direction = getResources().getText(R.string.due_south)
                        .toString();
            } else if (info.getDirection().equals("southwest")) {
                direction = getResources().getText(R.string.southwest)
                        .toString();
            } else if (info.getDirection().equals("due west")) {
                direction = getResources().getText(R.string.due_west)
                        .toString();
            } else if (info.getDirection().equals("northwest")) {
                direction = getResources().getText(R.string.northwest)
                        .toString();
            }
            DecimalFormat df = new DecimalFormat("0.00");
            String mileage = info.getMileage() > 1000.0 ? df.format(info.getMileage() / 1000.0) + "km" : df.format(info.getMileage()) + "m";
            content = deviceName + "\n" + networkType + "\n"
                    + getResources().getString(R.string.status)
                    + getResources().getString(R.string.mh) + status + "\n"
                    + getResources().getString(R.string.time)
                    + getResources().getString(R.string.mh)
                    + FormatUtils.utcToLocal(info.getDeviceUtcDate())
                    .split(" ")[1] + "\n";
            if (info.getDataType().equals("Move")
                    && Float.valueOf(info.getSpeed()) != 0) {
                content = content
                        + (getResources().getString(R.string.speed)
                        + getResources().getString(R.string.mh)
                        + info.getSpeed() + "km/h\n");
            }
            content += getResources().getString(R.string.direction)
                    + getResources().getString(R.string.mh) + direction;
            // The start point's distance is always 0, so the distance line is left out for index
            // 0.
            if (index != 0) {
                content += "\n" + getResources().getString(R.string.mileage)
                        + getResources().getString(R.string.mh) + mileage;
            }
        }

        // Without an address, the text is shown without one and a lookup is sent. On Code 1 with a
        // non-empty Address, the address is stored on the point and this method runs again, this
        // time taking the else branch to append it. Any other reply leaves the address unset, so
        // the next click asks again.
        if (trackPoints.get(index).getAddress() == null) {
            HttpRequest request = new HttpRequest(activity, 0, false,
                    "GetAddress");
            // This local map hides the map field inside this block, so the request parameters and
            // the map view do not clash.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("loginName", Settings.getInstance().getString("LoginName"));
            map.put("password", Settings.getInstance().getString("LoginPwd"));
            map.put("loginType", Settings.getInstance().getInt("LoginMode"));
            map.put("deviceId", deviceInfo.getDeviceId());
            map.put("lat", String.valueOf(info.getLatitude()));
            map.put("lng", String.valueOf(info.getLongitude()));
            map.put("mapType", Settings.getInstance().getString("MapType"));
            map.put("language", Locale.getDefault().toString());
            request.setResponseListener(new HttpRequest.ResponseListener() {

                @Override
                public void onResponse(String requestName, int requestType, String responseString) {
                    JSONObject json;
                    try {
                        json = new JSONObject(responseString);
                        int code = json.getInt("Code");
                        if (code == 1) {
                            if (!TextUtils.isEmpty(json.getString("Address"))) {
                                trackPoints.get(index).setAddress(json.getString("Address"));
                                showTrackPointInfo(index, showDisTime);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            request.execute(map);
        } else {
            content = content + "\n" + trackPoints.get(index).getAddress();
        }
        infoTextView.setText(content);
    }

    /**
     * The parameters hide the fields of the same name. The reply comes back to onResponse with
     * requestDevices, and at most 10000 points are asked for.
     */
    private void queryHistory(final String startTime, final String endTime) {
        HttpRequest request = new HttpRequest(activity, requestDevices, true,
                "GetDevicesHistory");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loginName", Settings.getInstance().getString("LoginName"));
        map.put("password", Settings.getInstance().getString("LoginPwd"));
        map.put("deviceId", deviceId);
        map.put("loginType", Settings.getInstance().getInt("LoginMode"));
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        // The short standard-time name of the phone's time zone is sent, because the daylight flag
        // is false.
        map.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        // Both sources on gives 3, LBS only gives 1, Wi-Fi only gives 2, and neither gives 0.
        int showLBS = (!lbsEnabled || !wifiEnabled) ? 0 : 3;
        if (lbsEnabled && !wifiEnabled) {
            showLBS = 1;
        } else if (!lbsEnabled && wifiEnabled) {
            showLBS = 2;
        }
        map.put("showLBS", showLBS);
        map.put("selectCount", 10000);
        map.put("mapType", Settings.getInstance().getString("MapType"));
        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * Term is the chosen validity in hours, or 0 for the no-limit choice. The reply comes back to
     * onResponse with requestShare.
     */
    private void saveShareUrl(String startTime, String endTime, int time) {
        shareUrl = "";
        HttpRequest request = new HttpRequest(activity, "http://203.0.113.10:8083/ajax/openapi.asmx", requestShare, true, "SaveShareURL");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DeviceID", deviceId);
        map.put("TypeID", 1);
        map.put("StartTime", startTime);
        map.put("EndTime", endTime);
        map.put("Term", time);
        map.put("Key", "YOUR_SHARE_API_KEY");
        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * Asks the server to remove this device's track share links. The reply comes back with
     * requestClear.
     */
    private void clearShare() {
        HttpRequest request = new HttpRequest(activity, "http://203.0.113.10:8083/ajax/openapi.asmx", requestClear, true,
                "ClearShareURL");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DeviceID", deviceId);
        map.put("TypeID", 1);
        map.put("Key", "YOUR_SHARE_API_KEY");
        request.setResponseListener(this);
        request.execute(map);
    }

    /**
     * Places a small marker at every point with an empty id, so clicks on these markers match none
     * of the id checks in the click listener.
     */
    private void drawAllPoints() {
        for (int i = 0; i < trackPoints.size(); i++) {
            map.addTempMarker(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude(),
                    R.drawable.history_point, "", true);
        }
    }

    /**
     * Start goes on the first point and End on the last, both on the same point when the track has
     * a single point. Gap markers are added only for gaps before the current progress, so after a
     * seek only the stops already passed are shown.
     */
    private void drawMarkers() {
        if (trackPoints.size() > 0)
            map.addTempMarker(trackPoints.get(0).getLatitude(),
                    trackPoints.get(0).getLongitude(), R.drawable.start_point, "Start", false);
        if (trackPoints.size() >= 1)
            map.addTempMarker(trackPoints.get(trackPoints.size() - 1).getLatitude(),
                    trackPoints.get(trackPoints.size() - 1).getLongitude(),
                    R.drawable.end_point, "End", false);
        int i = 0;
        // gapIndexes is built in index order, so it is ascending, and the loop can stop at the
        // first gap at or past the progress.
        while (i < gapIndexes.size() && gapIndexes.get(i) < progressBar.getProgress()) {
            map.addTempMarker(
                    trackPoints.get(gapIndexes.get(i)).getLatitude(),
                    trackPoints.get(gapIndexes.get(i)).getLongitude(),
                    R.drawable.midd_point, "Midd" + String.valueOf(gapIndexes.get(i)), false);
            i++;
        }
    }

    /**
     * Distance is cumulative: point i gets the distance from point i-1 plus the total of point
     * i-1. Legs of 300 and 800 give 0, 300 and 1100.
     */
    private void computeDistances() {
        if (trackPoints.size() > 0) {
            trackPoints.get(0).setMileage(0.0);
            for (int i = 1; i < trackPoints.size(); i++) {
                double distance = map.getDistance(new YWLatLng(
                                trackPoints.get(i).getLatitude(),
                                trackPoints.get(i).getLongitude()),
                        new YWLatLng(trackPoints.get(i - 1).getLatitude(),
                                trackPoints.get(i - 1).getLongitude()));
                trackPoints.get(i).setMileage(distance + trackPoints.get(i - 1).getMileage());
            }
        }
    }

    /**
     * Taken from the history reply. deviceName heads every info text and the share title.
     */
    String deviceName;
    String lastLocationId;
    String lastDeviceUtcDate;

    /**
     * Range of the track currently loaded, copied from startTime and endTime when a successful
     * reply arrives. The share title uses it.
     */
    String queryStart;
    String queryEnd;
    DeviceLocation deviceInfo;

    @Override
    public void onResponse(String action, int requestCode, String json) {
        try {
            JSONObject responseJson = new JSONObject(json);
            if (requestCode == requestDevices) {
                int code = responseJson.getInt("Code");
                if (code == 1) {
                    // Copied at reply time, so the share title describes the last range that
                    // loaded, even if the time dialog has changed the fields since.
                    queryStart = startTime;
                    queryEnd = endTime;
                    JSONArray jsonArray = responseJson.getJSONArray("Devices");
                    latLngs = new ArrayList<YWLatLng>();
                    trackPoints = new ArrayList<TrackPoint>();
                    speedColors = new ArrayList<Integer>();
                    // Each entry becomes one TrackPoint, with its direction taken from "Course".
                    // The address is left unset, so it is looked up on the first click.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempJson = jsonArray.getJSONObject(i);
                        TrackPoint trackPoint = new TrackPoint();
                        trackPoint.setLocationId(tempJson.getInt("LocationID"));
                        trackPoint.setDeviceUtcDate(tempJson.getString("DeviceUtcDate"));
                        trackPoint.setLatitude(tempJson.getDouble("Lat"));
                        trackPoint.setLongitude(tempJson.getDouble("Lng"));
                        trackPoint.setSpeed(tempJson.getString("Speed"));
                        trackPoint.setDirection(tempJson.getString("Course"));
                        trackPoint.setCarNowStatus(tempJson.getString("CarNowStatus"));
                        trackPoint.setStopTimeMinute(tempJson.getString("StopTimeMinute"));
                        trackPoint.setDataType(tempJson.getString("DataType"));
                        trackPoint.setLocationType(tempJson.getString("LocationType"));
                        trackPoints.add(trackPoint);
                        YWLatLng latLng = new YWLatLng(tempJson.getDouble("Lat"), tempJson.getDouble("Lng"));
                        latLngs.add(latLng);
                        speedColors.add(speedColor(tempJson.getDouble("Speed")));
                    }
                    deviceName = responseJson.getString("DeviceName");
                    lastLocationId = responseJson.getString("LastLocationID");
                    lastDeviceUtcDate = responseJson.getString("LastDeviceUtcDate");
                    // Progress is reset before the max is set. With max = size - 1, a track of 250
                    // points gives values 0 to 249, each naming one point.
                    playCheckBox.setEnabled(true);
                    progressBar.setEnabled(true);
                    speedBar.setEnabled(true);
                    progressBar.setProgress(0);
                    progressBar.setMax(trackPoints.size() - 1);
                    // Unchecking play stops the handler stepping through the new track until the
                    // user presses play.
                    playCheckBox.setChecked(false);
                    map.clearMap();
                    if (dotEnabled) {
                        drawAllPoints();
                    }
                    // The order matters: gapIndexes must be filled before drawMarkers reads it,
                    // and computeDistances must run before showPointInfo shows the first point's
                    // distance. At progress 0 no gap marker is drawn yet.
                    gapIndexes = new ArrayList<Integer>();
                    // gaps of more than 10 minutes between points are marked as stops
                    if (trackPoints.size() >= 1) for (int i = 0; i < trackPoints.size() - 1; i++) {
                        if (FormatUtils.getMillisBetween(trackPoints.get(i + 1).getDeviceUtcDate(),
                                trackPoints.get(i).getDeviceUtcDate()) / 60000 > 10) {
                            gapIndexes.add(i);
                        }
                    }
                    drawMarkers();
                    computeDistances();
                    map.addMarker(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude(),
                            getMarkerIcon(deviceInfo.getIcon(),
                                    trackPoints.get(0).getDataType(), trackPoints.get(0).getDirection()),
                            String.valueOf(deviceId), false);
                    showPointInfo(trackPoints.get(0));
                    map.animateCameraTo(trackPoints.get(0).getLatitude(),
                            trackPoints.get(0).getLongitude(), true);
                } else if (code == 2) { // 无轨迹数据
                    // The controls are disabled so play and seek cannot step through the list
                    // while no track is shown.
                    playCheckBox.setEnabled(false);
                    progressBar.setEnabled(false);
                    speedBar.setEnabled(false);
                    map.clearMap();
                    progressBar.setProgress(0);
                    playCheckBox.setChecked(false);
                    MessageToast.makeText(R.string.NoHistoryData).show();
                } else {
                    playCheckBox.setEnabled(false);
                    progressBar.setEnabled(false);
                    speedBar.setEnabled(false);
                    progressBar.setProgress(0);
                    playCheckBox.setChecked(false);
                    map.clearMap();
                    MessageToast.makeText(R.string.get_data_fail).show();
                }
            } else if (requestCode == requestShare) {
                // state 0 means success. The "$$" in the title template becomes the device name
                // and "##" becomes "start-end" of the loaded range. The link is appended and
                // offered through the system share chooser.
                if (responseJson.getInt("state") == 0) {
                    shareUrl = responseJson.getString("url");
                    String title = getString(R.string.share_history_title);
                    title = title.replace("$$", deviceName);
                    title = title.replace("##", queryStart + "-" + queryEnd);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, title + shareUrl);
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.share_history_description)));
                }
            } else if (requestCode == requestClear) {
                // A removed link is confirmed with a toast. Other states are ignored.
                if (responseJson.getInt("state") == 0) {
                    MessageToast.makeText(R.string.delete_success).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a location listener that does nothing. onCreate calls this before it sets its own
     * location listener.
     */
    private void initMapListeners() {
        map.setLocationListener(new YWMap.LocationChangeListener() {

            @Override
            public void onLocationChanged(double lat, double lng) {
            }
        });
    }

    /**
     * Creates the map fragment with an empty "key" argument and places it in content_frame. The
     * fragment's listeners are attached afterwards in onCreate.
     */
    private void initMap() {
        map = new YWMap();
        Bundle args = new Bundle();
        args.putString("key", "");
        map.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, map).commit();
    }

    /**
     * Status "Move" picks the sport icons, "Stop" the static ones, and anything else the offline
     * ones. Types 101 to 106 have fixed icons; any other type uses the direction. Type 106 stopped
     * gives car_static, another type moving "northeast" gives m_sport_ne, and an unknown direction
     * falls through to point.
     */
    private int getMarkerIcon(int deviceType, String status, String direction) {
        if (status.equals("Move")) {
            if (deviceType == 101) {
                return R.drawable.cattle_sport;
            } else if (deviceType == 102) {
                return R.drawable.electrombile_sport;
            } else if (deviceType == 103) {
                return R.drawable.horse_sport;
            } else if (deviceType == 104) {
                return R.drawable.sheep_sport;
            } else if (deviceType == 105) {
                return R.drawable.user_sport;
            } else if (deviceType == 106) {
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
            if (deviceType == 101) {
                return R.drawable.cattle_static;
            } else if (deviceType == 102) {
                return R.drawable.electrombile_static;
            } else if (deviceType == 103) {
                return R.drawable.horse_static;
            } else if (deviceType == 104) {
                return R.drawable.sheep_static;
            } else if (deviceType == 105) {
                return R.drawable.user_static;
            } else if (deviceType == 106) {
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
            if (deviceType == 101) {
                return R.drawable.cattle_offline;
            } else if (deviceType == 102) {
                return R.drawable.electrombile_offline;
            } else if (deviceType == 103) {
                return R.drawable.horse_offline;
            } else if (deviceType == 104) {
                return R.drawable.sheep_offline;
            } else if (deviceType == 105) {
                return R.drawable.user_offline;
            } else if (deviceType == 106) {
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
        // Reached only for a type outside 101 to 106 whose direction matches none of the eight
        // names.
        return R.drawable.point;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends playThread's loop. Without the interrupt, the thread would keep posting steps after
        // the activity is gone.
        super.onDestroy();
        if (playThread != null) {
            playThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly, consuming the key press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes two radio groups behave as one. Clearing the other group fires its listener too, and
     * the busy flag makes that nested call return at once. For example, checking 2 hours in A
     * clears B, B's listener sees busy and returns, and only A keeps a check.
     */
    class RadioGroupLinker implements RadioGroup.OnCheckedChangeListener {
        RadioGroup groupA;
        RadioGroup groupB;
        boolean busy;

        public RadioGroupLinker(RadioGroup a, RadioGroup b) {
            groupA = a;
            groupB = b;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (busy)
                return;
            busy = true;
            if (group == groupA)
                groupB.clearCheck();
            else
                groupA.clearCheck();
            busy = false;
        }
    }
}
