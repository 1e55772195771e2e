/*
 * Drives the HistoryTrack screen under Robolectric against a backend whose GetDevicesHistory
 * handler is wrapped to count the answers it gives in served. Each test signs in and opens the
 * screen through show, which waits until one more answer has come and no WaitDialog is showing.
 * choose and pick fill the range dialog's pickers and submit it, again waiting on the counter. The
 * map's overlays are then read back from the MapView to check markers, polylines and icons. Every
 * opened controller goes into a shared list so tearDown can shut it down and put the plain handler
 * back.
 */
package com.yw.ocwl.qchl;

import static com.yw.TestUtil.string;
import static com.yw.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.yw.TestUtil;
import com.yw.utils.FormatUtils;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;
import com.yw.views.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowDialog;

/** Track playback of device 101, whose stand-in track has 11 points on 2026/12/15 (one LBS, one Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTrackTest {

    /**
     * Counts the GetDevicesHistory answers. It is static so the lambda in setUp and the static
     * helpers share it, and it is reset before each test so the asserted counts start from zero.
     */
    static final AtomicInteger served = new AtomicInteger();
    /**
     * Controllers opened by show, kept so tearDown can pause, stop and destroy each screen;
     * cleared after each test so no screen is shut down twice.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
        // Reset before the wrapper is installed, so answers from an earlier test never count
        // toward this one.
        served.set(0);
        // Every answer bumps served before the usual history answer is built, which is what
        // answered waits on.
        standin.Backend.method("GetDevicesHistory", p -> {
            served.incrementAndGet();
            return standin.History.history(p);
        });
    }

    @After
    public void tearDown() {
        // Puts the handler without the counter back so nothing after this test goes through the
        // wrapper.
        standin.Backend.method("GetDevicesHistory", standin.History::history);
        // ends the playback threads
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Signs in through TestUtil.signInOnBaidu with the given mode and credentials, then opens the
     * screen and waits for its first track answer.
     */
    private static HistoryTrack open(int mode, String name, String password) throws Exception {
        TestUtil.signInOnBaidu(mode, name, password);
        return show();
    }

    /** Opens the screen for the signed-in device and waits for its first track request. */
    private static HistoryTrack show() throws Exception {
        // The count is read before setup, since the screen's first request may already be answered
        // during setup; read after, the wait would look for one answer more than will come.
        int before = served.get();
        ActivityController<HistoryTrack> controller = Robolectric.buildActivity(HistoryTrack.class).setup();
        opened.add(controller);
        HistoryTrack screen = controller.get();
        answered(before + 1);
        return screen;
    }

    /** Waits until the stand-in answered n track requests and the app has handled the answer. */
    static void answered(int n) throws Exception {
        // Each poll drains the main looper so posted callbacks run, then checks that enough
        // answers came and that no WaitDialog still shows.
        TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return served.get() >= n && !waiting();
        });
        // Also fails when more answers came than expected, e.g. answered(2) with served already at
        // 3.
        assertEquals(n, served.get());
    }

    /**
     * True while any shown WaitDialog is still on screen, which the helpers take as the app still
     * handling an answer.
     */
    private static boolean waiting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof WaitDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The newest showing dialog that holds this view. */
    static Dialog dialogWith(int id) {
        // Walks a copy from the newest end, so when several showing dialogs hold the id the latest
        // one is returned; null when none shows it.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Sets a range field with its DateTimeDialog to "yyyy/MM/dd HH:mm" (the seconds stay). */
    static void pick(Dialog range, int field, String time) {
        // Clicking the field opens the DateTimeDialog, found as the newest showing dialog that
        // holds the date picker.
        range.findViewById(field).performClick();
        Dialog picker = dialogWith(R.id.dp_dialog_date);
        // Splits on slash, space and colon, so a value of the form yyyy/MM/dd HH:mm gives year,
        // month, day, hour and minute in t[0] to t[4]; the month is lowered by one because
        // DatePicker months count from zero.
        String[] t = time.split("[/ :]");
        ((DatePicker) picker.findViewById(R.id.dp_dialog_date)).updateDate(
                Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
        ((TimePicker) picker.findViewById(R.id.tp_dialog_time)).setCurrentHour(Integer.parseInt(t[3]));
        ((TimePicker) picker.findViewById(R.id.tp_dialog_time)).setCurrentMinute(Integer.parseInt(t[4]));
        picker.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    /** Chooses a range in the time dialog (opened if it is not up) and waits for its track. */
    static void choose(Activity screen, String start, String end) throws Exception {
        // The range dialog may already be up, as the first test finds it straight after open, so
        // the button is clicked only when no showing dialog holds the radio group.
        if (dialogWith(R.id.rg) == null) {
            screen.findViewById(R.id.tv_modify_time).performClick();
        }
        Dialog range = dialogWith(R.id.rg);
        pick(range, R.id.tv_start, start);
        pick(range, R.id.tv_end, end);
        // Read after both picks, just before submit, so only the request sent by btn_b is awaited.
        int before = served.get();
        range.findViewById(R.id.btn_b).performClick();
        answered(before + 1);
    }

    /**
     * The overlays on the screen's MapView; marker and count filter this list.
     */
    private static List<Overlay> overlays(Activity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap().getOverlays();
    }

    /**
     * First marker with that exact title, or null, so a test using its position fails on a missing
     * marker.
     */
    private static Marker marker(Activity screen, String title) {
        for (Overlay overlay : overlays(screen)) {
            if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle())) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    /**
     * With icon 0 every overlay of the type counts; any other icon counts only those whose bitmap
     * Robolectric records as made from that resource, and the cast there expects type to be
     * Marker.
     */
    private static int count(Activity screen, Class<?> type, int icon) {
        int n = 0;
        for (Overlay overlay : overlays(screen)) {
            n += type.isInstance(overlay) && (icon == 0
                    || shadowOf(((Marker) overlay).getIcon().getBitmap()).getCreatedFromResId() == icon) ? 1 : 0;
        }
        return n;
    }

    /**
     * Drawable resource the marker's icon bitmap was made from, as recorded by the bitmap shadow.
     */
    private static int icon(Marker marker) {
        return shadowOf(marker.getIcon().getBitmap()).getCreatedFromResId();
    }

    /**
     * Projects the marker's position to screen pixels and sends a down and an up with the same
     * time, 5 pixels above that point, so the map reads it as one tap.
     */
    private static void tap(Activity screen, Marker marker) {
        MapView map = screen.findViewById(R.id.map);
        android.graphics.Point at = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
    }

    @Test
    public void rangeQuickChoicesPickersAndChecks() throws Exception {
        // IMEI sign-in, mode 1; the range dialog is already showing after open.
        open(1, "358899050000101", "123456");
        Dialog range = dialogWith(R.id.rg);
        range.findViewById(R.id.rbtn_yesterday).performClick();
        assertEquals(FormatUtils.getDateOffset(-1) + " 00:00:00", ((TextView) range.findViewById(R.id.tv_start)).getText());
        assertEquals(FormatUtils.getDateOffset(-1) + " 23:59:59", ((TextView) range.findViewById(R.id.tv_end)).getText());
        range.findViewById(R.id.rbtn_last_week).performClick();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.setTime(format.parse(((TextView) range.findViewById(R.id.tv_start)).getText().toString()));
        end.setTime(format.parse(((TextView) range.findViewById(R.id.tv_end)).getText().toString()));
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.SUNDAY, end.get(Calendar.DAY_OF_WEEK));
        // Six days on from the Monday must be the Sunday's date, so the week spans seven calendar
        // days; the first 10 characters are the date part.
        start.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(format.format(start.getTime()).substring(0, 10) + " 23:59:59", format.format(end.getTime()));
        // The week ends before today's midnight, so it is a finished week and not the current one.
        assertTrue(end.getTimeInMillis() < format.parse(FormatUtils.getCurrentDate() + " 00:00:00").getTime());

        pick(range, R.id.tv_start, "2026/12/20 08:00");
        // The end is set ten days before the start, so submit is refused with a toast.
        pick(range, R.id.tv_end, "2026/12/10 08:00");
        assertEquals("2026/12/20 08:00:00", ((TextView) range.findViewById(R.id.tv_start)).getText());
        range.findViewById(R.id.btn_b).performClick();
        TestUtil.sawToast(string(R.string.waring_start_time_is_after_end));
        // Now eight days and one hour after the start, over the seven-day limit, so a second
        // refusal: the dialog stays up and served is still 1 from the open.
        pick(range, R.id.tv_end, "2026/12/28 09:00");
        range.findViewById(R.id.btn_b).performClick();
        TestUtil.sawToast(string(R.string.more_seven_day));
        assertTrue(range.isShowing());
        assertEquals(1, served.get());
        // Exactly seven days after the start is accepted: a second answer comes and the dialog
        // closes.
        pick(range, R.id.tv_end, "2026/12/27 08:00");
        range.findViewById(R.id.btn_b).performClick();
        answered(2);
        assertFalse(range.isShowing());
    }

    @Test
    public void trackOfTheRangeOrTheNoDataMessage() throws Exception {
        // no position of the device kept yet: its track still shows, with the device's icon
        TestUtil.signIn(101);
        // The map choice is written by hand here, with 2 being the value the Login test finds as
        // the default.
        Settings.getInstance().putString("MapType", "Baidu");
        Settings.getInstance().putInt("MapTypeInt", 2);
        HistoryTrack screen = show();
        assertEquals(View.GONE, screen.findViewById(R.id.btn_share).getVisibility());
        // A range without points gives the no-data toast and leaves play disabled.
        choose(screen, "2026/12/10 00:00", "2026/12/12 00:00");
        TestUtil.sawToast(string(R.string.NoHistoryData));
        assertFalse(screen.findViewById(R.id.cb_play_stop).isEnabled());

        choose(screen, "2026/12/14 12:00", "2026/12/15 23:59");
        // the LBS and Wi-Fi points are left out by default
        assertEquals(8, ((SeekBar) screen.findViewById(R.id.sb_progress)).getMax());
        assertTrue(screen.findViewById(R.id.cb_play_stop).isEnabled());
        // The device marker sits on the Start point before playback, and End lies near latitude
        // 22.548.
        Marker start = marker(screen, "Start"), end = marker(screen, "End"), device = marker(screen, "101");
        assertEquals(start.getPosition().latitude, device.getPosition().latitude, 1e-9);
        assertEquals(22.548, end.getPosition().latitude, 0.01);
        assertEquals(R.drawable.car_sport, icon(device));
        // The info text opens with the device name and GPS, then the first point's time, speed and
        // direction.
        String info = text(screen, R.id.tv_content);
        assertTrue(info, info.startsWith("Truck 1\nGPS\n"));
        assertTrue(info, info.contains(string(R.string.time) + string(R.string.mh)
                + FormatUtils.utcToLocal("2026/12/15 01:30:00").split(" ")[1] + "\n"));
        assertTrue(info, info.contains(string(R.string.speed) + string(R.string.mh) + "32.0km/h\n"));
        assertTrue(info, info.contains(string(R.string.direction) + string(R.string.mh) + string(R.string.northeast)));
    }

    @Test
    public void playbackPausesSpeedsSeeksAndShowsStops() throws Exception {
        HistoryTrack screen = open(1, "358899050000101", "123456");
        choose(screen, "2026/12/14 12:00", "2026/12/15 23:59");
        SeekBar progress = screen.findViewById(R.id.sb_progress);
        CheckBox play = screen.findViewById(R.id.cb_play_stop);
        ((SeekBar) screen.findViewById(R.id.sb_speed)).setProgress(100);
        play.performClick();
        TestUtil.waitFor(() -> progress.getProgress() >= 2);
        // Paused once at least two steps are done; after 600 ms and a drained looper the progress
        // must not have moved.
        play.performClick();
        int paused = progress.getProgress();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, progress.getProgress());
        // Resumed; play unchecks itself at the last point, index 8, with eight polylines, one per
        // segment between the nine points.
        play.performClick();
        TestUtil.waitFor(() -> !play.isChecked());
        assertEquals(8, progress.getProgress());
        assertEquals(8, count(screen, Polyline.class, 0));
        assertEquals(marker(screen, "End").getPosition().latitude, marker(screen, "101").getPosition().latitude, 1e-9);
        assertTrue(marker(screen, "Midd3") != null && marker(screen, "Midd6") != null);
        assertTrue(text(screen, R.id.tv_content).contains("42.5km/h"));

        // seek back to the fifth point: the line is drawn up to it
        progress.setProgress(4);
        // setProgress alone is not a user seek, so the listener's onStopTrackingTouch is called by
        // hand to make the screen redraw up to index 4, four segments.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        assertEquals(4, count(screen, Polyline.class, 0));
        assertTrue(text(screen, R.id.tv_content).contains(string(R.string.speed) + string(R.string.mh) + "61.0km/h"));

        // played on past the stop at the seventh point: its marker tells the stop time and asks the address
        play.performClick();
        TestUtil.waitFor(() -> !play.isChecked());
        // (a tap while the point's window is open closes it, the next opens the stop's)
        tap(screen, marker(screen, "Midd6"));
        tap(screen, marker(screen, "Midd6"));
        // The stop lasted 46 minutes; the address line follows only once its lookup answers, so it
        // is awaited.
        assertTrue(text(screen, R.id.tv_content).contains(string(R.string.stop_duration) + string(R.string.mh) + "46" + string(R.string.minute)));
        TestUtil.waitFor(() -> text(screen, R.id.tv_content).contains("Futian"));
        assertTrue(text(screen, R.id.tv_content).endsWith("\n0.7 km NE of Futian, Shenzhen, Guangdong, China"));
    }

    @Test
    public void displayOptionsAreKeptPerDeviceAndApplied() throws Exception {
        // Account sign-in, mode 2.
        HistoryTrack screen = open(2, "fleet", "fleet123");
        choose(screen, "2026/12/14 12:00", "2026/12/15 23:59");
        screen.findViewById(R.id.btn_right).performClick();
        Dialog options = dialogWith(R.id.cb_lbs);
        options.findViewById(R.id.cb_lbs).performClick();
        options.findViewById(R.id.cb_draw_dot).performClick();
        options.findViewById(R.id.btn_b).performClick();
        // Confirming the options sends a third request, after the one from open and the one from
        // choose.
        answered(3);
        // the LBS point is in now, and every point has its dot
        assertEquals(9, ((SeekBar) screen.findViewById(R.id.sb_progress)).getMax());
        assertEquals(10, count(screen, Marker.class, R.drawable.history_point));
        // The choices are kept through getLoginModeInt under device 101 and read back by the next
        // screen.
        assertEquals(1, Settings.getInstance().getLoginModeInt("IsLBS", 101));
        assertEquals(2, Settings.getInstance().getLoginModeInt("IsWifi", 101));

        // A fresh sign-in and screen must show the kept choices ticked, with Wi-Fi still off.
        HistoryTrack again = open(2, "fleet", "fleet123");
        again.findViewById(R.id.btn_right).performClick();
        options = dialogWith(R.id.cb_lbs);
        assertTrue(((CheckBox) options.findViewById(R.id.cb_lbs)).isChecked());
        assertTrue(((CheckBox) options.findViewById(R.id.cb_draw_dot)).isChecked());
        assertFalse(((CheckBox) options.findViewById(R.id.cb_wifi)).isChecked());
    }

    @Test
    public void chineseShareSavesAndClearsTheTrackLink() throws Exception {
        // Chinese resources, the locale this test uses the share button under.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        HistoryTrack screen = open(1, "358899050000101", "123456");
        choose(screen, "2026/12/14 12:00", "2026/12/15 23:59");
        screen.findViewById(R.id.btn_share).performClick();
        Dialog share = dialogWith(R.id.rg_time_a);
        // Picks the rbtn_h2 term and confirms; the app saves a share in the backend and starts a
        // chooser.
        share.findViewById(R.id.rbtn_h2).performClick();
        share.findViewById(R.id.btn_b).performClick();
        Intent[] chooser = new Intent[1];
        TestUtil.waitFor(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The last entry of the backend's shares array is the one just saved.
        JSONArray shares = standin.Data.root().getJSONArray("shares");
        JSONObject saved = shares.getJSONObject(shares.length() - 1);
        // The shared text is the title with $$ replaced by the device name and ## by the range,
        // followed by the link ending in the saved ShareID.
        assertEquals(string(R.string.share_history_title).replace("$$", "Truck 1")
                .replace("##", "2026/12/14 12:00:00-2026/12/15 23:59:59")
                + "http://share.example/s.aspx?id=" + saved.getInt("ShareID"), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("101 1 2 2026/12/14 12:00:00", saved.getInt("DeviceID") + " " + saved.getInt("TypeID") + " "
                + saved.getInt("Term") + " " + saved.getString("StartTime"));

        // Opening share again and clearing asks for confirmation; after it no share with device
        // 101 and type 1 remains.
        screen.findViewById(R.id.btn_share).performClick();
        dialogWith(R.id.rg_time_a).findViewById(R.id.tv_clear).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestUtil.sawToast(string(R.string.delete_success));
        for (int i = 0; i < shares.length(); i++) {
            assertFalse(shares.getJSONObject(i).getInt("DeviceID") == 101 && shares.getJSONObject(i).getInt("TypeID") == 1);
        }
    }
}
