/*
 * Covers CommandN2, the model-specific command list, using the CommandNTest helpers to open
 * screens, read rows, tap and confirm dialogs. Each test signs in to one device, opens the screen
 * with its DeviceID and checks the rows against resource strings in order. Dialog inputs are
 * checked before anything is sent: out-of-range or malformed values leave a toast and keep or
 * reopen the dialog. replied waits for the success toast and returns the newest command in
 * standin.Data, so sends are asserted by CommandType and Paramter. Device settings fetched after
 * opening preselect dialog fields, so those checks wait for the fetch first.
 */
package com.yw.ocwl.qchl;

import static com.yw.ocwl.qchl.CommandNTest.confirm;
import static com.yw.ocwl.qchl.CommandNTest.open;
import static com.yw.ocwl.qchl.CommandNTest.replied;
import static com.yw.ocwl.qchl.CommandNTest.rows;
import static com.yw.ocwl.qchl.CommandNTest.tap;
import static com.yw.ocwl.qchl.CommandNTest.texts;
import static com.yw.TestUtil.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.yw.TestUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The model-specific command screen: its commands, their checks, the reply polling, the vibration variant. */
@RunWith(RobolectricTestRunner.class)
public class CommandN2Test {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    /** The timed-report dialog's "timing" switch and its minutes. */
    private static CheckBox timing(CommandN2 screen) {
        // Child 6 of the dialog layout holds the timing switch at index 1, and child 7 holds the
        // minutes field at index 0; these positions follow the dialog's layout order and break if
        // that order changes.
        return (CheckBox) ((ViewGroup) screen.dialogLayout.getChildAt(6)).getChildAt(1);
    }

    private static EditText minutes(CommandN2 screen) {
        return (EditText) ((ViewGroup) screen.dialogLayout.getChildAt(7)).getChildAt(0);
    }

    @Test
    public void modelCommandsAreCheckedSentAndTheirRepliesPolled() throws Exception {
        signIn(101);
        CommandN2 screen = open(CommandN2.class, new Intent().putExtra("DeviceID", 101));
        // Sized to the five expected rows; rows writes one drawable resource id per row and would
        // overrun a shorter array.
        int[] icons = new int[5];
        assertEquals(String.join("|", texts(screen, R.string.oiloff, R.string.oilon, R.string.setfence,
                R.string.removefence, R.string.back_wake_up_set)), String.join("|", rows(screen, icons)));
        assertEquals(R.drawable.ic_off_oil, icons[0]);
        assertEquals(R.drawable.ic_return, icons[4]);

        // A null input types nothing and just presses OK, since this row's dialog is a plain
        // confirmation; the command it sends is stored as DY.
        confirm(tap(screen, 0), null);
        assertEquals("DY", replied(screen).getString("CommandType"));

        // the timed report takes 0-999 minutes; a wrong value keeps the dialog open
        AlertDialog dialog = tap(screen, 4);
        // 1000 is one past the 0-999 range, so OK shows select_timing_model_PS2 and the dialog
        // stays open for a second try.
        timing(screen).setChecked(true);
        minutes(screen).setText("1000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.select_timing_model_PS2), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        minutes(screen).setText("30");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With 30 minutes in range the same dialog sends; the parameter string carries the 30
        // between its other fields.
        JSONObject sent = replied(screen);
        assertEquals("BSJUPLOAD", sent.getString("CommandType"));
        assertEquals("-30-0,,", sent.getString("Paramter"));
        // the settings fetched after the reply fill the dialog next time
        TestUtil.waitFor(() -> tap(screen, 4) != null && "30".equals(minutes(screen).getText().toString()));
        assertTrue(timing(screen).isChecked());
    }

    @Test
    public void workModesPreselectTheDevicesPeriodAndCheckTheHours() throws Exception {
        // model 85 timed positioning every 60 minutes: the dialog opens on 60
        JSONObject settings = standin.Data.root().getJSONObject("deviceSettings").getJSONObject("105");
        // The settings object is shared, so the finally block puts N1MODE back even if an assert
        // fails.
        settings.put("N1MODE", "2,60");
        try {
            signIn(105);
            CommandN2 screen = open(CommandN2.class, new Intent().putExtra("DeviceID", 105));
            // n1Mode fills only after the screen's fetch; tapping earlier would open the dialog
            // before it can preselect.
            TestUtil.waitFor(() -> !screen.n1Mode.isEmpty());
            AlertDialog mode = tap(screen, 0);
            // The spinner is child 2 of the dialog view; position 3 is the entry matching the
            // device's 60-minute period.
            assertEquals(3, ((Spinner) ((ViewGroup) shadowOf(mode).getView()).getChildAt(2)).getSelectedItemPosition());
        } finally {
            settings.put("N1MODE", "1,60");
        }

        // model 700 timed mode: hours typed on the phone keypad are checked, not a crash
        signIn(2, "north", "north123", 104);
        CommandN2 cattle = open(CommandN2.class, new Intent().putExtra("DeviceID", 104));
        AlertDialog work = tap(cattle, 2);
        ((RadioGroup) cattle.dialogLayout.getChildAt(0)).check(2);
        cattle.inputField.setText("08:00");
        // "5#" is what a phone keypad can produce; the expected result is the
        // entered_correctly_please toast rather than a parse exception.
        cattle.inputField2.setText("5#");
        work.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cattle.getString(R.string.entered_correctly_please), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVibrationVariantAndAnOfflineDevice() throws Exception {
        signIn(2, "fleet", "fleet123", 102);
        // The "alarm_shock" type extra switches the title to vibration_alarm and cuts the list to
        // the three rows below.
        CommandN2 screen = open(CommandN2.class, new Intent().putExtra("DeviceID", 102).putExtra("type", "alarm_shock"));
        assertEquals(screen.getString(R.string.vibration_alarm), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(String.join("|", texts(screen, R.string.setfence, R.string.removefence, R.string.vibration_sensitivity)),
                String.join("|", rows(screen, null)));

        // the server refuses commands for a device that is offline
        signIn(2, "north", "north123", 103);
        // Device 103 gets only two rows; the first takes a number, which the server refuses
        // because the device is offline.
        screen = open(CommandN2.class, new Intent().putExtra("DeviceID", 103));
        assertEquals(String.join("|", texts(screen, R.string.Set_Master_number, R.string.upload_interval)),
                String.join("|", rows(screen, null)));
        confirm(tap(screen, 0), "5550200");
        String offline = screen.getString(R.string.device_offline);
        // sawToast waits for the device_offline toast to appear.
        TestUtil.sawToast(offline);
    }
}
