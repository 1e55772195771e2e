/*
 * Holds the helpers the other screen tests use and the tests for CommandN, the text-command list.
 * open builds an activity through its full start-up; rows and texts turn the list and resource ids
 * into comparable string arrays. tap and confirm click a row or a dialog's OK, drain the main
 * looper and return the latest AlertDialog, so a reopened dialog shows up as a different object.
 * replied waits for the send-success toast, clears it, and returns the newest entry of
 * standin.Data's command list. The tests cover the list by model and extras, input checks, SMS
 * sending with its record, and the unread badge.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.utils.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The text-command screen: its list by model and extras, the input dialogs, sending by web or SMS, the badge. */
@RunWith(RobolectricTestRunner.class)
public class CommandNTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the layout exists and the list adapter is
        // filled before any helper reads it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String[] rows(Activity screen, int[] icons) {
        ListView list = screen.findViewById(R.id.lv);
        // Each row is built by adapter.getView with no recycled view, so every label and icon
        // comes from a freshly bound row.
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels[i] = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            if (icons != null) {
                // The icon is the drawable's source resource id, which Robolectric's shadow keeps;
                // icons must have a slot for every row.
                icons[i] = shadowOf(((ImageView) row.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId();
            }
        }
        return labels;
    }

    static String[] texts(Activity screen, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Keeps the ids' order, so joining this and rows with "|" compares both the labels and
            // their order in one assert.
            texts[i] = screen.getString(ids[i]);
        }
        return texts;
    }

    /** Taps a row and returns the dialog it opens. */
    static AlertDialog tap(Activity screen, int position) {
        shadowOf((ListView) screen.findViewById(R.id.lv)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog of the whole test, which is an older one if this row opened
        // none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's only field and confirms; returns the dialog showing then. */
    static AlertDialog confirm(AlertDialog dialog, String input) {
        // Null leaves the first child untouched, for dialogs with no field there or whose field
        // the caller already filled.
        if (input != null) {
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(input);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog comes back when it stays open; a different one means the screen reopened
        // it, as assertNotSame checks.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the device's reply to the command just sent and returns that command as the stand-in keeps it. */
    static JSONObject replied(Activity screen) throws Exception {
        String success = screen.getString(R.string.commandsendsuccess);
        // Waiting for the success toast ensures the command has been stored before it is read.
        TestUtil.sawToast(success);
        // Clearing the toast keeps the next replied call from passing on this one.
        ShadowToast.reset();
        JSONArray commands = standin.Data.root().getJSONArray("commands");
        // The last element of the array is the command just sent.
        return commands.getJSONObject(commands.length() - 1);
    }

    private static Intent commands(int deviceId, int type, int sendType) {
        // In these tests type 0 gives the setting list and type 2 the vibration list; sendtype 1
        // sends through the server and 0 by SMS.
        return new Intent().putExtra("DeviceID", deviceId).putExtra("type", type).putExtra("sendtype", sendType);
    }

    @Test
    public void theModelsCommandsShowWithTheirIcons() throws Exception {
        TestUtil.signIn(2, "south", "south123", 107);
        CommandN screen = open(CommandN.class, commands(107, 0, 1));
        assertEquals(screen.getString(R.string.setting), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        int[] icons = new int[4];
        assertEquals(String.join("|", texts(screen, R.string.Set_OverSpeed_alarm, R.string.Disable_OverSpeed_alarm,
                R.string.upload_frequency, R.string.Shake_alarm)), String.join("|", rows(screen, icons)));
        assertEquals(R.drawable.ic_speeding, icons[0]);
        assertEquals(R.drawable.ic_upload, icons[2]);
        assertEquals(R.drawable.ic_shock, icons[3]);

        // the vibration-alarm row of More: the fence commands
        screen = open(CommandN.class, commands(107, 2, 1));
        assertEquals(screen.getString(R.string.alarmVibration), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(String.join("|", texts(screen, R.string.setfence, R.string.removefence)), String.join("|", rows(screen, icons)));
        assertEquals(R.drawable.ic_fortification, icons[0]);
    }

    @Test
    public void dialogsCheckTheirInputBeforeSending() throws Exception {
        TestUtil.signIn(2, "south", "south123", 107);
        // a model 123 device: GPS work time (5-360 minutes) and the password-gated factory reset
        ContentValues model = new ContentValues();
        model.put("Model", 123);
        new DeviceDao().updateDevice(107, model);
        CommandN screen = open(CommandN.class, commands(107, 0, 1));

        AlertDialog dialog = tap(screen, 2);
        assertEquals(screen.getString(R.string.time_5_360_minute), ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getHint());
        // An empty value reopens a new dialog with the same GPS_work_hours title instead of
        // sending.
        AlertDialog again = confirm(dialog, "");
        assertNotSame(dialog, again);
        assertEquals(screen.getString(R.string.GPS_work_hours), shadowOf(again).getTitle().toString());
        // 400 is above the 5-360 minute range, giving exceed_limit.
        confirm(again, "400");
        assertEquals(screen.getString(R.string.exceed_limit), ShadowToast.getTextOfLatestToast());
        // the phone keypad types signs too: out of range as well, here and in the upload interval
        ShadowToast.reset();
        confirm(tap(screen, 2), "45#");
        assertEquals(screen.getString(R.string.exceed_limit), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        AlertDialog upload = tap(screen, 6);
        ((EditText) ((ViewGroup) ((ViewGroup) shadowOf(upload).getView()).getChildAt(0)).getChildAt(1)).setText("1-2");
        confirm(upload, null);
        assertEquals(screen.getString(R.string.exceed_limit), ShadowToast.getTextOfLatestToast());
        // 45 lies in 5-360, so it is sent with command type 330S711 and parameter 45.
        confirm(tap(screen, 2), "45");
        JSONObject sent = replied(screen);
        assertEquals("330S711", sent.getString("CommandType"));
        assertEquals("45", sent.getString("Paramter"));

        dialog = tap(screen, 7);
        // The reset asks for the login password; a wrong one reopens the dialog, and south123
        // sends S7113 for device 107.
        again = confirm(dialog, "wrong");
        assertNotSame(dialog, again);
        confirm(again, "south123");
        sent = replied(screen);
        assertEquals("S7113", sent.getString("CommandType"));
        assertEquals(107, sent.getInt("DeviceID"));
    }

    @Test
    public void theSmsModeTextsTheDeviceAndRecordsWhatWasSent() throws Exception {
        TestUtil.signIn(2, "south", "south123", 107);
        CommandN screen = open(CommandN.class, commands(107, 0, 0));
        // SMS mode lists twelve rows for this device, more than the four the server mode shows.
        assertEquals(12, rows(screen, null).length);
        confirm(tap(screen, 5), "80");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(standin.Data.device(107).getString("PhoneNum"), sms.getDestinationAddress());
        // The text goes to the device's phone number from standin.Data, and 80 is written as 080
        // after the key.
        assertEquals("spd080", sms.getText());

        // Firing the sent intent with RESULT_OK stands for a successful send; the screen's
        // receiver shows Command_send_ok and keeps a record.
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.Command_send_ok), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_right).performClick();
        CommandRecord records = open(CommandRecord.class, shadowOf(screen).getNextStartedActivity());
        // A record shows its key, two spaces, then the full text.
        assertEquals("spd  spd080", firstRecord(records));

        // a failed send: a message, and no record
        confirm(tap(screen, 11), "30");
        sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("run,30", sms.getText());
        // A no-service result shows command_send_failed, and the record list still starts with the
        // earlier spd record.
        sms.getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.command_send_failed), ShadowToast.getTextOfLatestToast());
        // With no DeviceID extra the record screen lists the selected device's records.
        assertEquals("spd  spd080", firstRecord(open(CommandRecord.class, new Intent())));
    }

    /** The first row of a record list as it shows. */
    static String firstRecord(CommandRecord screen) {
        ListView list = screen.findViewById(R.id.lv);
        // Reads text1 of row 0 and fails if the list is empty.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void theUnreadBadgeFollowsTheUnreadBroadcast() throws Exception {
        TestUtil.signIn(2, "north", "north123", 104);
        TestUtil.signIn(2, "south", "south123", 107);
        // The selected user id 3 matches the key the unread count is stored under below, so both
        // screens read these counts.
        Settings.getInstance().putInt("SelectUserID", 3);
        Activity[] screens = { open(CommandN.class, commands(107, 0, 1)),
                open(CommandN2.class, new Intent().putExtra("DeviceID", 104)) };
        for (Activity screen : screens) {
            TextView badge = screen.findViewById(R.id.tv_unread_msg);
            assertEquals(View.GONE, badge.getVisibility());
            // 7 shows "7", 120 is capped to "99+", and ending with 0 checks that a shown badge
            // hides again.
            for (int unread : new int[] { 7, 120, 0 }) {
                Settings.getInstance().putLoginModeInt("UnReadMsg", 3, unread);
                // The screens refresh the badge only on this broadcast, so each new count is
                // followed by one and a looper idle.
                screen.sendBroadcast(new Intent("OCWL.BrodcastForUnreadMsg"));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(unread == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
                if (unread > 0) {
                    assertEquals(unread > 99 ? "99+" : "7", badge.getText().toString());
                }
            }
        }
    }
}
