/*
 * Fragment counterpart of BaseActivity. Destroyed screens leave App's list; subclasses add
 * themselves in onCreate, as Fence does.
 */
package com.yw.ocwl.qchl;

import android.support.v4.app.FragmentActivity;

import com.yw.utils.App;

/** Base of the map screens, which hold the map fragment: leaves the app's list of open screens when destroyed. */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onDestroy() {
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
