/*
 * Covers the address search launched from the Fence screen. search opens SearchAddress from the
 * fence's search button and types a query. returned waits for the search to finish, forwards its
 * result to the fence, and gives back the YWLatLng list. A known query gives one suggestion, and
 * tapping it returns its position and centres the fence map there. An unknown query returns an
 * empty list and leaves the map centre where it was.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.yw.TestUtil;
import com.yw.model.YWLatLng;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An address looked up from the fence screen, which moves the map there. */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressTest {

    /** Opens SearchAddress from the fence screen and types text. */
    private static SearchAddress search(Fence fence, String text) {
        fence.findViewById(R.id.btn_search).performClick();
        // The fence starts the search for a result, so the intent is taken from the for-result
        // queue.
        Intent opened = shadowOf(fence).getNextStartedActivityForResult().intent;
        SearchAddress search = Robolectric.buildActivity(SearchAddress.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        return search;
    }

    /** Hands the search's result back to the fence screen, as Android does when it closes. */
    private static ArrayList<YWLatLng> returned(Fence fence, SearchAddress search) throws InterruptedException {
        // Waits for the search to finish itself, because that is when its result code and result
        // intent are set.
        TestUtil.waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // Hands the result to the fence, then idles the looper so the fence's handling, which
        // moves the map, has run before the list is returned.
        shadowOf(fence).receiveResult(search.getIntent(), Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result.getParcelableArrayListExtra("YWLatLngList");
    }

    @Test
    public void aSuggestedAddressMovesTheFenceThere() throws Exception {
        FenceTest.signIn();
        Fence fence = FenceTest.open();
        SearchAddress search = search(fence, "hong kong");
        ListView list = search.findViewById(R.id.lv);
        // Suggestions arrive asynchronously, and the list becomes visible once they are in.
        TestUtil.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getCount());
        assertEquals("Central, Hong Kong", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);

        ArrayList<YWLatLng> found = returned(fence, search);
        // Central (22.2819, 114.1582) in the Baidu map's datum, some hundred metres off
        assertEquals(22.2819, found.get(0).latitude, 0.01);
        assertEquals(114.1582, found.get(0).longitude, 0.02);
        // The map centre must match the returned point to within 1e-9, which shows the fence used
        // the point as returned.
        LatLng centre = FenceTest.map(fence).getMapStatus().target;
        assertEquals(found.get(0).latitude, centre.latitude, 1e-9);
        assertEquals(found.get(0).longitude, centre.longitude, 1e-9);

        // an address the service does not know leaves the map where it is
        search = search(fence, "Atlantis");
        // Pressing search with the typed query, instead of picking a suggestion, makes the search
        // finish. For an unknown address it returns an empty list.
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(returned(fence, search).isEmpty());
        assertEquals(found.get(0).latitude, FenceTest.map(fence).getMapStatus().target.latitude, 1e-9);
    }
}
