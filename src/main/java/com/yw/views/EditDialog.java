/*
 * Inflates dialog_edit without a window title and puts the resource title over an EditText of the
 * caller's input type. Cancel only closes, while OK closes and then reports the text. setContent
 * pre-fills the field, and setOnETClickListener registers the single receiver, which may stay
 * unset.
 */
package com.yw.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

/** A title, one line of input of the given InputType, Cancel and OK; OK hands the typed text to the listener. */
public class EditDialog extends Dialog {

    public interface EditDialogListener {
        void onConfirm(String value);
    }

    public EditText editText;
    private EditDialogListener editDialogListener;

    public EditDialog(Context context, int titleResId, int inputType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(titleResId);
        editText = (EditText) findViewById(R.id.et_dialog_input);
        editText.setInputType(inputType);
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
                // The text goes out untrimmed; an empty field reports an empty string rather than
                // being refused.
                String value = editText.getText().toString();
                if (editDialogListener != null) {
                    editDialogListener.onConfirm(value);
                }
            }
        });
    }

    public void setContent(String text) {
        editText.setText(text);
        // A selection at the length puts the cursor after the text, e.g. at 3 for Car, ready for
        // appending.
        editText.setSelection(editText.length());
    }

    public void setOnETClickListener(EditDialogListener listener) {
        editDialogListener = listener;
    }
}
