/*
 * Builds a titleless dialog from dialog_confirm, sets its message from a string resource and
 * exposes both buttons as public fields, each starting with one shared listener that only
 * dismisses.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

/**
 * A message with Confirm and Cancel. Callers put their action on confirmButton; both buttons close the
 * dialog until a caller gives them another listener.
 */
public class ConfirmDialog extends Dialog {

    public Button confirmButton;
    public Button cancelButton;

    public ConfirmDialog(Context context, int messageResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(messageResId);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        // A caller's setOnClickListener replaces this listener outright, so a custom confirm
        // action has to call dismiss itself if the dialog should close.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmButton.setOnClickListener(close);
        cancelButton.setOnClickListener(close);
    }
}
