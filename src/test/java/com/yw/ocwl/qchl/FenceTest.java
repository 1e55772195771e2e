/*
 * Tests Fence for device 101 on a Baidu map. signIn clears any saved fence and signs in on Baidu,
 * and open goes through More's fence row, so the screen gets the intent More builds. circleRadius
 * turns the fence view's on-screen half-width into metres at the map's current zoom, which is how
 * the radius is checked against what the map draws. The first test checks the starting state, a
 * radius change, and a save that a reopened screen restores. The second makes the save fail with a
 * stale password and checks that nothing is stored.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yw.TestUtil;
import com.yw.utils.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The fence of device 101, opened from the account's device menu, on a Baidu map (Login's default). */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {

    /** Signed in as the account, with device 101's last position as MainUser stores it (GetLocation), and no fence. */
    static JSONObject signIn() throws Exception {
        // Removing FenceLat gives device 101 no fence, so the screen starts at the smallest radius
        // centred on the device.
        TestUtil.start();
        standin.Data.device(101).remove("FenceLat");
        return TestUtil.signInOnBaidu(2, "fleet", "fleet123");
    }

    /** The fence screen as More's fence row opens it. */
    static Fence open() {
        More more = TestUtil.open(More.class, 101);
        // MoreTest.open clicks the fence row and returns the intent More started, which builds the
        // Fence activity.
        Fence fence = Robolectric.buildActivity(Fence.class, MoreTest.open(more, R.id.rl_fence, Fence.class, 101)).setup().get();
        // Drains what setup queued, such as map and fence loading, before the caller inspects the
        // map.
        shadowOf(Looper.getMainLooper()).idle();
        return fence;
    }

    static BaiduMap map(Fence fence) {
        return ((MapView) fence.findViewById(R.id.map)).getMap();
    }

    /** Metres from the map centre to the circle's edge, as the map draws them. */
    private static double circleRadius(Fence fence) {
        View map = fence.findViewById(R.id.map);
        Projection projection = map(fence).getProjection();
        // Projects the map centre and a point half the fence view's width to its right, so the
        // distance between them is the drawn radius in metres.
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        return DistanceUtil.getDistance(projection.fromScreenLocation(new Point(x, y)),
                projection.fromScreenLocation(new Point(x + fence.findViewById(R.id.v_fence).getWidth() / 2, y)));
    }

    @Test
    public void aFenceRoundTheMapCentreIsSavedAndLoadedAgain() throws Exception {
        JSONObject last = signIn();
        Fence fence = open();
        BaiduMap map = map(fence);
        // the device at its last position, in the middle of a fence of the smallest radius
        LatLng device = null;
        // Looks for the marker titled 101; if none is found device stays null and the asserts
        // below fail with a NullPointerException.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && "101".equals(((Marker) overlay).getTitle())) {
                device = ((Marker) overlay).getPosition();
            }
        }
        assertEquals(last.getDouble("Latitude"), device.latitude, 1e-9);
        assertEquals(last.getDouble("Longitude"), device.longitude, 1e-9);
        assertEquals(device.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(device.longitude, map.getMapStatus().target.longitude, 1e-9);
        assertEquals("Radius: 150 m", TestUtil.text(fence, R.id.tv_radius));
        // 8 m of tolerance absorbs the rounding of screen pixels to map coordinates.
        assertEquals(150, circleRadius(fence), 8);

        ((SeekBar) fence.findViewById(R.id.sb_radius)).setProgress(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15.05f, map.getMapStatus().zoom, 1e-3);
        assertEquals(1000, circleRadius(fence), 50);

        // the map dragged elsewhere, the fence named and saved
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(22.56, 114.08), map.getMapStatus().zoom));
        ((EditText) fence.findViewById(R.id.et_fence_name)).setText("Depot");
        fence.findViewById(R.id.btn_right).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());

        Fence again = open();
        // The saved fence loads after the screen opens, so this waits for its name before checking
        // radius and centre.
        TestUtil.waitFor(() -> TestUtil.text(again, R.id.et_fence_name).equals("Depot"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Radius: 1000 m", TestUtil.text(again, R.id.tv_radius));
        assertEquals(22.56, map(again).getMapStatus().target.latitude, 1e-5);
        assertEquals(114.08, map(again).getMapStatus().target.longitude, 1e-5);
        assertEquals(1000, circleRadius(again), 50);
    }

    @Test
    public void aSaveTheServerRefusesSaysSo() throws Exception {
        signIn();
        Fence fence = open();
        // A LoginPwd that no longer matches makes the server refuse, giving "Change failed" and
        // still no FenceLat on device 101.
        Settings.getInstance().putString("LoginPwd", "changed elsewhere");
        fence.findViewById(R.id.btn_right).performClick();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Change failed", ShadowToast.getTextOfLatestToast());
        assertTrue(!standin.Data.device(101).has("FenceLat"));
    }
}
