/*
 * Hosts YWMap in a FragmentActivity for each map type and checks markers, a single replaceable
 * polyline, camera bounds, taps, the phone's position and reverse geocoding. It reads the results
 * from the SDK object behind the R.id.map view. host() stores the map type, commits the fragment
 * and idles the main looper, so the view and its listeners exist before any call. markers() and
 * google() then read what the SDK holds, and text() rounds positions to four decimals so lists
 * compare as strings. setUp gives every test a fresh process, a running backend and both location
 * permissions.
 */
package com.yw.maputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.database.LocationDao;
import com.yw.model.DeviceLocation;
import com.yw.model.YWLatLng;
import com.yw.ocwl.qchl.MainDevice;
import com.yw.ocwl.qchl.R;
import com.yw.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class YWMapTest {

    /**
     * Two fixed places about 31 km apart, used as marker positions, polyline ends and bounds.
     */
    private static final YWLatLng FUTIAN = new YWLatLng(22.5431, 114.0579), CENTRAL = new YWLatLng(22.2819, 114.1582);
    private FragmentActivity activity;
    private YWMap map;
    /**
     * Last latitude and longitude handed to the location listener set in host(); null until a fix
     * arrives.
     */
    private double[] phone;

    @Before
    public void setUp() throws Exception {
        TestUtil.newProcess();
        standin.Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** As MainDevice: a new YWMap with its listeners, put into the activity's content frame. */
    private void host(int mapType) {
        // Written before the fragment exists, so the map built in this call sees this type.
        Settings.getInstance().putInt("MapTypeInt", mapType);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        map = new YWMap();
        map.setLocationListener((latitude, longitude) -> phone = new double[]{latitude, longitude});
        map.setReadyListener(() -> {
            map.setZoomControlsEnabled2(false);
            map.setRotationEnabled(true);
        });
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, map).commit();
        // Runs the commit and what it posts, so the map view and the listeners are in place when
        // host returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The positions of the markers and the number of lines that the map SDK holds. */
    private List<String> markers(int[] lines) {
        View view = activity.findViewById(R.id.map);
        List<String> positions = new ArrayList<String>();
        // Each SDK exposes lines differently: AMap counts only Polyline overlays, and Baidu counts
        // every overlay that is not a Marker. Both add to lines[0], so a reused array accumulates
        // across calls. The Google branch overwrites the count with the size of its polyline list.
        if (view instanceof com.amap.api.maps.MapView) {
            com.amap.api.maps.AMap aMap = ((com.amap.api.maps.MapView) view).getMap();
            for (com.amap.api.maps.model.Marker m : aMap.getMapScreenMarkers()) positions.add(text(m.getPosition().latitude, m.getPosition().longitude));
            for (Object overlay : aMap.getOverlays()) if (overlay instanceof com.amap.api.maps.model.Polyline) lines[0]++;
        } else if (view instanceof com.baidu.mapapi.map.MapView) {
            for (com.baidu.mapapi.map.Overlay overlay : ((com.baidu.mapapi.map.MapView) view).getMap().getOverlays()) {
                if (overlay instanceof com.baidu.mapapi.map.Marker) {
                    com.baidu.mapapi.model.LatLng p = ((com.baidu.mapapi.map.Marker) overlay).getPosition();
                    positions.add(text(p.latitude, p.longitude));
                } else {
                    lines[0]++;
                }
            }
        } else {
            // Any view that belongs to neither AMap nor Baidu is read as a Google MapView.
            for (com.google.android.gms.maps.model.Marker m : google().getMarkers()) positions.add(text(m.getPosition().latitude, m.getPosition().longitude));
            lines[0] = google().getPolylines().size();
        }
        return positions;
    }

    private com.google.android.gms.maps.GoogleMap google() {
        // The one-element array lets the callback hand back the map. Idling the main looper
        // delivers the getMapAsync callback before the value is read; otherwise null would come
        // back.
        final com.google.android.gms.maps.GoogleMap[] googleMap = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) activity.findViewById(R.id.map)).getMapAsync(ready -> googleMap[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return googleMap[0];
    }

    /** Moves the camera to this place and taps the middle of the map there. */
    private void tapAt(YWLatLng place) {
        map.animateCameraTo(place.latitude, place.longitude, true);
        shadowOf(Looper.getMainLooper()).idle();
        View mapView = activity.findViewById(R.id.map);
        // A DOWN then an UP at the centre of the view, where the camera was just moved, makes a
        // tap on whatever is drawn there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        }
    }

    private static String text(double latitude, double longitude) {
        // Locale.US keeps the decimal point a dot whatever the default locale. Four decimals turn
        // 22.54310 into 22.5431, so positions within half of 0.0001° compare equal.
        return String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
    }

    @Test
    public void keepsMarkersLinesAndCameraOnEveryMapType() {
        // Types 1 to 4 each get a freshly hosted map, and the assertion messages carry the type to
        // show which one failed.
        for (int type = 1; type <= 4; type++) {
            host(type);
            map.addMarker(FUTIAN.latitude, FUTIAN.longitude, R.drawable.car_sport, "7", false);
            map.setLocationMarker(FUTIAN.latitude, FUTIAN.longitude, R.drawable.map_gps_direction, "me", false);
            // The second call is expected to move the phone's marker rather than add one: only
            // CENTRAL appears, twice with the compass.
            map.setLocationMarker(CENTRAL.latitude, CENTRAL.longitude, R.drawable.map_gps_direction, "me", false);
            int[] lines = new int[1];
            // the device, the phone at its last place and the compass over it
            assertEquals("type " + type, Arrays.asList("22.5431,114.0579", "22.2819,114.1582", "22.2819,114.1582"), markers(lines));
            // Removes the marker titled "7", leaving the two phone markers.
            map.removeMarker(7);
            // Two updates in opposite directions must leave one line, which shows the second
            // replaces the first. lines was also filled by the earlier markers call, so a total of
            // one holds only because that call counted no line.
            map.updatePolyline(FUTIAN, CENTRAL);
            map.updatePolyline(CENTRAL, FUTIAN);
            assertEquals(Arrays.asList("22.2819,114.1582", "22.2819,114.1582"), markers(lines));
            assertEquals("one replaceable line, type " + type, 1, lines[0]);

            map.zoomToBounds(Arrays.asList(FUTIAN, CENTRAL));
            shadowOf(Looper.getMainLooper()).idle();
            View mapView = activity.findViewById(R.id.map);
            RelativeLayout layout = new RelativeLayout(activity);
            // A layout sized to the map view gives isPointVisible the visible area to check
            // against.
            layout.layout(0, 0, mapView.getWidth(), mapView.getHeight());
            // 22.4, 114.1 lies between FUTIAN and CENTRAL, inside the bounds just zoomed to.
            assertTrue(map.isPointVisible(22.4, 114.1, layout));
            assertFalse("Beijing is off screen, type " + type, map.isPointVisible(39.9042, 116.4074, layout));
            // one degree of a meridian
            assertEquals(111195, map.getDistance(new YWLatLng(0, 0), new YWLatLng(1, 0)), 2);
        }
    }

    @Test
    public void aTapOnAMarkerAsksTheHostAndOpensItsInfoWindow() {
        for (int type = 1; type <= 4; type++) {
            host(type);
            final TextView window = new TextView(activity);
            final String[] clicked = new String[1];
            // The adapter always returns the same TextView, so after a tap its parent shows where
            // the info window was attached.
            map.setInfoWindowAdapter(id -> window);
            // Records the title of a tapped marker. The assertion below still expects the info
            // window to open even though the listener returns true.
            map.setMarkerClickListener((title, shown) -> {
                clicked[0] = title;
                return true;
            });
            map.addMarker(FUTIAN.latitude, FUTIAN.longitude, R.drawable.car_sport, "7", false);
            // the phone's untitled marker and the compass over it ask nothing
            map.setLocationMarker(CENTRAL.latitude, CENTRAL.longitude, R.drawable.map_gps_direction, "", false);
            tapAt(CENTRAL);
            assertNull("type " + type, clicked[0]);
            tapAt(FUTIAN);
            assertEquals("type " + type, "7", clicked[0]);
            assertSame("type " + type, activity.findViewById(R.id.map), window.getParent());
            if (type == 3) {
                // the camera tilts; north stays up
                assertEquals(30, google().getCameraPosition().tilt, 0);
                assertEquals(0, google().getCameraPosition().bearing, 0);
            }
        }
    }

    @Test
    public void reportsThePhonePositionOnEveryMapType() {
        for (int type = 1; type <= 4; type++) {
            phone = null;
            host(type);
            // A GPS fix stamped with the current time is fed through the shadowed LocationManager.
            // Idling then lets its delivery run before phone is read.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(51.5);
            location.setLongitude(-0.12);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("type " + type, 51.5, phone[0], 0.01);
            assertEquals("type " + type, -0.12, phone[1], 0.01);
        }
    }

    @Test
    public void geocodesTheAddressOfAPosition() throws InterruptedException {
        host(3);
        final String[] address = new String[1];
        // 22.5520 is 0.0089° north of FUTIAN, about 0.0089 × 111195 ≈ 990 m, which the expected
        // text gives as 1.0 km N.
        map.geocodeAddress(22.5520, 114.0579, "en", result -> address[0] = result);
        // Polls for up to about five seconds while the result callback writes into the array.
        for (int i = 0; i < 100 && address[0] == null; i++) Thread.sleep(50);
        assertEquals("1.0 km N of Futian, Shenzhen, Guangdong, China", address[0]);
    }

    @Test
    public void googleMapIsReadyForMainDevicesFirstPosition() throws Exception {
        // Starts the app and signs in 101, so the activity below has a device whose stored
        // location can be compared.
        TestUtil.start();
        TestUtil.signIn(101);
        Settings.getInstance().putString("MapType", "Google");
        // Registers a package under the Google Maps app's name. With it and the Google map type
        // string, MapTypeInt is expected to resolve to 3.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        // the first GetLocation reply comes as soon as it can after the screen is up
        activity = Robolectric.buildActivity(MainDevice.class).setup().get();
        assertEquals(3, Settings.getInstance().getInt("MapTypeInt"));
        // Waits until any marker is on the map, then checks that one of them sits at the location
        // stored for device 101, compared after rounding to four decimals.
        TestUtil.waitFor(() -> !markers(new int[1]).isEmpty());
        DeviceLocation device = new LocationDao().getLocation(101);
        assertTrue(markers(new int[1]).contains(text(device.getLatitude(), device.getLongitude())));
    }
}
