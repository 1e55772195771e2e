/*
 * Sends made-up touch gestures and footer clicks to an LJListView with two rows and counts the
 * RefreshListener callbacks, to pin down when pull-to-refresh and load-more fire. setUp makes the
 * list the activity's content and idles the main looper, so the list is laid out before any
 * gesture arrives.
 */
package com.yw.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.yw.ocwl.qchl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list's pull-to-refresh and load-more callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LJListViewTest {

    private LJListView list;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new LJListView(activity, null);
        list.setXListViewListener(new LJListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A gesture of down, move and up at x 10, moving the given number of pixels down from y 10,
     * with event times of 0, 10 and 20 ms.
     */
    private void pull(float distance) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void pullingDownPastTheThresholdRefreshesOnceUntilStopped() {
        // A 20 px pull stays below the refresh threshold and 200 px passes it. While a refresh is
        // running, further pulls fire nothing until stopRefresh(), and once pull-refresh is
        // disabled a pull never fires.
        pull(20);
        assertEquals(0, refreshes);
        pull(200);
        assertEquals(1, refreshes);
        pull(200);
        assertEquals(1, refreshes);
        list.stopRefresh();
        pull(200);
        assertEquals(2, refreshes);
        list.stopRefresh();
        list.setPullRefreshEnable(false);
        pull(200);
        assertEquals(2, refreshes);
    }

    @Test
    public void footerLoadsMoreOnlyWhenEnabledAndNotAlreadyLoading() {
        // With load-more not yet enabled, a footer click does nothing. Once it is enabled, the
        // second of two quick clicks is ignored because loading is still running, until
        // stopLoadMore() ends it.
        list.findViewById(R.id.tv_lj_footer).performClick();
        assertEquals(0, loads);
        list.setPullLoadEnable(true, "");
        list.findViewById(R.id.tv_lj_footer).performClick();
        list.findViewById(R.id.tv_lj_footer).performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        list.findViewById(R.id.tv_lj_footer).performClick();
        assertEquals(2, loads);
    }
}
