/*
 * Inflates dialog_wait without a window title and keeps its message TextView, so setMessageText
 * can replace the layout's text after construction; create is only a static shorthand for the
 * constructor.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

/** A spinning wheel and a message, shown while a request runs. */
public class WaitDialog extends Dialog {

    private TextView messageText;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        messageText = (TextView) findViewById(R.id.tv_dialog_message);
    }

    public static WaitDialog create(Context context) {
        return new WaitDialog(context);
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }
}
