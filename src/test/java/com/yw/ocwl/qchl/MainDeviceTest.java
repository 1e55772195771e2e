/*
 * Tests MainDevice, the screen of a single-device login, with the Baidu map under Robolectric.
 * Each test signs in through TestUtil.signIn, as device 101 by serial number or 102 by plate, and
 * builds the activity. It then waits with TestUtil.waitFor for backend answers that arrive on
 * other threads. Helpers read the results back from map markers and overlays, view text, the
 * commands and shares lists of standin.Data.root(), and the queue of started activities, where the
 * refused licence adds a Loading start. Tests that change a device in standin.Data or a backend
 * method set it back in finally or at the end, so later tests see the defaults.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.yw.TestUtil;
import com.yw.database.LocationDao;
import com.yw.model.DeviceLocation;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.FormatUtils;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen of an IMEI or plate login. Its licence check (ValidAppLogin) is refused by the
 * stand-in, so each screen logs out once that answer is handled: the jobs run behind it, their
 * requests sent before the refusal is handled.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    /**
     * Signs in as Login does (device 101 by IMEI, 102 by plate; Baidu map, Login's default) and
     * opens the screen as Login does. The stand-in answers only once the screen is up.
     */
    private MainDevice open(int deviceId) throws Exception {
        JSONObject device = standin.Data.device(deviceId);
        // Login mode 1 with the SerialNumber is used for device 101, and mode 3 with the CarNum
        // for any other. Both use the password 123456.
        TestUtil.signIn(deviceId == 101 ? 1 : 3, device.getString(deviceId == 101 ? "SerialNumber" : "CarNum"), "123456", deviceId);
        Settings.getInstance().putString("MapType", "Baidu");
        // MapType and MapTypeInt are set together; 2 goes with Baidu in this code.
        Settings.getInstance().putInt("MapTypeInt", 2);
        // Any backend handler that also locks standin.Data waits until setup() returns. A caller
        // that already holds the lock may enter again, because Java monitors are reentrant.
        synchronized (standin.Data.class) {
            return Robolectric.buildActivity(MainDevice.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        }
    }

    /** Waits until the device's position is on the screen, and forgets the screens started so far. */
    private static void shown(MainDevice screen) throws Exception {
        // info_window turns visible only once a position has been drawn.
        TestUtil.waitFor(() -> screen.findViewById(R.id.info_window).getVisibility() == View.VISIBLE);
        // The empty loop drains the started-activity queue, so later getNextStartedActivity calls
        // see only what the test itself triggers.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    /** The next screen the app starts with this action or class (skipping the Loading of the refused licence). */
    private static Intent next(MainDevice screen, String action) throws Exception {
        // A one-element array lets the lambda keep its match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        TestUtil.waitFor(() -> {
            // Each poll consumes queued intents until one matches. The ones passed over, such as
            // the Loading start, are dropped for good.
            for (Intent i; found[0] == null && (i = shadowOf(screen).getNextStartedActivity()) != null;) {
                // && binds tighter than ||, so an intent matches by action, or by a non-null
                // component whose class name equals the given text.
                found[0] = action.equals(i.getAction()) || i.getComponent() != null
                        && action.equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static BaiduMap map(MainDevice screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    /**
     * Returns the first Marker overlay whose title equals the text, a device ID as a string or a
     * label, or null if there is none.
     */
    private static Marker marker(MainDevice screen, String title) {
        for (Overlay overlay : map(screen).getOverlays()) {
            if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle())) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    @Test
    public void livePositionEveryTenSecondsWithMarkerInfoWindowRowAndAlarm() throws Exception {
        // Status Move with icon 106 makes the marker use car_sport, as asserted below.
        standin.Data.device(101).put("CarNowStatus", "Move").put("icon", 106);
        // An SOS alarm (type 5) for device 101 makes ll_alarm show, and tv_alarm then ends with "
        // SOS".
        standin.Messages.raise(101, 5, "Futian");
        AtomicInteger asked = new AtomicInteger();
        // Counts GetLocation calls while still answering through standin.Live.location. The plain
        // handler is put back in finally.
        standin.Backend.method("GetLocation", p -> {
            asked.incrementAndGet();
            return standin.Live.location(p);
        });
        try {
            MainDevice screen;
            // The main looper is idled 10 s inside the lock, so the ten-second refresh is due
            // before the backend can answer. With the first fetch, that makes two GetLocation
            // calls.
            synchronized (standin.Data.class) {
                screen = open(101);
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            }
            shown(screen);
            // Exactly two calls means the first request plus one refresh.
            TestUtil.waitFor(() -> asked.get() == 2 && screen.findViewById(R.id.ll_alarm).getVisibility() == View.VISIBLE);
            assertEquals(2, asked.get());

            DeviceLocation row = new LocationDao().getLocation(101);
            Marker marker = marker(screen, "101");
            assertEquals(row.getLatitude(), marker.getPosition().latitude, 1e-9);
            assertEquals(row.getLongitude(), marker.getPosition().longitude, 1e-9);
            // The stored row keeps the raw latitude 22.548 as OLat, while its displayed latitude
            // differs from it by more than 0.001. The marker sits on the displayed, converted
            // value.
            assertEquals(22.548, row.getOLat(), 1e-9);
            assertTrue(Math.abs(row.getLatitude() - 22.548) > 1e-3);
            assertEquals(R.drawable.car_sport, shadowOf(marker.getIcon().getBitmap()).getCreatedFromResId());
            assertEquals("Truck 1", text(screen, R.id.tv_device_name));
            assertEquals(app.getString(R.string.Move), text(screen, R.id.tv_state));
            // tv_content joins the source, the speed in km/h and the heading, separated by " | ".
            assertEquals("GPS | 42.5km/h | " + app.getString(R.string.northeast), text(screen, R.id.tv_content));
            // The screen shows the server's UTC time converted to local time, so the expected text
            // goes through the same FormatUtils.utcToLocal.
            assertEquals(FormatUtils.utcToLocal("2026/12/15 02:58:10"), text(screen, R.id.tv_time));
            assertTrue(text(screen, R.id.tv_alarm).endsWith(" SOS"));
        } finally {
            standin.Backend.method("GetLocation", standin.Live::location);
        }
    }

    @Test
    public void addressFromTheServerInChineseAndFromGoogleOtherwise() throws Exception {
        // label is the address string followed by the mh string, the prefix the screen puts before
        // every address.
        String label = app.getString(R.string.address) + app.getString(R.string.mh);
        MainDevice english = open(101);
        // a tap before the first position is in waits for it
        english.findViewById(R.id.tv_view_address).performClick();
        // The English address reads 2.1 km from Futian, and the Chinese one below reads 0.9 km.
        // The differing distances show which source answered.
        TestUtil.waitFor(() -> text(english, R.id.tv_address).contains("Futian"));
        assertEquals(label + "2.1 km NE of Futian, Shenzhen, Guangdong, China", text(english, R.id.tv_address));

        // In Chinese the address comes from the server (ServerPath), asked once the position is in;
        // the refusal forgets that server, so its answer is held back until the address is shown,
        // and it still logs out after.
        TestUtil.holdLicence();
        MainDevice chinese;
        try {
            // setQualifiers switches to Simplified Chinese for activities built after this call.
            RuntimeEnvironment.setQualifiers("zh-rCN");
            chinese = open(101);
            // The screen joins TestUtil.licensed, the same step MainUserTest.open takes for each
            // screen it builds while the licence answer is held.
            TestUtil.licensed.add(chinese);
            TestUtil.waitFor(() -> text(chinese, R.id.tv_address).contains("Futian"));
            assertEquals(label + "0.9 km NE of Futian, Shenzhen, Guangdong, China", text(chinese, R.id.tv_address));
        } finally {
            // Releasing the held answer in finally lets the refusal through even on failure, so
            // the screen is finishing by the check after it.
            TestUtil.letLicenceThrough();
        }
        assertTrue(chinese.isFinishing());
    }

    @Test
    public void mapToolsLocateLockMeasureZoomAndSatellite() throws Exception {
        // The phone is placed at 22.5431, 114.0579, near the device, so the measured distance
        // falls between 900 and 999 m, matching 9\d\dm.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5431);
        phone.setLongitude(114.0579);
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        MainDevice screen = open(101);
        shown(screen);
        DeviceLocation device = new LocationDao().getLocation(101);

        // The first click of btn_location_md draws a Polyline between phone and device and shows
        // the distance. The second click removes the line and hides tv_distance.
        screen.findViewById(R.id.btn_location_md).performClick();
        assertTrue(map(screen).getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        assertTrue(text(screen, R.id.tv_distance).matches(app.getString(R.string.distance) + app.getString(R.string.mh) + "9\\d\\dm"));
        screen.findViewById(R.id.btn_location_md).performClick();
        assertFalse(map(screen).getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_distance).getVisibility());

        // At first, btn_location_me centres on the phone's marker. After a long click locks onto
        // the device, shown by the btn_lock image, the same button keeps the device centred.
        screen.findViewById(R.id.btn_location_me).performClick();
        assertEquals(marker(screen, app.getString(R.string.my_location)).getPosition().latitude, map(screen).getMapStatus().target.latitude, 1e-6);
        assertTrue(screen.findViewById(R.id.btn_location_device).performLongClick());
        assertEquals(device.getLatitude(), map(screen).getMapStatus().target.latitude, 1e-6);
        assertEquals(R.drawable.btn_lock, shadowOf(((ImageButton) screen.findViewById(R.id.btn_location_device)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.btn_location_me).performClick();
        assertEquals(device.getLatitude(), map(screen).getMapStatus().target.latitude, 1e-6);

        float zoom = map(screen).getMapStatus().zoom;
        // Zooming in and then out moves one level each way, back to the starting zoom.
        screen.findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(zoom + 1, map(screen).getMapStatus().zoom, 1e-6);
        screen.findViewById(R.id.btn_zoom_out).performClick();
        assertEquals(zoom, map(screen).getMapStatus().zoom, 1e-6);
        screen.findViewById(R.id.cb_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map(screen).getMapType());
    }

    /**
     * The commands the backend has received, or an empty array before the first one, so the count
     * starts at 0.
     */
    private static JSONArray commands() {
        JSONArray sent = standin.Data.root().optJSONArray("commands");
        return sent == null ? new JSONArray() : sent;
    }

    /** Clicks a command button and waits for its message, and for the command at the device when it went. */
    private JSONObject command(MainDevice screen, int button, int message) throws Exception {
        int before = commands().length();
        // Only the success message means a new entry in commands. For other messages the wait ends
        // on the toast alone and null is returned.
        boolean sent = message == R.string.commandsendsuccess;
        // Toasts are cleared first, so a toast left from an earlier click cannot end the wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && (!sent || commands().length() > before));
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        return sent ? commands().getJSONObject(commands().length() - 1) : null;
    }

    @Test
    public void quickCommandsGoToTheDeviceWithTheirMessages() throws Exception {
        standin.Data.device(101).put("CarNowStatus", "Move");
        MainDevice imei = open(101);
        // The click comes after the screen is finishing, so it checks that a command still goes
        // out after the licence refusal is handled.
        TestUtil.waitFor(imei::isFinishing);
        // For a moving device, request location sends CR.
        assertEquals("CR", command(imei, R.id.btn_request_location, R.string.commandsendsuccess).getString("CommandType"));

        standin.Data.device(102).put("CarNowStatus", "Stop");
        MainDevice plate = open(102);
        TestUtil.waitFor(plate::isFinishing);
        // A stopped device is woken with N1SMSWAKE.
        assertEquals("N1SMSWAKE", command(plate, R.id.btn_awake, R.string.commandsendsuccess).getString("CommandType"));
        JSONObject track = command(plate, R.id.tbtn_track, R.string.commandsendsuccess);
        // Tracking sends N1ZZMS with parameter 010 for device 102. The three parts are joined so
        // that one assert compares them.
        assertEquals("N1ZZMS 010 102", track.getString("CommandType") + " " + track.getString("Paramter") + " " + track.getInt("DeviceID"));

        standin.Data.device(102).put("CarNowStatus", "Offline");
        // While the device is offline no command goes out, only the device_offline toast. Its
        // status is set back to Stop afterwards.
        assertEquals(null, command(plate, R.id.tbtn_track, R.string.device_offline));
        standin.Data.device(102).put("CarNowStatus", "Stop");
    }

    @Test
    public void navigateOpensTheDevicesRawPositionInAMapApp() throws Exception {
        MainDevice screen = open(101);
        shown(screen);
        screen.findViewById(R.id.btn_navi).performClick();
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The geo URI carries the raw 22.548,114.065, not the converted map position.
        assertEquals("geo:22.548,114.065", navigate.getDataString());

        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the screen shows install_navi_first instead.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.btn_navi).performClick();
        assertEquals(app.getString(R.string.install_navi_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesAndClearsATrackingLinkInChineseOnly() throws Exception {
        // Outside Chinese the share button is GONE.
        assertEquals(View.GONE, open(101).findViewById(R.id.btn_share_a).getVisibility());

        RuntimeEnvironment.setQualifiers("zh-rCN");
        MainDevice screen = open(101);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_share_a).getVisibility());
        screen.findViewById(R.id.btn_share_a).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Choice rbtn_d1 gives a share term of 24, as the saved share's Term shows.
        share.findViewById(R.id.rbtn_d1).performClick();
        share.findViewById(R.id.btn_b).performClick();
        // The link goes out through a chooser, whose EXTRA_INTENT carries the text.
        Intent chooser = next(screen, Intent.ACTION_CHOOSER);
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        JSONArray shares = standin.Data.root().getJSONArray("shares");
        JSONObject saved = shares.getJSONObject(shares.length() - 1);
        assertEquals(24, saved.getInt("Term"));
        assertEquals(101, saved.getInt("DeviceID"));
        // The text is share_tracking_title with $$ replaced by the device name, then the link,
        // which ends with the saved ShareID.
        assertEquals(app.getString(R.string.share_tracking_title).replace("$$", "Truck 1") + "http://share.example/s.aspx?id="
                + saved.getInt("ShareID"), text.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.btn_share_a).performClick();
        // tv_clear asks through a ConfirmDialog, and confirming deletes the device's shares and
        // shows delete_success.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.sawToast(app.getString(R.string.delete_success));
        assertFalse(shares.toString().contains("\"DeviceID\":101"));
    }

    @Test
    public void refusedLicenceLogsOutToLoading() throws Exception {
        Settings s = Settings.getInstance();
        // Auto-login and the remembered IMEI name and password are set so the logout can be seen
        // clearing them.
        s.putBoolean("LoginAuto", true);
        s.putBoolean("IMEIRemPwd", true);
        s.putString("LoginIMEI", "358899050000101");
        s.putString("LoginIMEIPwd", "123456");
        MainDevice screen = open(101);
        TestUtil.waitFor(() -> screen.isFinishing());

        Intent loading = shadowOf(screen).getNextStartedActivity();
        assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
        assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(MService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(s.getBoolean("LoginAuto") || s.getBoolean("IMEIRemPwd"));
        // Joining the three strings checks in one assert that all are empty.
        assertEquals("", s.getString("LoginIMEI") + s.getString("LoginIMEIPwd") + s.getString("ServerPath"));
    }

    @Test
    public void unreadBadgeFollowsTheBroadcastAndMServiceStartsWithNotifications() throws Exception {
        // With IsNoti on, opening the screen also starts MService.
        Settings.getInstance().putBoolean("IsNoti", true);
        MainDevice screen = open(101);
        assertEquals(MService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextView badge = screen.findViewById(R.id.tv_unread_msg);
        assertEquals(View.GONE, badge.getVisibility());

        // Changing UnReadMsg alone does nothing. The badge updates only when the broadcast is sent
        // and the idled main looper runs the receiver.
        Settings.getInstance().putLoginModeInt("UnReadMsg", 101, 7);
        app.sendBroadcast(new Intent("OCWL.BrodcastForUnreadMsg"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        // Counts above 99 show as 99+, so 120 gives 99+.
        Settings.getInstance().putLoginModeInt("UnReadMsg", 101, 120);
        app.sendBroadcast(new Intent("OCWL.BrodcastForUnreadMsg"));
        ShadowLooper.idleMainLooper();
        assertEquals("99+", badge.getText().toString());
    }

    /**
     * Asserts that the very next started activity is of the expected class, so callers drain the
     * queue first with shown.
     */
    private static Intent opened(MainDevice screen, int button, Class<?> expected) {
        screen.findViewById(button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void buttonsOpenTheOtherScreens() throws Exception {
        MainDevice screen = open(101);
        shown(screen);
        DeviceLocation device = new LocationDao().getLocation(101);
        opened(screen, R.id.btn_history, HistoryTrack.class);
        opened(screen, R.id.btn_more, More.class);
        opened(screen, R.id.btn_track, Fence.class);
        opened(screen, R.id.btn_left, Setting.class);
        // The panorama screen gets the stored row's displayed position as the lat and lng extras.
        Intent pano = opened(screen, R.id.btn_panorma, PanoViewNew.class);
        assertEquals(device.getLatitude(), pano.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(device.getLongitude(), pano.getDoubleExtra("lng", 0), 1e-9);
        Settings.getInstance().putLoginModeInt("UnReadMsg", 101, 3);
        // Opening the messages resets UnReadMsg from 3 to 0.
        opened(screen, R.id.btn_right, MsgCenter.class);
        assertEquals(0, Settings.getInstance().getLoginModeInt("UnReadMsg", 101));

        MainDevice plate = open(102);
        shown(plate);
        // For a plate login, btn_track opens Audio instead of Fence.
        opened(plate, R.id.btn_track, Audio.class);
        // A type extra, such as a notification tap carries, makes the screen open MsgCenter. next
        // skips the Loading start to reach it.
        MainDevice notified = Robolectric.buildActivity(MainDevice.class, new Intent().putExtra("type", 5)).setup().get();
        assertEquals(MsgCenter.class.getName(), next(notified, MsgCenter.class.getName()).getComponent().getClassName());
    }
}
