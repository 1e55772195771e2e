/*
 * Opens AlarmSetting for a signed-in device and for an account, toggles switches and saves. Each
 * change must reach both the local DAO and the backend data, and turning notifications off or on
 * must stop or start MService and set IsNoti. Saving runs asynchronously, so the tests wait for
 * the screen to finish or for the stored value before asserting. A failed save must leave the
 * screen open.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.database.UserDao;
import com.yw.ocwl.qchl.service.MService;
import com.yw.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The eleven alarm switches of the signed-in device or account, and the alarm service with them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    private static CheckBox box(AlarmSetting screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void deviceSwitchesAreSavedAndTheServiceStops() throws Exception {
        // Device 105's backend record starts with both switches on, so both boxes must open
        // checked.
        standin.Data.device(105).put("IsOpen", "1").put("IsSOS", "1");
        TestUtil.signIn(105);
        AlarmSetting screen = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        assertTrue(box(screen, R.id.cb_sos_alarm).isChecked());
        assertTrue(box(screen, R.id.cb_whether_on).isChecked());

        // nothing changed: nothing is sent
        screen.findViewById(R.id.btn_right).performClick();
        // Idling lets any posted work run, so no dialog and no finish show that nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());

        // an alarm switch alone is sent and kept
        box(screen, R.id.cb_sos_alarm).performClick();
        screen.findViewById(R.id.btn_right).performClick();
        // Waits for the save to end with the screen finishing. The DAO and the backend then hold
        // IsSOS 0 while IsOpen stays 1, so only the changed switch was written.
        TestUtil.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("0", new DeviceDao().getDevice(105).getSosAlarm());
        assertEquals("0", standin.Data.device(105).getString("IsSOS"));
        assertEquals("1", standin.Data.device(105).getString("IsOpen"));

        // A new screen reads the saved state, so the SOS box now opens unchecked.
        AlarmSetting again = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        assertFalse(box(again, R.id.cb_sos_alarm).isChecked());
        box(again, R.id.cb_whether_on).performClick();
        again.findViewById(R.id.btn_right).performClick();
        TestUtil.waitFor(again::isFinishing);
        assertEquals("0", new DeviceDao().getDevice(105).getNotificationOn());
        assertEquals("0", standin.Data.device(105).getString("IsOpen"));
        // Turning the main switch off also clears IsNoti and stops MService, which is read from
        // the application's stopped-service queue.
        assertFalse(Settings.getInstance().getBoolean("IsNoti"));
        assertEquals(MService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void accountSwitchesStartTheServiceOrReportAFailure() throws Exception {
        standin.Data.user(3).put("IsOpen", "0");
        TestUtil.signIn(2, "south", "south123", 107);
        AlarmSetting screen = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        assertFalse(box(screen, R.id.cb_whether_on).isChecked());

        // a password changed elsewhere
        Settings.getInstance().putString("LoginPwd", "stale");
        // The box stays toggled after the failure, so the retry below sends the same change
        // without clicking it again.
        box(screen, R.id.cb_whether_on).performClick();
        screen.findViewById(R.id.btn_right).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused change shows this toast and keeps the screen open.
        assertEquals("Change failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        Settings.getInstance().putString("LoginPwd", "south123");
        // With the password restored, the left button is expected to save the pending change. The
        // test waits on user 3's DAO row, then checks the backend, IsNoti and that MService was
        // started.
        screen.findViewById(R.id.btn_left).performClick();
        TestUtil.waitFor(() -> "1".equals(new UserDao().getUser(3).getNotificationOn()));
        assertEquals("1", standin.Data.user(3).getString("IsOpen"));
        assertTrue(Settings.getInstance().getBoolean("IsNoti"));
        assertEquals(MService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
