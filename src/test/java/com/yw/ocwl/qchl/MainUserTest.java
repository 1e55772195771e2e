/*
 * Tests MainUser, the account screen, signed in through the Login screen as fleet on the AMap map.
 * signIn returns the intent that Login started. open grants location, fixes the phone's position
 * and builds MainUser from that intent. Tests read the drawer tree through
 * App.getInstance().getAccounts() as a compact string and the watched devices through
 * SelectDevices for user 1 and SelectDeviceID. They read the map through its AMap markers. setUp
 * holds the licence refusal and tearDown releases it, so each test checks its work before the
 * screen logs out. refusedLicenceLogsOut releases it early.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.string;
import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.model.SelectionRef;
import com.yw.utils.App;
import com.yw.utils.FormatUtils;
import com.yw.utils.Settings;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The account's main screen: its drawer tree, the watched devices and their map, commands and links.
 * Each test begins behind the licence check: the licence server's refusal is held back until the
 * test has checked its job, then it arrives and the screen logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainUserTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
        // App's cached accounts are cleared before each test, so the tree holds only what this
        // test's sign-in loads.
        App.clearAccountCache();
        TestUtil.holdLicence();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even after a failure, so a held refusal never carries into the next test.
        TestUtil.letLicenceThrough();
    }

    /** Signs in as the fleet account on the AMap map, as a user does on the Login screen. */
    static Intent signIn() throws Exception {
        // loginMode 2 opens Login for an account, and the rbtn_amap choice decides the map
        // MainUser shows.
        Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("loginMode", 2)).setup().get();
        login.findViewById(R.id.rbtn_amap).performClick();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("fleet");
        ((EditText) login.findViewById(R.id.et_password)).setText("fleet123");
        login.findViewById(R.id.btn_login).performClick();
        // TestUtil.started gives the intent Login started after the click, which open then uses to
        // build MainUser.
        return TestUtil.started(login);
    }

    /** Opens the main screen after a sign-in, the phone being at a place of the stand-in's gazetteer. */
    static ActivityController<MainUser> open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission, an enabled GPS provider and a last known fix at 22.2819,
        // 114.1582 let the screen place the phone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.2819);
        phone.setLongitude(114.1582);
        phone.setTime(System.currentTimeMillis());
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        ActivityController<MainUser> controller = Robolectric.buildActivity(MainUser.class, intent).setup();
        TestUtil.licensed.add(controller.get());
        return controller;
    }

    /** A previous session's watched devices and selected device, kept per user. */
    private static void watched(String ids, int selected) {
        // SelectDevices is kept per user ID, 1 here, as a comma-separated list, while
        // SelectDeviceID is a single global setting.
        Settings.getInstance().putStringById("SelectDevices", 1, ids);
        Settings.getInstance().putInt("SelectDeviceID", selected);
    }

    /**
     * Renders the drawer rows in order as u (type 0) or d, the ID, and * when ticked, for example
     * "u1* u2 u3 d101 d102*". trim drops the leading space.
     */
    static String tree() {
        StringBuilder text = new StringBuilder();
        for (SelectionRef ref : App.getInstance().getAccounts()) {
            text.append(ref.type == 0 ? " u" : " d").append(ref.id).append(ref.selected ? "*" : "");
        }
        return text.toString().trim();
    }

    private static void tap(MainUser screen, int position) {
        ListView list = screen.findViewById(R.id.lv);
        // performItemClick needs a row view, so the adapter builds a fresh one, and the position
        // also serves as the row ID.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static AMap map(MainUser screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    /** The image resources of the markers of a device. */
    private static Set<Integer> icons(MainUser screen, int deviceId) {
        // A TreeSet keeps each image once, sorted, even when a device has several markers.
        Set<Integer> icons = new TreeSet<>();
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            if (String.valueOf(deviceId).equals(marker.getTitle())) {
                icons.add(shadowOf(marker.getIcon()).getCreatedFromResId());
            }
        }
        return icons;
    }

    private static void tapMarker(MainUser screen, int deviceId) {
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            if (String.valueOf(deviceId).equals(marker.getTitle())) {
                // The marker's map position is projected to screen pixels, and a down and an up at
                // that point go straight to the map view as a tap.
                Point point = map(screen).getProjection().toScreenLocation(marker.getPosition());
                View view = screen.findViewById(R.id.map);
                long now = SystemClock.uptimeMillis();
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
                // Only the first matching marker is tapped; with no match nothing happens.
                return;
            }
        }
    }

    @Test
    public void drawerTreeExpandsCollapsesAndRefreshes() throws Exception {
        watched("102", 102);
        MainUser screen = open(signIn()).get();
        // Watching device 102 ticks both d102 and u1, the user above it.
        assertEquals("u1* u2 u3 d101 d102*", tree());

        // Row 1 is u2. Expanding it loads devices 104 and 103 from the backend, so the test waits
        // for them.
        tap(screen, 1);
        TestUtil.waitFor(() -> tree().equals("u1* u2 d104 d103 u3 d101 d102*"));
        assertEquals("u1* u2 d104 d103 u3 d101 d102*", tree());
        assertEquals("Walker 3", new DeviceDao().getDevice(103).getDeviceName());
        // A second tap on the same row folds u2 back without waiting.
        tap(screen, 1);
        assertEquals("u1* u2 u3 d101 d102*", tree());

        JSONObject van = standin.Data.device(102);
        van.put("DeviceName", "Van 2b");
        try {
            ListView list = screen.findViewById(R.id.lv);
            // Row 0's refresh button reloads from the backend, so the new name reaches App. The
            // name is set back in finally.
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_refresh).performClick();
            TestUtil.waitFor(() -> "Van 2b".equals(App.getInstance().getDevice(102).getDeviceName()));
            // a user with a watched device under it stays ticked
            assertEquals("u1* u2 u3 d101 d102*", tree());
            View row = list.getAdapter().getView(4, null, list);
            // Row 4 is d102, whose name line is the device name followed by a newline.
            assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().startsWith("Van 2b\n"));
        } finally {
            van.put("DeviceName", "Van 2");
        }
    }

    @Test
    public void devicesAreWatchedAndUnwatchedPerUserUpToFifty() throws Exception {
        MainUser screen = open(signIn()).get();
        // Rows 3 and 4 are d101 and d102. They join the watch list in tap order, and the last one
        // tapped becomes SelectDeviceID.
        tap(screen, 3);
        tap(screen, 4);
        assertEquals("101,102", Settings.getInstance().getStringById("SelectDevices", 1));
        assertEquals(102, Settings.getInstance().getInt("SelectDeviceID"));
        assertEquals("1", new DeviceDao().getDevice(101).getIsSelected());
        assertEquals("u1* u2 u3 d101* d102*", tree());
        TestUtil.waitFor(() -> text(screen, R.id.tv_device_name).equals("Van 2"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_window).getVisibility());

        // Tapping a watched device again unwatches it and clears its IsSelected flag in the
        // database.
        tap(screen, 4);
        assertEquals("101", Settings.getInstance().getStringById("SelectDevices", 1));
        assertEquals("0", new DeviceDao().getDevice(102).getIsSelected());

        // tv_clear_select empties the list and also removes the ticks on the users.
        screen.findViewById(R.id.tv_clear_select).performClick();
        assertEquals("", Settings.getInstance().getStringById("SelectDevices", 1));
        assertEquals("u1 u2 u3 d101 d102", tree());
        assertEquals("0", new DeviceDao().getDevice(101).getIsSelected());

        // no more than 50 watched devices
        StringBuilder fifty = new StringBuilder("1");
        // Builds "1,2,…,50", fifty IDs, so the list starts at the limit.
        for (int id = 2; id <= 50; id++) {
            fifty.append(',').append(id);
        }
        Settings.getInstance().putStringById("SelectDevices", 1, fifty.toString());
        // A fifty-first device is refused with select_top, and both the list and the tree stay as
        // they were.
        tap(screen, 3);
        assertEquals(string(R.string.select_top), ShadowToast.getTextOfLatestToast());
        assertEquals(fifty.toString(), Settings.getInstance().getStringById("SelectDevices", 1));
        assertEquals("u1 u2 u3 d101 d102", tree());
    }

    @Test
    public void watchedDevicesShowOnTheMapEveryTenSeconds() throws Exception {
        JSONObject truck = standin.Data.device(101), van = standin.Data.device(102);
        // The van's icon 0 and the truck's later latitude change are both undone in finally.
        van.put("icon", 0);
        try {
            watched("101,102", 101);
            Intent signedIn = signIn();
            MainUser screen;
            // Under the standin.Data lock the backend cannot answer yet, so the locate click runs
            // while no position is in.
            synchronized (standin.Data.class) {
                screen = open(signedIn).get();
                // before any position is in, locating finds no device to go to
                screen.findViewById(R.id.btn_location_device).performClick();
            }
            TestUtil.waitFor(() -> icons(screen, 102).contains(R.drawable.m_static_n)
                    && text(screen, R.id.tv_address).contains("Futian"));
            // by icon (a car, moving) and, for the default icon, by course (stopped, heading north)
            assertTrue(icons(screen, 101).contains(R.drawable.car_sport));
            assertTrue(icons(screen, 102).contains(R.drawable.m_static_n));
            assertEquals("Truck 1", text(screen, R.id.tv_device_name));
            assertEquals(string(R.string.Move), text(screen, R.id.tv_state));
            assertEquals("GPS | 42.5km/h | " + string(R.string.northeast), text(screen, R.id.tv_content));
            assertEquals(FormatUtils.utcToLocal("2026/12/15 02:58:10"), text(screen, R.id.tv_time));
            assertTrue(text(screen, R.id.tv_address).startsWith(string(R.string.address) + string(R.string.mh)));

            // the distance from the phone (Central, Hong Kong) to the truck (Futian, Shenzhen)
            screen.findViewById(R.id.btn_location_md).performClick();
            String distance = text(screen, R.id.tv_distance);
            // From the phone at 22.2819, 114.1582 to the truck, the distance comes out between 30
            // and 33 km. The text is also the assertion's failure message.
            assertTrue(distance, distance.matches("Distance: 3[0-3]km"));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_distance).getVisibility());

            // the focus goes round the watched devices; a marker tap selects its device
            screen.findViewById(R.id.btn_location_device).performClick();
            // From device 101, the next watched device is 102, whose power shows as 65%.
            assertEquals(102, Settings.getInstance().getInt("SelectDeviceID"));
            assertEquals("Van 2", text(screen, R.id.tv_device_name));
            assertEquals("65%", text(screen, R.id.tv_power));
            // A second click wraps round to the truck.
            screen.findViewById(R.id.btn_location_device).performClick();
            assertEquals("Truck 1", text(screen, R.id.tv_device_name));
            tapMarker(screen, 102);
            assertEquals(102, Settings.getInstance().getInt("SelectDeviceID"));
            assertEquals("Van 2", text(screen, R.id.tv_device_name));

            // The truck moves on the backend, and advancing the main looper 10 s brings the
            // refresh. The marker passes 22.59 once that answer is drawn.
            truck.put("Lat", 22.6);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TestUtil.waitFor(() -> map(screen).getMapScreenMarkers().stream()
                    .anyMatch(m -> "101".equals(m.getTitle()) && m.getPosition().latitude > 22.59));
            assertTrue(map(screen).getMapScreenMarkers().stream()
                    .anyMatch(m -> "101".equals(m.getTitle()) && m.getPosition().latitude > 22.59));
        } finally {
            van.put("icon", 106);
            truck.put("Lat", 22.548);
        }
    }

    private static JSONObject lastCommand() throws Exception {
        // Returns the last command the backend received, and throws if the list is missing or
        // empty.
        JSONArray commands = standin.Data.root().getJSONArray("commands");
        return commands.getJSONObject(commands.length() - 1);
    }

    @Test
    public void requestLocationAndWakeAreSentForTheSelectedDevice() throws Exception {
        watched("101,102", 101);
        MainUser screen = open(signIn()).get();
        // btn_awake is GONE while 101 is selected and becomes VISIBLE once locating moves the
        // selection to 102.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_awake).getVisibility());
        screen.findViewById(R.id.btn_request_location).performClick();
        TestUtil.sawToast(string(R.string.commandsendsuccess));
        // Request location sends CR for the selected device, 101.
        assertEquals("CR", lastCommand().getString("CommandType"));
        assertEquals(101, lastCommand().getInt("DeviceID"));

        TestUtil.waitFor(() -> text(screen, R.id.tv_device_name).equals("Truck 1"));
        screen.findViewById(R.id.btn_location_device).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_awake).getVisibility());
        ShadowToast.reset();
        screen.findViewById(R.id.btn_awake).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.commandsendsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("N1SMSWAKE", lastCommand().getString("CommandType"));
        // Wake is sent as N1SMSWAKE for 102, the device selected now.
        assertEquals(102, lastCommand().getInt("DeviceID"));

        // an offline device is told so
        standin.Data.device(102).put("CarNowStatus", "Offline");
        try {
            ShadowToast.reset();
            screen.findViewById(R.id.btn_awake).performClick();
            TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(string(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        } finally {
            // Device 102 is set back to Stop so later tests see it as before.
            standin.Data.device(102).put("CarNowStatus", "Stop");
        }
    }

    @Test
    public void navigationOpensAMapAppAtTheDevice() throws Exception {
        watched("101", 101);
        MainUser screen = open(signIn()).get();
        TestUtil.waitFor(() -> text(screen, R.id.tv_device_name).equals("Truck 1"));
        screen.findViewById(R.id.btn_navi).performClick();
        Intent navigation = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The geo URI holds the truck's raw position.
        assertEquals("geo:22.548,114.065", navigation.getDataString());

        // With checkActivities(true) no activity resolves the intent, so the screen shows
        // install_navi_first.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btn_navi).performClick();
        assertEquals(string(R.string.install_navi_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLicenceLogsOut() throws Exception {
        watched("101", 101);
        Intent intent = signIn();
        // LoginAuto is set after sign-in, so finding it false shows the logout cleared it.
        Settings.getInstance().putBoolean("LoginAuto", true);
        MainUser screen = open(intent).get();
        // Releasing the held refusal here lets the logout run before the checks that follow.
        TestUtil.letLicenceThrough();
        assertTrue(screen.isFinishing());
        assertTrue((started(screen, Loading.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(Settings.getInstance().getBoolean("LoginAuto"));
        assertEquals("", Settings.getInstance().getString("ServerPath"));
        // The logout also clears the server path and user 1's watched devices.
        assertEquals("", Settings.getInstance().getStringById("SelectDevices", 1));
    }

    /** The next screen of a class that a screen started, or null. */
    private static Intent started(Activity screen, Class<?> screenClass) {
        // Consumes started intents until one of the given class appears. Those before it are
        // dropped, and null means none matched.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screenClass.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void opens(MainUser screen, int button, Class<?> expected) {
        screen.findViewById(button).performClick();
        assertEquals(expected.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheOtherScreens() throws Exception {
        watched("101", 101);
        Intent intent = signIn();
        MainUser screen = open(intent).get();
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the screen started on opening
        }
        opens(screen, R.id.iv_head, UserInfo.class);
        opens(screen, R.id.btn_history, HistoryTrack.class);
        opens(screen, R.id.btn_track, MainDevice.class);
        opens(screen, R.id.btn_more, More.class);
        opens(screen, R.id.btn_right, MsgCenter.class);
        opens(screen, R.id.tv_setting, Setting.class);
        // Search is opened for a result, so it appears in the for-result queue.
        screen.findViewById(R.id.tv_search_device).performClick();
        assertEquals(SearchDevice.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ListView list = screen.findViewById(R.id.lv);
        // A long press on row 4, d102, opens More with DeviceID 102.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(More.class.getName(), more.getComponent().getClassName());
        assertEquals(102, more.getIntExtra("DeviceID", -1));

        // a notification opens the main screen with the alarm's type: the messages open too
        MainUser notified = open(new Intent(intent).putExtra("type", 4)).get();
        // started passes over the other screens the new MainUser opened on its way to MsgCenter.
        assertTrue(started(notified, MsgCenter.class) != null);
    }
}
