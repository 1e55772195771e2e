/*
 * Builds the app's EditDialog, DateTimeDialog and ConfirmDialog in a Robolectric activity and
 * clicks their buttons to check what each one hands to its listener and when it closes. The shared
 * one-element array result receives whatever a listener gets. It starts null in each test, so a
 * null after a click shows that the listener was not called.
 */
package com.yw.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yw.ocwl.qchl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog rules the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * An array, so the final field can be written from the anonymous listeners and the lambda.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void editDialogHandsBackTypedTextOnOkOnly() {
        // The dialog takes a title string resource and an input type, and the input type is
        // applied to editText.
        EditDialog dialog = new EditDialog(activity, R.string.devicename, InputType.TYPE_CLASS_PHONE);
        dialog.setContent("old");
        dialog.setOnETClickListener(new EditDialog.EditDialogListener() {
            @Override
            public void onConfirm(String value) {
                result[0] = value;
            }
        });
        dialog.show();
        assertEquals("old", dialog.editText.getText().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, dialog.editText.getInputType());
        dialog.editText.setText("12345");
        // Cancel closes the dialog without calling onConfirm, and the typed 12345 is still there
        // when the dialog is shown again.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertNull(result[0]);
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("12345", result[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateTimeDialogReadsAndHandsBackYearMonthDayTimeWithSlashes() {
        // The start time in yyyy/MM/dd HH:mm:ss form fills the pickers, so confirming without
        // changes hands back the same string.
        DateTimeDialog dialog = new DateTimeDialog(activity, "2024/02/29 13:45:07");
        dialog.setOnOKClickListener(new DateTimeDialog.OnOKClickListener() {
            @Override
            public void onOKClick(String time) {
                result[0] = time;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("2024/02/29 13:45:07", result[0]);

        // DatePicker months count from 0, so 11 below is December. The pickers have no seconds, so
        // the 07 from the start time is kept, giving 2023/12/31 08:05:07.
        dialog.show();
        ((DatePicker) dialog.findViewById(R.id.dp_dialog_date)).updateDate(2023, 11, 31);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.tp_dialog_time);
        timePicker.setCurrentHour(8);
        timePicker.setCurrentMinute(5);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("2023/12/31 08:05:07", result[0]);

        // An empty start time cannot be read, yet confirming, even without show(), still hands
        // back a full time in the slash pattern.
        DateTimeDialog unreadable = new DateTimeDialog(activity, "");
        unreadable.setOnOKClickListener(new DateTimeDialog.OnOKClickListener() {
            @Override
            public void onOKClick(String time) {
                result[0] = time;
            }
        });
        unreadable.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(result[0].matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void confirmDialogRunsTheCallersConfirmActionAndCancelCloses() {
        ConfirmDialog dialog = new ConfirmDialog(activity, R.string.sure_to_delete);
        // ConfirmDialog leaves the confirm action to the caller through confirmButton's own
        // listener, and its cancel button only closes it.
        dialog.confirmButton.setOnClickListener(v -> result[0] = "confirmed");
        dialog.show();
        assertEquals(activity.getString(R.string.sure_to_delete),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.cancelButton.performClick();
        assertNull(result[0]);
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.confirmButton.performClick();
        assertEquals("confirmed", result[0]);
    }
}
