/*
 * Drives SearchDevice from MainUser's drawer, reusing MainUserTest's setup, teardown, sign-in, map
 * and tree helpers. The searches cover an empty query, an unmatched name, a partial number
 * matching two devices, and a name. The chosen device is then added to SelectDevices, made the
 * selected device and marked selected in DeviceDao. The main activity is paused while the search
 * is open and resumed after its result is handed back, the order Android gives two stacked
 * activities.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.TestUtil;
import com.yw.database.DeviceDao;
import com.yw.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Searching the account's devices from the main screen's drawer, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceTest {

    /**
     * Held as an instance because MainUserTest's setUp and tearDown are instance methods. They are
     * run around each test here.
     */
    private final MainUserTest mainUser = new MainUserTest();

    @Before
    public void setUp() throws Exception {
        mainUser.setUp();
    }

    @After
    public void tearDown() throws Exception {
        mainUser.tearDown();
    }

    private static void search(SearchDevice search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void aFoundDeviceIsWatchedSelectedAndShownOnTheMainScreen() throws Exception {
        // Only device 101 is watched at the start, and the found device is later appended to this
        // list.
        Settings.getInstance().putStringById("SelectDevices", 1, "101");
        ActivityController<MainUser> main = MainUserTest.open(MainUserTest.signIn());
        // the first positions are in before the search (a late answer would take the search's first load)
        TestUtil.waitFor(() -> MainUserTest.map(main.get()).getMapScreenMarkers().stream()
                .anyMatch(marker -> "101".equals(marker.getTitle())));
        main.get().findViewById(R.id.tv_search_device).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Main is paused now and resumed only after the result is delivered, as when a second
        // activity covers it.
        main.pause();
        SearchDevice search = Robolectric.buildActivity(SearchDevice.class, opened).setup().get();

        search(search, "");
        assertEquals(TestUtil.string(R.string.no_null), ShadowToast.getTextOfLatestToast());
        search(search, "Tractor");
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_result).getVisibility());
        // A partial number matches two devices and hides the no-result text shown for the previous
        // query.
        search(search, "3588990500001");
        ListView list = search.findViewById(R.id.lv);
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(2, list.getCount());
        // The lower-case query finds Van 2, and each row shows the name and number on two lines.
        search(search, "van");
        assertEquals("Van 2\n358899050000102", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // Picking a row finishes the search with RESULT_OK and ChangeID 1 in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(1, shadowOf(search).getResultIntent().getIntExtra("ChangeID", 0));
        // Choosing 102 appends it after 101, makes it the current device and marks it selected
        // locally.
        assertEquals("101,102", Settings.getInstance().getStringById("SelectDevices", 1));
        assertEquals(102, Settings.getInstance().getInt("SelectDeviceID"));
        assertEquals("1", new DeviceDao().getDevice(102).getIsSelected());

        // The result is delivered before resume, so the resumed main screen already sees the new
        // selection.
        shadowOf(main.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        main.resume();
        TestUtil.waitFor(() -> TestUtil.text(main.get(), R.id.tv_device_name).equals("Van 2"));
        assertEquals("Van 2", TestUtil.text(main.get(), R.id.tv_device_name));
        // The camera moves to the new device asynchronously, so the test waits until its latitude
        // is within 0.01 of 23.13.
        TestUtil.waitFor(() -> Math.abs(MainUserTest.map(main.get()).getCameraPosition().target.latitude - 23.13) < 0.01);
        assertEquals(23.13, MainUserTest.map(main.get()).getCameraPosition().target.latitude, 0.01);
        // After the change, d102 carries a star like d101 in the tree.
        TestUtil.waitFor(() -> MainUserTest.tree().equals("u1* u2 u3 d101* d102*"));
        assertEquals("u1* u2 u3 d101* d102*", MainUserTest.tree());
    }
}
