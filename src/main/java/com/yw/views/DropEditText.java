/*
 * Combines an EditText with a ListPopupWindow anchored under it, and uses a right-end arrow
 * drawable as the toggle. onTouchEvent catches a finger lifted over that end and shows or hides
 * the list, whose rows come from setAdapter.
 */
package com.yw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

/**
 * A text box with an arrow at its right end; tapping the arrow drops down the rows of the adapter (the saved
 * logins) under the box. The rows handle their own taps and close the list with dismissDropDown.
 */
public class DropEditText extends EditText {

    private final ListPopupWindow dropDown;

    public DropEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        dropDown = new ListPopupWindow(context);
        dropDown.setAnchorView(this);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
    }

    public void setAdapter(BaseAdapter adapter) {
        dropDown.setAdapter(adapter);
    }

    public void dismissDropDown() {
        dropDown.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable, so in a 300 px box with 40 px of it a lift
        // at x 260 or more toggles; that lift is consumed, and all other touches reach the text
        // field.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight()) {
            if (dropDown.isShowing()) {
                dropDown.dismiss();
            } else {
                dropDown.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
