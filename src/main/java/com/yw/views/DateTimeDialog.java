/*
 * Parses the given text into one Calendar, copies its date and time into a DatePicker and a
 * 24-hour TimePicker, and on OK writes the pickers back into that same Calendar and formats it for
 * the listener. Reusing the one Calendar is what carries fields the pickers lack from the start
 * value into the result. The listener may be set at any time before OK; with none set, OK only
 * closes.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.yw.ocwl.qchl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and a time, starting from a value in the form yyyy/MM/dd HH:mm:ss, and hands the choice back
 * in the same form. The pickers have no seconds, so the starting value's seconds are kept.
 */
public class DateTimeDialog extends Dialog {

    public interface OnOKClickListener {
        void onOKClick(String time);
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so the text parses and formats
     * the same on every phone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    private final Calendar calendar = Calendar.getInstance();
    private OnOKClickListener listener;

    public DateTimeDialog(Context context, String dateTime) {
        super(context);
        // Window features must be requested before setContentView; Android rejects them once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_datetime);
        try {
            calendar.setTime(format.parse(dateTime));
        } catch (ParseException e) {
            // an unreadable value starts from now
        }
        final DatePicker datePicker = (DatePicker) findViewById(R.id.dp_dialog_date);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.tp_dialog_time);
        // DatePicker takes a zero-based month, as Calendar.MONTH gives it, so no adjustment is
        // needed.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // This set leaves SECOND untouched: a start of 20:30:45 changed to 21:05 comes
                // back as 21:05:45.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                if (listener != null) {
                    listener.onOKClick(format.format(calendar.getTime()));
                }
            }
        });
    }

    public void setOnOKClickListener(OnOKClickListener listener) {
        this.listener = listener;
    }
}
