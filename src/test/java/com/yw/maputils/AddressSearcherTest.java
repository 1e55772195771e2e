/*
 * Drives AddressSearcher against the backend started by standin.Backend.start(). It first sends a
 * suggestion query for a city name, then a location query for the first suggestion under three map
 * types. Both results arrive through callbacks that set fields, so each query clears its field and
 * await polls until the field is filled. The type 3 coordinates are checked exactly; the other two
 * are checked only by how far they sit from them.
 */
package com.yw.maputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yw.model.YWLatLng;
import com.yw.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressSearcherTest {

    private List<String> suggestions;
    private ArrayList<YWLatLng> locations;

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds, and idles the main looper each
     * time so posted callbacks can run. On timeout the field stays null and the caller's next
     * assertion fails.
     */
    private void await(boolean locating) throws InterruptedException {
        for (int i = 0; i < 100 && (locating ? locations : suggestions) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private YWLatLng locate(int mapType, String address) throws InterruptedException {
        Settings.getInstance().putInt("MapTypeInt", mapType);
        // Cleared so that await waits for this query's answer instead of returning at once on the
        // list from the previous map type.
        locations = null;
        new AddressSearcher(RuntimeEnvironment.getApplication()).queryLocation(address, list -> locations = list);
        await(true);
        assertEquals(1, locations.size());
        return locations.get(0);
    }

    @Test
    public void suggestsAddressesAndLocatesThemInTheDatumOfTheMap() throws InterruptedException {
        standin.Backend.start();
        new AddressSearcher(RuntimeEnvironment.getApplication()).querySuggestions("shenzhen", list -> suggestions = list);
        await(false);
        assertEquals(Arrays.asList("Futian, Shenzhen, Guangdong, China"), suggestions);

        YWLatLng google = locate(3, suggestions.get(0));
        assertEquals(22.5431, google.latitude, 1e-9);
        assertEquals(114.0579, google.longitude, 1e-9);
        // AMap (GCJ-02) and Baidu (BD-09) draw China some hundred metres off WGS-84
        YWLatLng amap = locate(1, suggestions.get(0)), baidu = locate(2, suggestions.get(0));
        // At latitude 22.54 a degree of longitude is about 111195 m × cos 22.54° ≈ 102.7 km, so
        // 0.003° to 0.01° is roughly 308 m to 1 km.
        assertTrue(Math.abs(amap.longitude - google.longitude) > 0.003 && Math.abs(amap.longitude - google.longitude) < 0.01);
        assertTrue(Math.abs(baidu.longitude - amap.longitude) > 0.005 && Math.abs(baidu.longitude - amap.longitude) < 0.01);
    }
}
