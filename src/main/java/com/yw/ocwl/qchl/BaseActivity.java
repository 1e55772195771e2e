/*
 * Each screen removes itself from App's list when destroyed, before the framework's own teardown.
 * finishWithAnimation sets the transition right after finish, as Android needs it to apply.
 */
package com.yw.ocwl.qchl;

import android.app.Activity;

import com.yw.utils.App;

/** Base of the plain screens: leaves the app's list of open screens when destroyed, and closes with a transition. */
public class BaseActivity extends Activity {

    @Override
    protected void onDestroy() {
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void finishWithAnimation(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }
}
