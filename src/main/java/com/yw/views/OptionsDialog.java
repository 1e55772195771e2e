/*
 * Inflates dialog_options without a window title, sets the title from a string resource and
 * exposes three buttons as public fields. No listeners are attached here, so a button does nothing
 * and the dialog stays open until the caller gives it an action.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

/** A title over three buttons whose texts and actions the caller sets. */
public class OptionsDialog extends Dialog {

    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;

    public OptionsDialog(Context context, int titleResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_options);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(titleResId);
        firstButton = (Button) findViewById(R.id.btn_dialog_first);
        secondButton = (Button) findViewById(R.id.btn_dialog_second);
        thirdButton = (Button) findViewById(R.id.btn_dialog_third);
    }
}
