/*
 * Tests for MsgCenter, the alarm message list. Each test gets a new process and a running backend,
 * signs in a device by IMEI through Settings, and raises messages with standin.Messages. It then
 * waits on the list's inner adapter while HttpRequest fetches data. The list's adapter is wrapped
 * with its pull-to-refresh header and load-more footer, so counts are read from the wrapped
 * adapter. The tests cover the first page and MaxMsgID, pull to refresh, load more, deleting
 * selected and all messages, the back button in delete mode, and a refused request.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.utils.Settings;
import com.yw.views.ConfirmDialog;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm message list: loading, paging, refreshing and deleting against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a new process with the backend running, so messages raised in one
        // test do not show in another.
        TestUtil.newProcess();
        standin.Backend.start();
    }

    /** What Login stores for a device logged in by its IMEI. */
    static void signInDevice(String imei, String password, int deviceId) {
        Settings s = Settings.getInstance();
        s.putString("ServerPath", "http://tracker-a.example/WebService.asmx");
        s.putString("LoginName", imei);
        s.putString("LoginPwd", password);
        // LoginMode 1 marks an IMEI login. Keys read with getLoginModeInt, such as MaxMsgID, are
        // read in this mode.
        s.putInt("LoginMode", 1);
        s.putString("MapType", "Baidu");
        // Screens built without a DeviceID extra show the messages of the device stored here.
        s.putInt("SelectDeviceID", deviceId);
    }

    /** Runs the main looper until done holds, while HttpRequest's thread talks to the stand-in. */
    static void await(BooleanSupplier done) throws InterruptedException {
        TestUtil.waitFor(done);
        // If waitFor returns while done is still false, the test fails here rather than at a
        // later, less clear assertion.
        assertTrue(done.getAsBoolean());
    }

    private static BaseAdapter adapter(ListView list) {
        // Unwrapping leaves out the header and footer rows, so getCount is the number of messages
        // only.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstWithPagingAndPullToRefresh() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The time shown in tv_time depends on the default zone, so the zone is fixed here and
        // restored in the finally block.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            signInDevice("358899050000103", "123456", 103);
            for (int i = 0; i < 29; i++) {
                standin.Messages.raise(103, 4, "");
            }
            // These 30 new messages plus the device's seeded fall-off alarm make 31, so the first
            // page of 30 is full and one older message is left for load more.
            int newest = standin.Messages.raise(103, 5, "");
            MsgCenter screen = Robolectric.buildActivity(MsgCenter.class).setup().get();
            ListView list = screen.findViewById(R.id.lv);
            await(() -> adapter(list).getCount() == 30);

            View first = adapter(list).getView(0, null, list);
            assertEquals("Walker 3", text(first, R.id.tv_title));
            assertEquals("Triggered SOS emergency alarm", text(first, R.id.tv_content));
            // MaxMsgID for device 103 tracks the id of the newest message loaded.
            assertEquals(newest, Settings.getInstance().getLoginModeInt("MaxMsgID", 103));

            // a full page: load more is offered
            View footer = screen.findViewById(R.id.tv_lj_footer);
            assertEquals(View.VISIBLE, footer.getVisibility());

            // the device raises an alarm; pulling the list down fetches it to the top
            int raised = standin.Messages.raise(103, 7, "");
            long now = SystemClock.uptimeMillis();
            // One touch drags from y 10 to y 600 and releases, far enough to trigger the refresh.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
            // 31 is the first page of 30 plus the one new alarm added at the top, not a reload of
            // the page.
            await(() -> adapter(list).getCount() == 31);
            assertEquals("Triggered Vibration alarm", text(adapter(list).getView(0, null, list), R.id.tv_content));
            assertEquals(raised, Settings.getInstance().getLoginModeInt("MaxMsgID", 103));
            String time = Settings.getInstance().getString("MsgRefreshTime");
            // The refresh label must end with the time part of MsgRefreshTime, that is, the text
            // after its first space.
            assertTrue(((TextView) screen.findViewById(R.id.tv_lj_time)).getText().toString()
                    .endsWith(time.substring(time.indexOf(' ') + 1)));

            // load more is still offered and fetches the older ones, down to the seeded fall-off alarm
            assertEquals(View.VISIBLE, footer.getVisibility());
            footer.performClick();
            // Load more adds only the one remaining seeded message: 31 + 1 = 32. Since that page
            // is short, the footer is then hidden.
            await(() -> adapter(list).getCount() == 32);
            View last = adapter(list).getView(31, null, list);
            assertEquals("Triggered Fall-off alarm", text(last, R.id.tv_content));
            assertEquals("2026/12/14 10:20:00", text(last, R.id.tv_time));
            assertEquals(View.GONE, footer.getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deletesSelectedThenAllAfterConfirm() throws Exception {
        signInDevice("358899050000102", "123456", 102);
        standin.Messages.raise(102, 3, "");
        standin.Messages.raise(102, 9, "");
        MsgCenter screen = Robolectric.buildActivity(MsgCenter.class,
                new Intent().putExtra("DeviceID", 102)).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        // The device already has seeded messages besides the two raised here, so the exact count
        // is recorded for the checks below.
        await(() -> adapter(list).getCount() >= 3);
        int count = adapter(list).getCount();

        screen.findViewById(R.id.btn_right).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_del).getVisibility());
        // with nothing ticked, delete sends nothing
        screen.findViewById(R.id.btn_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing ticked, idling the looper runs any pending work and the count must stay the
        // same.
        assertEquals(count, adapter(list).getCount());

        // tick the newest (the offline alarm)
        ((CheckBox) adapter(list).getView(0, null, list).findViewById(R.id.cb)).performClick();
        screen.findViewById(R.id.btn_del).performClick();
        await(() -> adapter(list).getCount() == count - 1);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(text(adapter(list).getView(0, null, list), R.id.tv_content).contains("Offline"));

        screen.findViewById(R.id.btn_del_all).performClick();
        // Delete all first shows a ConfirmDialog, and the list stays unchanged until it is
        // confirmed.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(count - 1, adapter(list).getCount());
        confirm.confirmButton.performClick();
        await(() -> adapter(list).getCount() == 0);
        // Emptying the list also leaves delete mode.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_del).getVisibility());

        // the stand-in forgot them: a new alarm is now the only message of the device
        standin.Messages.raise(102, 5, "");
        MsgCenter again = Robolectric.buildActivity(MsgCenter.class,
                new Intent().putExtra("DeviceID", 102)).setup().get();
        ListView list2 = again.findViewById(R.id.lv);
        await(() -> adapter(list2).getCount() > 0);
        // Idling after the first non-empty result lets any further updates land, so exactly 1
        // shows that the backend really removed the deleted messages.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter(list2).getCount());
    }

    @Test
    public void backLeavesDeleteModeBeforeClosing() throws Exception {
        signInDevice("358899050000101", "123456", 101);
        MsgCenter screen = Robolectric.buildActivity(MsgCenter.class).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        await(() -> adapter(list).getCount() > 0);
        screen.findViewById(R.id.btn_right).performClick();
        // In delete mode the back button only leaves delete mode.
        screen.findViewById(R.id.btn_left).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_del).getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_left).performClick();
        // The second back press, made outside delete mode, closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedRequestToastsFailure() throws Exception {
        signInDevice("358899050000101", "stale", 101);
        Robolectric.buildActivity(MsgCenter.class).setup();
        // The wait is on the exact failure text, since no list content is expected.
        await(() -> "Failed to get data".equals(ShadowToast.getTextOfLatestToast()));
    }
}
