/*
 * Tests for the OtherFunctions menu, using the dialog helpers from MoreNTest. The centre-number
 * dialog is prefilled from the device and its result is stored in standin.Data. The restart and
 * pass-through commands are checked in the backend's command log, in the order they were sent. The
 * remaining rows are checked by the activity and DeviceID they start.
 */
package com.yw.ocwl.qchl;

import static com.yw.ocwl.qchl.MoreNTest.confirm;
import static com.yw.ocwl.qchl.MoreNTest.input;
import static com.yw.ocwl.qchl.MoreNTest.setting;
import static com.yw.ocwl.qchl.MoreNTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.TestUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The second menu of models 82-89, 165, 168: centre numbers, restart, pass-through and links. */
@RunWith(RobolectricTestRunner.class)
public class OtherFunctionsTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    private static void opens(OtherFunctions screen, String label, Class<?> expected, int deviceId) {
        ListView list = screen.findViewById(R.id.lv);
        tap(list, label);
        // tap's return value is ignored here; the click is checked through the intent it started.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        assertEquals(deviceId, started.getIntExtra("DeviceID", -1));
    }

    @Test
    public void centreNumbersArePrefilledAndSentAndTheRowsLinkOn() throws Exception {
        TestUtil.signIn(102);
        OtherFunctions screen = TestUtil.open(OtherFunctions.class, 102);
        // The centre-number prefill checked below depends on this load having finished.
        TestUtil.waitFor(() -> !screen.sosNumbers.isEmpty());

        AlertDialog numbers = tap(screen.findViewById(R.id.lv), screen.getString(R.string.center_phoneNumber));
        assertEquals("5550100", ((EditText) input(numbers, 0)).getText().toString());
        ((EditText) input(numbers, 1)).setText("5550222");
        assertEquals("Command sent successfully", confirm(numbers));
        // Each number is stored followed by a comma: "5550100" and "5550222" give
        // "5550100,5550222,".
        assertEquals("5550100,5550222,", setting(102, "N1SOS"));
        // The screen's own copy is updated after the device answers, so it is awaited separately.
        TestUtil.waitFor(() -> screen.sosNumbers.equals("5550100,5550222,"));
        assertEquals("5550100,5550222,", screen.sosNumbers);

        opens(screen, screen.getString(R.string.device_report), Report.class, 102);
        opens(screen, screen.getString(R.string.deviceInfo), DeviceInfo.class, 102);
        opens(screen, screen.getString(R.string.Geofence), Fence.class, 102);
        // In this menu the single_devicInfo row starts MsgCenter.
        opens(screen, screen.getString(R.string.single_devicInfo), MsgCenter.class, 102);
        screen.findViewById(R.id.btn_right).performClick();
        // The right button opens the command record without going through the list.
        assertEquals(CommandRecord.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void model165RestartsAndPassesTextThrough() throws Exception {
        TestUtil.signIn(2, "south", "south123", 106);
        OtherFunctions screen = TestUtil.open(OtherFunctions.class, 106);
        ListView list = screen.findViewById(R.id.lv);

        // The restart dialog has no inputs to fill; confirming it waits for the device's answer.
        assertEquals("Command sent successfully", confirm(tap(list, screen.getString(R.string.Remote_restart))));
        AlertDialog text = tap(list, screen.getString(R.string.penetrate));
        ((EditText) input(text, 0)).setText("AT+VER?");
        // a pass-through has no reply to wait for
        assertEquals("Command saved; it will be sent when the device is online", confirm(text));
        JSONArray commands = standin.Data.root().getJSONArray("commands");
        // The pass-through must be the last entry in the log, with its text in Paramter.
        assertEquals("KKSTOUCHUAN", commands.getJSONObject(commands.length() - 1).getString("CommandType"));
        assertEquals("AT+VER?", commands.getJSONObject(commands.length() - 1).getString("Paramter"));
        // RESET must be the entry just before it, sent with isResponse set to 1, so the two
        // commands are checked in the order they were sent.
        assertEquals("RESET", commands.getJSONObject(commands.length() - 2).getString("CommandType"));
        assertTrue(commands.getJSONObject(commands.length() - 2).getInt("isResponse") == 1);

        opens(screen, screen.getString(R.string.risk_management), RiskManagement.class, 106);
        opens(screen, screen.getString(R.string.deviceInfo), DeviceInfo.class, 106);
        opens(screen, screen.getString(R.string.device_report), Report.class, 106);
    }
}
