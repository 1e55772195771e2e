/*
 * Tests for the More device menu: which rows are visible for each account, device model and login
 * mode, and which activity and extras each row starts. The tests also check that opening the menu
 * refreshes the local device record from the backend, and that a failed refresh shows a toast.
 * Newer models are forwarded to MoreN. The open helper clicks a row, takes the next started
 * intent, and checks its class and DeviceID.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device menu: the refresh, the rows by model and login mode, and where each row leads. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    /** Clicks a row and returns the screen it starts, checking the device it is for. */
    static Intent open(Activity screen, int row, Class<?> expected, int deviceId) {
        screen.findViewById(row).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call checks the intent
        // started by its own click.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing DeviceID extra fail the check.
        assertEquals(deviceId, started.getIntExtra("DeviceID", -1));
        return started;
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void accountRowsOfAGenericModelRefreshTheDeviceAndOpenTheirScreens() throws Exception {
        TestUtil.signIn(2, "south", "south123", 107);
        // The device is renamed in the backend before the screen opens, so the new name can only
        // reach DeviceDao through the refresh the screen runs.
        standin.Data.device(107).put("DeviceName", "Car 7 renamed");
        More screen = TestUtil.open(More.class, 107);
        TestUtil.waitFor(() -> "Car 7 renamed".equals(new DeviceDao().getDevice(107).getDeviceName()));
        assertEquals("Car 7 renamed", new DeviceDao().getDevice(107).getDeviceName());

        // These rows, and the right button, are hidden for this account and this device's model.
        for (int gone : new int[] { R.id.rl_audio, R.id.rl_click_monitoring, R.id.rl_risk_management,
                R.id.rl_SIM_query, R.id.rl_recharge, R.id.rl_instructions, R.id.btn_right }) {
            assertEquals(View.GONE, shown(screen, gone));
        }
        Intent commands = open(screen, R.id.rl_command, CommandN.class, 107);
        // Both rows start CommandN and differ only in the int type extra: 0 for commands and 2 for
        // the vibration alarm.
        assertEquals(0, commands.getIntExtra("type", -1));
        assertEquals(1, commands.getIntExtra("sendtype", -1));
        Intent vibration = open(screen, R.id.rl_vibration_alarm, CommandN.class, 107);
        assertEquals(2, vibration.getIntExtra("type", -1));
        assertEquals(1, vibration.getIntExtra("sendtype", -1));
        open(screen, R.id.rl_long_audio, Audio.class, 107);
        open(screen, R.id.rl_device_info, DeviceInfo.class, 107);
        open(screen, R.id.rl_msg_center, MsgCenter.class, 107);
        open(screen, R.id.rl_fence, Fence.class, 107);
        open(screen, R.id.rl_report, Report.class, 107);
    }

    @Test
    public void modelsAndModesChooseTheRows() throws Exception {
        // an account with risk management, and a model 700 device
        TestUtil.signIn(2, "north", "north123", 104);
        More screen = TestUtil.open(More.class, 104);
        assertEquals(View.GONE, shown(screen, R.id.rl_long_audio));
        open(screen, R.id.rl_command, CommandN2.class, 104);
        // For this device both rows start CommandN2, and the vibration row passes a string type
        // instead of an int.
        assertEquals("alarm_shock", open(screen, R.id.rl_vibration_alarm, CommandN2.class, 104).getStringExtra("type"));
        open(screen, R.id.rl_audio, Audio.class, 104);
        open(screen, R.id.rl_risk_management, RiskManagement.class, 104);

        // the device signed in by its IMEI: no messages, fences or vibration row for model 140
        TestUtil.newProcess();
        TestUtil.signIn(101);
        // No DeviceID extra is given, yet the rows below carry 101, so the screen takes its device
        // from the sign-in.
        screen = Robolectric.buildActivity(More.class).setup().get();
        for (int gone : new int[] { R.id.rl_msg_center, R.id.rl_fence, R.id.rl_vibration_alarm, R.id.rl_risk_management }) {
            assertEquals(View.GONE, shown(screen, gone));
        }
        open(screen, R.id.rl_command, CommandN2.class, 101);

        // a password changed elsewhere: the refresh fails
        Settings.getInstance().putString("LoginPwd", "stale");
        Robolectric.buildActivity(More.class).setup();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The wait ends at the first toast, so this assertion checks that the first toast shown is
        // the failure message.
        assertEquals("Failed to get device information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerModelsGoToMoreN() throws Exception {
        TestUtil.signIn(2, "south", "south123", 106);
        More screen = TestUtil.open(More.class, 106);
        // For device 106, More finishes itself at once and forwards the DeviceID to MoreN.
        assertTrue(screen.isFinishing());
        Intent moreN = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoreN.class.getName(), moreN.getComponent().getClassName());
        assertEquals(106, moreN.getIntExtra("DeviceID", -1));
        // the command record of models 165/168
        open(screen, R.id.btn_right, CommandRecord.class, 106);
    }
}
