/*
 * Both overloads build a short Toast on App.getInstance() for a resource id or for plain text; the
 * caller still has to call show() on the result.
 */
package com.yw.views;

import android.widget.Toast;

import com.yw.utils.App;

/**
 * Short toasts for screens and the service alike: no Context is passed, the application's own is used.
 */
public class MessageToast {

    public static Toast makeText(int resId) {
        return Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(String text) {
        return Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT);
    }
}
