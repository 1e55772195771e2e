/*
 * Runs geocoding queries against a web service, on a new thread for each call, and hands the
 * parsed results back on the main thread. Both public queries go through search. search fetches
 * and parses the JSON and passes the results array to a private Results callback, or null on any
 * failure. querySuggestions turns that array into formatted addresses, and queryLocation turns it
 * into coordinates converted to the current map's datum. No request is ever cancelled, so a
 * listener may still be called after its screen has closed.
 */
package com.yw.maputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yw.model.YWLatLng;
import com.yw.utils.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address search for SearchAddress: suggestions for typed text and the coordinates of an address,
 * from the same geocoding web service that YWMap uses for addresses. The service answers in
 * WGS-84; the coordinates are handed on in the datum of the map that "MapTypeInt" selects, as
 * YWMap draws them: GCJ-02 for AMap (1 and 4, whose Google tiles come from google.cn), BD-09 for
 * Baidu (2) and WGS-84 for Google (3). Work runs on a new thread; the listeners are called on the
 * main thread.
 */
public class AddressSearcher {

    /**
     * The encoded query text is appended directly to this string, so it has to end with the
     * address parameter.
     */
    private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=";
    /**
     * Bound to the main looper, so the callbacks can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public AddressSearcher(Context context) {
        this.context = context;
    }

    /**
     * Addresses that match the text, or null when the search failed. Empty text searches nothing.
     */
    public void querySuggestions(final String text, final SuggestionListener listener) {
        // Null or empty text returns at once, and the listener is never called.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        search(text, new Results() {
            @Override
            public void onResults(JSONArray results) throws JSONException {
                // Stays null when the search failed, so the listener can tell a failure apart from
                // no matches, which gives an empty list.
                List<String> list = null;
                if (results != null) {
                    list = new ArrayList<String>();
                    for (int i = 0; i < results.length(); i++) {
                        list.add(results.getJSONObject(i).getString("formatted_address"));
                    }
                }
                listener.onSuggestions(list);
            }
        });
    }

    /**
     * The coordinates of each place that matches the address (an empty list when none does). A
     * failed search calls nothing.
     */
    public void queryLocation(final String address, final LocationListener listener) {
        // Read once on the calling thread. If the map type changes while the request runs, this
        // result is unaffected.
        final int mapType = Settings.getInstance().getInt("MapTypeInt");
        search(address, new Results() {
            @Override
            public void onResults(JSONArray results) throws JSONException {
                if (results == null) {
                    return;
                }
                ArrayList<YWLatLng> list = new ArrayList<YWLatLng>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
                    // Each WGS-84 pair goes through toMapDatum. With MapTypeInt 3 it is passed on
                    // unchanged.
                    list.add(toMapDatum(mapType, location.getDouble("lat"), location.getDouble("lng")));
                }
                listener.onLocations(list);
            }
        });
    }

    private interface Results {
        /** results is null when the search failed. */
        void onResults(JSONArray results) throws JSONException;
    }

    private void search(final String text, final Results callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray results = null;
                try {
                    // The text is URL-encoded as UTF-8, so "a b" is sent as a+b.
                    HttpURLConnection connection = (HttpURLConnection) new URL(GEOCODE_URL + URLEncoder.encode(text, "UTF-8")).openConnection();
                    // Asks for results in the device's language, sent in Locale.toString form such
                    // as en_US.
                    connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject json = new JSONObject(readAll(connection.getInputStream()));
                        String status = json.getString("status");
                        // ZERO_RESULTS yields an empty array, not a failure. Any other status, a
                        // reply other than 200, or an exception leaves results null.
                        if (status.equals("OK") || status.equals("ZERO_RESULTS")) {
                            results = json.getJSONArray("results");
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it.
                final JSONArray found = results;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the callback throws a JSONException while parsing, it is only
                            // logged, and the listener is not called.
                            callback.onResults(found);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the end of the stream, when read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded only after all bytes are collected, so a multibyte character split
        // across two reads stays intact.
        return out.toString("UTF-8");
    }

    /**
     * WGS-84 to the datum of the map type.
     */
    private YWLatLng toMapDatum(int mapType, double lat, double lng) {
        // Types 1 and 4 convert through AMap's converter and type 2 through Baidu's. Any other
        // type, including 3, returns the point unchanged.
        if (mapType == 1 || mapType == 4) {
            com.amap.api.maps.model.LatLng point = new com.amap.api.maps.CoordinateConverter(context)
                    .from(com.amap.api.maps.CoordinateConverter.CoordType.GPS).coord(new com.amap.api.maps.model.LatLng(lat, lng)).convert();
            return new YWLatLng(point.latitude, point.longitude);
        } else if (mapType == 2) {
            com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.utils.CoordinateConverter()
                    .from(com.baidu.mapapi.utils.CoordinateConverter.CoordType.GPS).coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
            return new YWLatLng(point.latitude, point.longitude);
        }
        return new YWLatLng(lat, lng);
    }

    public interface SuggestionListener {
        void onSuggestions(List<String> list);
    }

    public interface LocationListener {
        void onLocations(ArrayList<YWLatLng> list);
    }
}
