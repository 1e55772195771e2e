/*
 * Robolectric tests for the MoreN settings list. Each test signs in, opens the screen for one
 * device and waits until the screen holds that device's current values. It then taps a row by its
 * label, edits the AlertDialog the row opens, and confirms it. Finally it checks the toast and the
 * value written to standin.Data. The static helpers tap, input, ok, confirm and setting are also
 * imported by OtherFunctionsTest, so changes to them affect both classes.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu of models 82-89, 165, 168: setting dialogs prefilled from the device, sent as commands. */
@RunWith(RobolectricTestRunner.class)
public class MoreNTest {

    /**
     * Every test here relies on TestUtil.start having run before its own signIn and open calls.
     */
    @Before
    public void setUp() throws Exception {
        TestUtil.start();
    }

    /** Taps the list row with this label and returns the dialog it opens. */
    static AlertDialog tap(ListView list, String label) {
        // Rows are found by the text the adapter renders into R.id.tv_name, not by position, so
        // the menu can be reordered without changing the tests; passing a null convertView builds
        // a fresh row view for each check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
            if (name.getText().toString().equals(label)) {
                // The position and id are both i. The helper returns whatever dialog was shown
                // last, so it only means something when the click opens a dialog at once; a row
                // that starts an activity instead returns an older dialog, which the caller then
                // ignores.
                list.performItemClick(null, i, i);
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        // The test fails with the missing label whether the adapter is empty or just has no row
        // with that text.
        throw new AssertionError("no row " + label);
    }

    /** The i-th view of the dialog's own input layout. */
    @SuppressWarnings("unchecked")
    static <T> T input(AlertDialog dialog, int i) {
        // The index i counts the direct children of the dialog's content view in layout order; in
        // the work-mode dialog, for example, 0 is the Spinner and 2 is the EditText. If the caller
        // expects the wrong type, the cast fails with a ClassCastException at the call site.
        return (T) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(i);
    }

    /** Confirms the dialog (its buttons answer through the main looper). */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the handlers the click posted, so the toast and any replacement dialog exist
        // when ok returns. Nothing waits for network work here, so ok only suits input the screen
        // rejects locally.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog and waits for the device's answer to the command it sends. */
    static String confirm(AlertDialog dialog) throws Exception {
        // Clearing the toast stops one left over from an earlier step, such as a rejection, from
        // ending the wait below at once.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends at the first toast of any kind, so a failure message is returned as well
        // and is caught by the caller's assertion.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String setting(int deviceId, String key) throws Exception {
        // Reads deviceSettings, then the device id, then the key. optString gives an empty string
        // when only the key is missing, but getJSONObject throws when the device has no settings
        // object.
        return standin.Data.root().getJSONObject("deviceSettings").getJSONObject(String.valueOf(deviceId)).optString(key);
    }

    @Test
    public void workModeIsPrefilledCheckedAndSentUntilTheDeviceAnswers() throws Exception {
        TestUtil.signIn(105);
        MoreN screen = TestUtil.open(MoreN.class, 105);
        ListView list = screen.findViewById(R.id.lv);
        // Without this wait the dialog could open before the device's mode is loaded, and the
        // prefill checks below would not be meaningful.
        TestUtil.waitFor(() -> !screen.workModeSetting.isEmpty());

        AlertDialog mode = tap(list, screen.getString(R.string.work_model));
        assertEquals(1, ((Spinner) input(mode, 0)).getSelectedItemPosition());
        assertEquals("60", ((EditText) input(mode, 2)).getText().toString());
        ((EditText) input(mode, 2)).setText("5");
        ok(mode);
        // An interval of 5 is rejected before anything is sent.
        assertEquals("Please enter a valid value", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // After a rejection the screen shows a new dialog rather than reusing the old one, so the
        // retry must edit again, not mode.
        assertNotSame(mode, again);
        assertTrue(again.isShowing());
        ((EditText) input(again, 2)).setText("120");
        assertEquals("Command sent successfully", confirm(again));
        // The stored value is the spinner position and the interval joined by a comma: position 1
        // with 120 gives "1,120".
        assertEquals("1,120", setting(105, "N1MODE"));
        // The screen's own copy is updated asynchronously after the device answers, which can
        // happen after the success toast.
        TestUtil.waitFor(() -> screen.workModeSetting.equals("1,120"));
        assertEquals("1,120", screen.workModeSetting);

        // an on/off setting, flipped from what the device has
        AlertDialog sound = tap(list, screen.getString(R.string.sound_alarm_setting));
        assertEquals(1, ((Spinner) input(sound, 0)).getSelectedItemPosition());
        ((Spinner) input(sound, 0)).setSelection(0);
        confirm(sound);
        // Choosing spinner position 0 is stored as "00" under N1SKBJ.
        assertEquals("00", setting(105, "N1SKBJ"));
    }

    @Test
    public void model165UploadIntervalRangeAndWorkMode() throws Exception {
        TestUtil.signIn(2, "south", "south123", 106);
        MoreN screen = TestUtil.open(MoreN.class, 106);
        ListView list = screen.findViewById(R.id.lv);
        // The interval prefill of "60" checked below depends on this load having finished.
        TestUtil.waitFor(() -> !screen.uploadInterval.isEmpty());

        AlertDialog timer = tap(list, screen.getString(R.string.upload_interval));
        assertEquals("60", ((EditText) input(timer, 0)).getText().toString());
        ((EditText) input(timer, 0)).setText("3601");
        ok(timer);
        // 3601 is rejected while 3600 is accepted below, so the upper bound of 3600 is inclusive.
        assertEquals("Please enter a valid value", ShadowToast.getTextOfLatestToast());
        timer = tap(list, screen.getString(R.string.upload_interval));
        ((EditText) input(timer, 0)).setText("3600");
        assertEquals("Command sent successfully", confirm(timer));
        assertEquals("3600", setting(106, "timer"));

        AlertDialog power = tap(list, screen.getString(R.string.work_model));
        assertEquals(1, ((Spinner) input(power, 0)).getSelectedItemPosition());
        ((Spinner) input(power, 0)).setSelection(2);
        ((Spinner) input(power, 1)).setSelection(3);
        confirm(power);
        // Choosing position 2 in the first spinner and 3 in the second is stored as "120" under
        // MS.
        assertEquals("120", setting(106, "MS"));

        // This row starts DeviceInfo rather than opening a dialog, so tap's return value is
        // ignored.
        tap(list, screen.getString(R.string.single_devicInfo));
        assertEquals(DeviceInfo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plateLoginSetsTheAlarmPhoneAndCutsTheOil() throws Exception {
        TestUtil.signIn(3, "CA-1002", "123456", 102);
        MoreN screen = TestUtil.open(MoreN.class, 102);
        ListView list = screen.findViewById(R.id.lv);

        AlertDialog sos = tap(list, screen.getString(R.string.alarm_sun_set));
        ((EditText) input(sos, 0)).setText("5550123");
        try {
            // The SOS phone row answers "Updated" rather than the command toast, and the number is
            // written both to the local DeviceDao record and to the backend's device record.
            assertEquals("Updated", confirm(sos));
            assertEquals("5550123", new DeviceDao().getDevice(102).getPhoneSOS());
            assertEquals("5550123", standin.Data.device(102).getString("phoneSOS"));
        } finally {
            standin.Data.device(102).put("phoneSOS", ""); // as other tests know the device
        }

        AlertDialog oil = tap(list, screen.getString(R.string.oiloff));
        // The oil row sends without asking for any input.
        assertEquals("Command sent successfully", confirm(oil));
        String last = standin.Data.root().getJSONArray("commands").toString();
        // The whole command log is searched for the N1DY type, and the log text is used as the
        // failure message so a mismatch shows what was sent.
        assertTrue(last, last.contains("\"CommandType\":\"N1DY\""));
    }
}
