/*
 * Presents one map fragment over three SDKs, chosen by the integer setting MapTypeInt: 1 is a
 * plain AMap view, 2 is Baidu, 3 is a Google map fragment, and 4 is an AMap view covered by a mask
 * polygon and URL tile overlays. onCreateView inflates the layout, and onActivityCreated binds the
 * map and its click, info-window and location callbacks. Each map method then re-reads MapTypeInt
 * and runs the matching SDK's calls. Markers and polylines are kept in per-SDK id maps and lists
 * so they can be removed later. Location fixes go to the App singleton and to a
 * LocationChangeListener, while an orientation sensor and the camera bearing turn the location and
 * compass markers.
 */
package com.yw.maputils;

import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.yw.model.YWLatLng;
import com.yw.ocwl.qchl.R;
import com.yw.utils.App;
import com.yw.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own AMap LocationSource and AMapLocationListener and as Google's my-location
 * listener, so location callbacks from those SDKs arrive on methods of this fragment. Baidu fixes
 * arrive through an anonymous listener instead.
 */
public class YWMap extends Fragment implements View.OnClickListener, AMapLocationListener, LocationSource, GoogleMap.OnMyLocationChangeListener {

    private MapView baiduMapView;
    private BaiduMap baiduMap;
    /**
     * Created and started in setupBaiduListeners and stopped only in onDestroy, so Baidu fixes
     * keep arriving while the fragment is paused.
     */
    private LocationClient baiduLocationClient;
    /**
     * The current location marker and its compass companion. Each setLocationMarker call removes
     * them and adds new ones.
     */
    private Marker baiduLocationMarker, baiduCompassMarker;
    /**
     * The single Baidu info window, rebuilt on every tap or showInfoWindow2 call, because Baidu
     * shows at most one window at a time through baiduMap.showInfoWindow.
     */
    private InfoWindow baiduInfoWindow;
    /**
     * Keyed by the integer form of the id string. baiduMarkers holds icon markers from addMarker,
     * and baiduViewMarkers holds view-based markers from addViewMarker.
     */
    private Map<Integer, Marker> baiduMarkers, baiduViewMarkers;
    /**
     * Assigned in the getMapAsync callback, so in mode 3 it stays null until the Google map is
     * ready.
     */
    private GoogleMap googleMap;
    private com.google.android.gms.maps.model.Marker googleLocationMarker, googleCompassMarker;
    private Map<Integer, com.google.android.gms.maps.model.Marker> googleMarkers, googleViewMarkers;
    /**
     * Set in onActivityCreated. It is the context for the location clients, the info-window text
     * views and the tile providers, so those paths need it to be non-null.
     */
    public FragmentActivity activity;
    private LocationChangeListener locationListener;
    private CameraChangeListener cameraListener;
    private ReadyListener readyListener;
    /**
     * markerClickListener and infoWindowAdapter are called by the marker and info-window handlers
     * without a null check, so both must be set before a titled marker is tapped.
     */
    private MarkerClickListener markerClickListener;
    private MapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private InfoWindowClickListener infoWindowClickListener;
    /**
     * A whole-world polygon with an opaque fill, created once in mode 4 and made visible under the
     * tile overlay so the AMap base map does not show through.
     */
    private Polygon maskPolygon;
    /**
     * Mode-4 tile layers at zIndex 50. setSatelliteMode switches which one is visible and creates
     * the satellite one the first time it is needed.
     */
    private TileOverlay standardTileOverlay, satelliteTileOverlay;
    private boolean mapReady = true;
    /**
     * Read only when the map becomes ready. If it is true at that moment, addCameraListener is
     * attached automatically.
     */
    private boolean cameraListenerEnabled = false;
    /**
     * The camera target cached by the camera listeners on each move. It stays 0 until a camera
     * listener has fired.
     */
    public double cameraLatitude, cameraLongitude;
    /**
     * Tile URL templates. The standard and satellite ones embed the device language and the
     * upper-cased country, such as en_US, and are handed to UrlTileProvider in initAmapWithOverlay
     * and setSatelliteMode.
     */
    String googleStandardUrl = "http://mt{$s}.google.cn/vt/lyrs=m&hl=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase() + "&gl=cn&scale=2&x=%d&y=%d&z=%d";
    String googleSatelliteUrl = "http://mt{$s}.google.cn/vt/lyrs=s,m&hl=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase() + "&gl=cn&scale=2&x=%d&y=%d&z=%d";
    String googleTerrainUrl = "http://mt0.google.cn/vt/lyrs=p&hl=zh-CN&gl=cn&scale=2&x={x}&y={y}&z={z}";
    String landscapeUrl = "https://b.tile.thunderforest.com/landscape/{z}/{x}/{y}.png";
    String osmUrl = "http://tile.openstreetmap.org/{z}/{x}/{y}.png";
    String amapStyle7Url = "http://wprd02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&style=7&x={x}&y={y}&z={z}";
    String amapStyle6Url = "http://wprd02.is.autonavi.com/appmaptile?lang=zh-CN&size=1&scl=1&style=6&x={x}&y={y}&z={z}";
    String amapStyle8Url = "http://wprd02.is.autonavi.com/appmaptile?lang=zh-CN&size=1&scl=1&style=8&x={x}&y={y}&z={z}";
    /**
     * Tracks whether the Baidu info window is open, because one InfoWindow is shared by all Baidu
     * markers. It is passed to MarkerClickListener as the current shown state.
     */
    private boolean baiduInfoWindowShown = false;
    /**
     * Non-null only between activate and deactivate. While it is null, onLocationChanged ignores
     * AMap fixes.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created in activate when absent, and stopped, destroyed and dropped in deactivate.
     */
    private AMapLocationClient amapLocationClient;
    private AMapLocationClientOption amapLocationClientOption;
    private AMap aMap;
    private com.amap.api.maps.MapView amapMapView;
    private com.amap.api.maps.model.Marker amapLocationMarker, amapCompassMarker;
    /**
     * AMap counterparts of the Baidu and Google id maps, shared by modes 1 and 4.
     */
    private Map<Integer, com.amap.api.maps.model.Marker> amapViewMarkers, amapMarkers;
    /**
     * The last raw heading from the orientation sensor. It is updated on every event, so the
     * one-degree threshold compares consecutive readings.
     */
    private Double lastSensorValue = 0.0;
    /**
     * The heading in whole degrees, truncated from the sensor value (123.9 becomes 123). It is
     * applied to the location marker here and in setLocationMarker.
     */
    private int compassRotation = 0;
    /**
     * Set by setRotationEnabled. It decides whether setLocationMarker adds a compass marker and
     * whether onResume and onPause re-register the sensor.
     */
    private boolean rotationEnabled;
    private SensorManager sensorManager;
    /**
     * Turns the current location marker to the device heading read from values[0] of the
     * orientation sensor, but only when the reading moved more than one degree since the previous
     * event.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            double value = event.values[0];
            // Example: readings of 10.0 then 10.8 leave the marker alone, while 10.8 then 12.0
            // exceed the threshold and set compassRotation to 12. Because lastSensorValue advances
            // on every event, a drift below one degree per event never turns the marker.
            if (Math.abs(value - lastSensorValue) > 1.0f) {
                compassRotation = (int) value;
                // Each mode turns its own marker type. The null checks cover the time before
                // setLocationMarker first runs and the time after the marker fields were never
                // filled.
                switch (Settings.getInstance().getInt("MapTypeInt")) {
                    case 1:
                        if (amapLocationMarker != null) {
                            amapLocationMarker.setRotateAngle(compassRotation);
                        }
                        break;
                    case 2:
                        if (baiduLocationMarker != null) {
                            baiduLocationMarker.setRotate(compassRotation);
                        }
                        break;
                    case 3:
                        if (googleLocationMarker != null) {
                            googleLocationMarker.setRotation(compassRotation);
                        }
                        break;
                    case 4:
                        if (amapLocationMarker != null) {
                            amapLocationMarker.setRotateAngle(compassRotation);
                        }
                        break;
                }
            }
            lastSensorValue = value;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Every AMap marker from addMarker and addViewMarker, titled or not, so that clearMap in mode
     * 4 can remove them one by one.
     */
    List<com.amap.api.maps.model.Marker> amapAllMarkers;
    /**
     * The single line owned by updatePolyline. Each call removes the previous line before adding a
     * new one.
     */
    Polyline amapPolyline;
    /**
     * All AMap lines from addPolyline and updatePolyline, including the ones updatePolyline has
     * already removed from the map.
     */
    List<Polyline> amapPolylines;
    com.google.android.gms.maps.model.Polyline googlePolyline;
    List<com.google.android.gms.maps.model.Polyline> googlePolylines;
    com.baidu.mapapi.map.Polyline baiduPolyline;
    List<com.baidu.mapapi.map.Polyline> baiduPolylines;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when MapTypeInt is outside 1 to 4, since no case inflates a layout then.
        View view = null;
        // A stored MapType of Google is turned into an integer mode here. The mode is 3 (native
        // Google map) when the Google Maps app is installed and the default locale string has no
        // zh, and 4 otherwise. For example, en_US with the app installed gets 3, while zh_CN
        // always gets 4.
        if (Settings.getInstance().getString("MapType").equals("Google")) {
            if (isGoogleMapsInstalled() && !Locale.getDefault().toString().contains("zh")) {
                Settings.getInstance().putInt("MapTypeInt", 3);
            } else {
                Settings.getInstance().putInt("MapTypeInt", 4);
            }
        }
        // Modes 1 and 4 share the AMap layout. The overlay that tells them apart is added in
        // onActivityCreated.
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                view = inflater.inflate(R.layout.amap, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.baidumap, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.googlemap, container, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.amap, container, false);
                break;
        }
        return view;
    }

    /**
     * Looks the package up through PackageManager. The NameNotFoundException thrown when the
     * package is absent becomes false.
     */
    private boolean isGoogleMapsInstalled() {
        try {
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is captured first because every init path uses it as a context.
        activity = getActivity();
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                // The AMap MapView must receive onCreate with the saved state before getMap is
                // called in the init method.
                amapMapView = (com.amap.api.maps.MapView) activity.findViewById(R.id.map);
                amapMapView.onCreate(savedInstanceState);
                initAmapBasic();
                // AMap and Baidu maps can be used right after init, so the ready listener fires
                // synchronously here. For Google it fires from the async callback instead.
                if (readyListener != null) readyListener.onMapReady();
                if (cameraListenerEnabled) {
                    addCameraListener();
                }
                break;
            case 2:
                initBaiduMap();
                if (readyListener != null) readyListener.onMapReady();
                if (cameraListenerEnabled) {
                    addCameraListener();
                }
                break;
            case 3:
                // Google setup continues in the getMapAsync callback, which also handles
                // readyListener and the camera listener.
                initGoogleMap();
                break;
            case 4:
                amapMapView = (com.amap.api.maps.MapView) activity.findViewById(R.id.map);
                amapMapView.onCreate(savedInstanceState);
                initAmapWithOverlay();
                if (readyListener != null) readyListener.onMapReady();
                if (cameraListenerEnabled) {
                    addCameraListener();
                }
                break;
        }
        // Runs for every mode, but changes anything only for the two AMap modes.
        applyMapLanguage();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void initAmapWithOverlay() {
        // The collections are recreated on every call. The map and its listeners are bound only
        // the first time, because of the aMap null check.
        amapViewMarkers = new HashMap<Integer, com.amap.api.maps.model.Marker>();
        amapMarkers = new HashMap<Integer, com.amap.api.maps.model.Marker>();
        amapPolylines = new ArrayList<>();
        amapAllMarkers = new ArrayList<>();
        if (aMap == null) {
            aMap = amapMapView.getMap();
            setupAmapListeners();
        }
        if (maskPolygon == null) {
            // The polygon spans latitude -90 to 90 and longitude -180 to 180 with an opaque fill
            // and no stroke. It is created hidden, once per fragment instance, and shown just
            // below.
            PolygonOptions polygonOptions = new PolygonOptions().visible(false).fillColor(0xFFFBF8F3).strokeWidth(0);
            // The false argument to LatLng turns off AMap's coordinate range check, so the exact
            // world corners are kept.
            polygonOptions.add(new LatLng(-90, -180, false)).add(new LatLng(-90, 180, false)).add(new LatLng(90, 180, false)).add(new LatLng(90, -180, false));
            maskPolygon = aMap.addPolygon(polygonOptions);
        }
        maskPolygon.setVisible(true);
        aMap.getUiSettings().setLogoBottomMargin(-50);
        // Traffic, buildings, indoor maps and map text are switched off so they do not appear
        // alongside the tile imagery.
        aMap.setTrafficEnabled(false);
        aMap.showBuildings(false);
        aMap.showIndoorMap(false);
        aMap.showMapText(false);
        aMap.setMapType(4);
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        // The standard tile overlay sits at zIndex 50, below polylines at 51 and the compass
        // marker at 80. setSatelliteMode later swaps it with a satellite overlay at the same
        // zIndex.
        tileOverlayOptions.zIndex(50).tileProvider(new UrlTileProvider(activity, "googlestandard", googleStandardUrl, 4));
        standardTileOverlay = aMap.addTileOverlay(tileOverlayOptions);
    }

    private void initAmapBasic() {
        // Same collection setup as the overlay mode, but with no mask or tiles, so the AMap base
        // map shows as it is.
        amapViewMarkers = new HashMap<Integer, com.amap.api.maps.model.Marker>();
        amapMarkers = new HashMap<Integer, com.amap.api.maps.model.Marker>();
        amapPolylines = new ArrayList<>();
        amapAllMarkers = new ArrayList<>();
        if (aMap == null) {
            aMap = amapMapView.getMap();
            setupAmapListeners();
        }
    }

    private void setupAmapListeners() {
        // Registering this fragment as the location source makes AMap call activate once the
        // location layer is enabled on the next line, which starts the AMapLocationClient.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Untitled markers and the marker titled with the my_location string are swallowed. Any
        // other marker asks markerClickListener, passing its title and whether its window is open,
        // and the window is shown or hidden according to the answer.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
                // Untitled markers, such as the compass, are consumed like the phone's.
                if (marker.getTitle() == null) {
                    return true;
                }
                //定位显示
                if (marker.getTitle().equals(getResources().getString(R.string.my_location))) {
                }
                //展示的普通marker和可移动的tempMarker
                else {
                    if (markerClickListener.onMarkerClick(marker.getTitle(), marker.isInfoWindowShown())) {
                        marker.showInfoWindow();
                    }
                    //按照前述所展示的样式设定点击后无法弹出infoWindow
                    else {
                        marker.hideInfoWindow();
                    }
                }
                // Returning true marks the click as handled, so the SDK does not run its own
                // default marker behaviour.
                return true;
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Map taps are forwarded as plain latitude and longitude, and only when a
                // MapClickListener is set.
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.amap.api.maps.model.Marker marker) {
                // The window view comes from infoWindowAdapter keyed by the marker title, which is
                // the id string set in addMarker or addTempMarker.
                return infoWindowAdapter.getInfoWindow(marker.getTitle());
            }

            @Override
            public View getInfoContents(com.amap.api.maps.model.Marker marker) {
                // Builds a plain text view of the title for the contents variant of the adapter
                // callback.
                TextView view = new TextView(activity);
                view.setText(marker.getTitle());
                return view;
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are passed on only while the map has activated this source, and only when the
        // error code is 0, which AMapLocation uses for success.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                // The App singleton receives the city name and the coordinates before the listener
                // gets latitude and longitude as arguments.
                App.getInstance().serverAddress = aMapLocation.getCity();
                App.getInstance().longitude = aMapLocation.getLatitude();
                App.getInstance().latitude = aMapLocation.getLongitude();
                if (locationListener != null) locationListener.onLocationChanged(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The callback is stored on every call, but a client is built only when none exists, so
        // repeated activate calls never start a second client.
        locationChangedListener = onLocationChangedListener;
        if (amapLocationClient == null) {
            amapLocationClient = new AMapLocationClient(activity);
            amapLocationClientOption = new AMapLocationClientOption();
            //设置定位监听
            amapLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            amapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            amapLocationClient.setLocationOption(amapLocationClientOption);

            // Fixes from this client arrive at onLocationChanged because its listener is this
            // fragment.
            amapLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The callback is cleared first so that a late fix is ignored. The client is then stopped,
        // destroyed and dropped, so the next activate creates a fresh one.
        locationChangedListener = null;
        if (amapLocationClient != null) {
            amapLocationClient.stopLocation();
            amapLocationClient.onDestroy();
        }
        amapLocationClient = null;
    }

    private void initBaiduMap() {
        // The id maps are reset on every call. Finding the MapView, binding the map and installing
        // the listeners happen only the first time, guarded by baiduMap.
        baiduMarkers = new HashMap<Integer, Marker>();
        baiduViewMarkers = new HashMap<Integer, Marker>();
        baiduPolylines = new ArrayList<>();
        if (baiduMap == null) {
            baiduMapView = (MapView) activity.findViewById(R.id.map);
            baiduMap = baiduMapView.getMap();
            setupBaiduListeners();
        }
    }

    private void setupBaiduListeners() {
        // Baidu location runs through its own LocationClient, which is registered, configured and
        // started here independently of the map's location layer.
        baiduMap.setMyLocationEnabled(true);
        baiduLocationClient = new LocationClient(activity);
        baiduLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each fix writes the city and coordinates into the App singleton and then
                // forwards latitude and longitude to locationListener. The fix is not checked for
                // errors first.
                App.getInstance().serverAddress = bdLocation.getCity();
                App.getInstance().longitude = bdLocation.getLatitude();
                App.getInstance().latitude = bdLocation.getLongitude();
                if (locationListener != null) locationListener.onLocationChanged(bdLocation.getLatitude(), bdLocation.getLongitude());
            }
        });
        // GPS is on, coordinates use bd09ll so they match the Baidu map, fixes repeat every 1000
        // ms, and address lookup is requested so getCity has a value.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        baiduLocationClient.setLocOption(option);
        baiduLocationClient.start();

        // Follows the same rules as the AMap handler, but the shown state comes from
        // baiduInfoWindowShown, because one InfoWindow is shared by all Baidu markers.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTitle() == null) {
                    return true;
                }
                if (marker.getTitle().equals(getResources().getString(R.string.my_location))) {
                    return true;
                } else {
                    if (markerClickListener.onMarkerClick(marker.getTitle(), baiduInfoWindowShown)) {
                        // The window view is rebuilt from infoWindowAdapter on each click and
                        // anchored at the marker position with a fixed vertical offset of -47.
                        View view = infoWindowAdapter.getInfoWindow(marker.getTitle());
                        baiduInfoWindow = new InfoWindow(view, marker.getPosition(), -47);
                        baiduMap.showInfoWindow(baiduInfoWindow);
                        // Keeping the flag in step with each show and hide lets the next click
                        // report the correct state to the listener.
                        baiduInfoWindowShown = true;
                    }
                    //按照前述所展示的样式设定点击后无法弹出infoWindow
                    else {
                        baiduMap.hideInfoWindow();
                        baiduInfoWindowShown = false;
                    }
                    return true;
                }
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.baidu.mapapi.model.LatLng latLng) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(latLng.latitude, latLng.longitude);
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    private void initGoogleMap() {
        // The id maps exist before the async request, so addMarker calls made after the ready
        // callback find them. The map itself arrives later.
        googleMarkers = new HashMap<Integer, com.google.android.gms.maps.model.Marker>();
        googleViewMarkers = new HashMap<Integer, com.google.android.gms.maps.model.Marker>();
        googlePolylines = new ArrayList<>();
        if (googleMap == null) {
            // The SupportMapFragment is looked up in the child fragment manager, so the googlemap
            // layout must nest it there under the id map.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The field is set before the listeners and readyListener run, so code called
                    // from onMapReady can use every map method.
                    YWMap.this.googleMap = googleMap;
                    setupGoogleListeners();
                    if (readyListener != null) readyListener.onMapReady();
                    if (cameraListenerEnabled) {
                        addCameraListener();
                    }
                }
            });
        }
    }

    private void setupGoogleListeners() {
        // Google's own location button stays hidden while its zoom controls and my-location layer
        // are on. Location changes are routed to onMyLocationChange.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(this);

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                // Marker titles must be numeric id strings, because Integer.valueOf throws
                // NumberFormatException on anything else, such as the my_location title.
                if (infoWindowClickListener != null) {
                    if (Integer.valueOf(marker.getTitle()) != null) {
                        infoWindowClickListener.onInfoWindowClick(Integer.valueOf(marker.getTitle()));
                    }
                }
            }
        });

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                // Custom window views come from infoWindowAdapter by title. Returning null from
                // getInfoContents lets Google fall back to its default window when getInfoWindow
                // also returns null.
                return infoWindowAdapter.getInfoWindow(marker.getTitle());
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }
        });

        // Follows the same click rules as the AMap handler. Returning true stops Google from
        // centring the camera and opening the window on its own.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                if (marker.getTitle() == null) {
                    return true;
                }
                if (marker.getTitle().equals(getResources().getString(R.string.my_location))) {
                    return true;
                } else {
                    if (markerClickListener.onMarkerClick(marker.getTitle(), marker.isInfoWindowShown())) {
                        marker.showInfoWindow();
                    }
                    //按照前述所展示的样式设定点击后无法弹出infoWindow
                    else {
                        marker.hideInfoWindow();
                    }
                    return true;
                }
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Only non-null fixes are used. The provider name is stored where the other SDKs store the
        // city, and latitude and longitude go to locationListener.
        if (location != null) {
            App.getInstance().serverAddress = location.getProvider();
            App.getInstance().longitude = location.getLatitude();
            App.getInstance().latitude = location.getLongitude();
            if (locationListener != null) locationListener.onLocationChanged(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Adds a centred icon marker from a drawable resource. A non-empty id becomes the title and,
     * through Integer.valueOf, the map key, so it must be numeric. An empty id leaves the marker
     * untitled, so its clicks are swallowed and it is not stored. Reusing an id replaces the map
     * entry, leaving the earlier marker on the map but out of reach of removeMarker. Only the AMap
     * modes honour showBounce.
     */
    public void addMarker(double latitude, double longitude, int markerRadioId, String id, boolean showBounce) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions amapOptions = new MarkerOptions();
                amapOptions.draggable(true);//可拖拽
                amapOptions.anchor(0.5f, 0.5f);
                amapOptions.icon(BitmapDescriptorFactory.fromResource(markerRadioId));
                com.amap.api.maps.model.Marker amarker = aMap.addMarker(amapOptions);
                amarker.setPosition(latLng);// 设置marker在地图上的位置
                // TextUtils.isEmpty treats both null and the empty string as no id.
                if (!TextUtils.isEmpty(id)) {
                    amarker.setTitle(id);
                    amapMarkers.put(Integer.valueOf(id), amarker);
                }
                if (showBounce) {
                    bounceMarker(amarker, latLng);//添加弹跳动画
                }
                // Every AMap marker also goes into amapAllMarkers, so clearMap in mode 4 can
                // remove it whether or not it has an id.
                amapAllMarkers.add(amarker);
                break;
            case 2:
                // Baidu markers are flat and centred at zIndex 6, below the Baidu location marker
                // at 7 and the compass at 9.
                com.baidu.mapapi.map.MarkerOptions baiduOptions = new com.baidu.mapapi.map.MarkerOptions().position(new com.baidu.mapapi.model.LatLng(latitude, longitude)).flat(true)
                .perspective(true).icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(markerRadioId)).anchor(0.5f, 0.5f).zIndex(6);
                Marker baiduMarker = (Marker) baiduMap.addOverlay(baiduOptions);
                if (!TextUtils.isEmpty(id)) {
                    baiduMarker.setTitle(id);
                    baiduMarkers.put(Integer.valueOf(id), baiduMarker);
                }
                break;
            case 3:
                com.google.android.gms.maps.model.MarkerOptions googleOptions = new com.google.android.gms.maps.model.MarkerOptions();
                googleOptions.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
                googleOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerRadioId));
                googleOptions.anchor(0.5f, 0.5f).flat(true);
                com.google.android.gms.maps.model.Marker googleMarker = googleMap.addMarker(googleOptions);
                if (!TextUtils.isEmpty(id)) {
                    googleMarker.setTitle(id);
                    googleMarkers.put(Integer.valueOf(id), googleMarker);
                }
                break;
            case 4:
                LatLng latLng8 = new LatLng(latitude, longitude);
                MarkerOptions amapOptions2 = new MarkerOptions();
                amapOptions2.draggable(true);//可拖拽
                amapOptions2.anchor(0.5f, 0.5f);
                amapOptions2.icon(BitmapDescriptorFactory.fromResource(markerRadioId));
                com.amap.api.maps.model.Marker amarker2 = aMap.addMarker(amapOptions2);
                amarker2.setPosition(latLng8);// 设置marker在地图上的位置
                if (!TextUtils.isEmpty(id)) {
                    amarker2.setTitle(id);
                    amapMarkers.put(Integer.valueOf(id), amarker2);
                }
                if (showBounce) {
                    bounceMarker(amarker2, latLng8);
                }
                amapAllMarkers.add(amarker2);
                break;
        }
    }

    /**
     * Adds a marker whose icon is rendered from a View. Here the id is required: Integer.valueOf
     * runs without an empty check, so a null or non-numeric id throws after the marker is already
     * on the map but before it is stored.
     */
    public void addViewMarker(double latitude, double longitude, View view, String id, boolean showBounce) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions amapOptions = new MarkerOptions();
                amapOptions.draggable(true);//设置Marker可拖动
                amapOptions.icon(BitmapDescriptorFactory.fromView(view));
                // The anchor x of 0.1 and the negative y put the coordinate near the left edge and
                // above the image, so the view hangs just below and to the right of the point.
                amapOptions.anchor(0.1f, -0.3f);
                com.amap.api.maps.model.Marker amarker = aMap.addMarker(amapOptions);
                amarker.setPosition(latLng);
                if (showBounce) {
                    bounceMarker(amarker, latLng);
                }
                // View markers are stored by id and also in amapAllMarkers, so both
                // removeViewMarker and the mode-4 clearMap can reach them.
                amapViewMarkers.put(Integer.valueOf(id), amarker);
                amapAllMarkers.add(amarker);
                break;
            case 2:
                com.baidu.mapapi.map.MarkerOptions baiduOptions = new com.baidu.mapapi.map.MarkerOptions().position(new com.baidu.mapapi.model.LatLng(latitude, longitude))
                .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view)).flat(true).anchor(0.0f, 0.0f).zIndex(6);
                Marker baiduViewMarker = (Marker) baiduMap.addOverlay(baiduOptions);
                baiduViewMarkers.put(Integer.valueOf(id), baiduViewMarker);
                break;
            case 3:
                com.google.android.gms.maps.model.MarkerOptions googleOptions = new com.google.android.gms.maps.model.MarkerOptions();
                googleOptions.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
                // Google needs a Bitmap, so the view is first rendered through viewToBitmap.
                googleOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(viewToBitmap(view))).anchor(0.1f, -0.3f).flat(true);
                com.google.android.gms.maps.model.Marker googleViewMarker = googleMap.addMarker(googleOptions);
                googleViewMarkers.put(Integer.valueOf(id), googleViewMarker);
                break;
            case 4:
                LatLng latLng7 = new LatLng(latitude, longitude);
                MarkerOptions amapOptions2 = new MarkerOptions();
                amapOptions2.draggable(true);//设置Marker可拖动
                amapOptions2.icon(BitmapDescriptorFactory.fromView(view));
                amapOptions2.anchor(0.1f, -0.3f);
                com.amap.api.maps.model.Marker amarker2 = aMap.addMarker(amapOptions2);
                amarker2.setPosition(latLng7);
                if (showBounce) {
                    bounceMarker(amarker2, latLng7);
                }
                amapViewMarkers.put(Integer.valueOf(id), amarker2);
                amapAllMarkers.add(amarker2);
                break;
        }
    }

    /**
     * Renders a detached View for use as a marker icon. It measures the view without constraints
     * to get its natural size, lays it out at the origin with that size, then builds and returns
     * the drawing-cache bitmap.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Removes a marker stored by addMarker under this id. The containsKey check makes an unknown
     * id do nothing, and the marker leaves the map before its entry is dropped.
     */
    public void removeMarker(int id) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                if (amapMarkers.containsKey(id)) {
                    amapMarkers.get(id).remove();
                    amapMarkers.remove(id);
                }
                break;
            case 2:
                if (baiduMarkers.containsKey(id)) {
                    baiduMarkers.get(id).remove();
                    baiduMarkers.remove(id);
                }
                break;
            case 3:
                if (googleMarkers.containsKey(id)) {
                    googleMarkers.get(id).remove();
                    googleMarkers.remove(id);
                }
                break;
            case 4:
                if (amapMarkers.containsKey(id)) {
                    amapMarkers.get(id).remove();
                    amapMarkers.remove(id);
                }
                break;
        }
    }

    /**
     * Unlike removeMarker, there is no containsKey check. The id must have been stored by
     * addViewMarker and not cleared since, otherwise get returns null and the remove call throws.
     */
    public void removeViewMarker(int id) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                amapViewMarkers.get(id).remove();
                amapViewMarkers.remove(id);
                break;
            case 2:
                baiduViewMarkers.get(id).remove();
                baiduViewMarkers.remove(id);
                break;
            case 3:
                googleViewMarkers.get(id).remove();
                googleViewMarkers.remove(id);
                break;
            case 4:
                amapViewMarkers.get(id).remove();
                amapViewMarkers.remove(id);
                break;
        }
    }

    /**
     * Replaces the location marker: the previous one is removed, and a new centred marker with the
     * given icon is added at the coordinate, titled with id when that is non-empty. With rotation
     * enabled, the marker is turned to the last heading, and a compass marker is rebuilt at the
     * same spot, rotated to the current camera bearing. Only the AMap modes bounce.
     */
    public void setLocationMarker(double latitude, double longitude, int markerRadioId, String id, boolean showBounce) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                if (amapLocationMarker != null) amapLocationMarker.remove();
                LatLng latLng = new LatLng(latitude, longitude);

                MarkerOptions amapOptions = new MarkerOptions();
                amapOptions.draggable(true);//设置Marker可拖动
                amapOptions.icon(BitmapDescriptorFactory.fromResource(markerRadioId));
                amapOptions.anchor(0.5f, 0.5f);
                amapLocationMarker = aMap.addMarker(amapOptions);
                amapLocationMarker.setPosition(latLng);// 设置marker在地图上的位置
                if (!TextUtils.isEmpty(id)) {
                    amapLocationMarker.setTitle(id);
                }
                if (showBounce) {
                    bounceMarker(amapLocationMarker, latLng);//添加弹跳动画
                }

                // The compass marker at zIndex 80 stays above the tile overlay at 50 and the
                // polylines at 51.
                if (rotationEnabled) {
                    amapLocationMarker.setRotateAngle(compassRotation);
                    if (amapCompassMarker != null) amapCompassMarker.remove();
                    MarkerOptions amapOptions2 = new MarkerOptions();
                    amapOptions2.position(new LatLng(latitude, longitude));
                    amapOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_compass)).anchor(0.5f, 0.5f);
                    amapOptions2.zIndex(80);
                    // Rotating by the camera bearing lines the compass up with the map, and the
                    // camera listener keeps updating it as the map turns.
                    amapOptions2.rotateAngle(aMap.getCameraPosition().bearing);
                    amapCompassMarker = aMap.addMarker(amapOptions2);
                }
                break;
            case 2:
                if (baiduLocationMarker != null) baiduLocationMarker.remove();

                com.baidu.mapapi.map.MarkerOptions baiduOptions = new com.baidu.mapapi.map.MarkerOptions().position(new com.baidu.mapapi.model.LatLng(latitude, longitude))
                .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(markerRadioId)).flat(true).anchor(0.5f, 0.5f).zIndex(7);
                baiduLocationMarker = (Marker) baiduMap.addOverlay(baiduOptions);
                if (!TextUtils.isEmpty(id)) {
                    baiduLocationMarker.setTitle(id);
                }
                if (rotationEnabled) {
                    baiduLocationMarker.setRotate(compassRotation);
                    if (baiduCompassMarker != null) baiduCompassMarker.remove();
                    com.baidu.mapapi.map.MarkerOptions baiduOptions2 = new com.baidu.mapapi.map.MarkerOptions().position(new com.baidu.mapapi.model.LatLng(latitude, longitude))
                    .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(R.drawable.map_compass)).zIndex(9).anchor(0.5f, 0.5f).draggable(true).flat(true)
                    .rotate(baiduMap.getMapStatus().rotate);
                    baiduCompassMarker = (Marker) baiduMap.addOverlay(baiduOptions2);
                }
                break;
            case 3:
                if (googleLocationMarker != null) googleLocationMarker.remove();
                com.google.android.gms.maps.model.MarkerOptions googleOptions = new com.google.android.gms.maps.model.MarkerOptions();
                googleOptions.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
                googleOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerRadioId));
                googleOptions.anchor(0.5f, 0.5f).flat(true);
                googleLocationMarker = googleMap.addMarker(googleOptions);
                if (!TextUtils.isEmpty(id)) {
                    googleLocationMarker.setTitle(id);
                }
                if (rotationEnabled) {
                    // Google rotations are negated here for both the heading and the camera
                    // bearing. For example, a heading of 45 gives the marker -45, and a bearing of
                    // 30 gives the compass -30.
                    googleLocationMarker.setRotation(-compassRotation);
                    if (googleCompassMarker != null) googleCompassMarker.remove();
                    com.google.android.gms.maps.model.MarkerOptions googleOptions2 = new com.google.android.gms.maps.model.MarkerOptions();
                    googleOptions2.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
                    googleOptions2.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_compass)).anchor(0.5f, 0.5f);
                    googleOptions2.rotation(-googleMap.getCameraPosition().bearing);
                    googleCompassMarker = googleMap.addMarker(googleOptions2);
                }
                break;
            case 4:
                if (amapLocationMarker != null) amapLocationMarker.remove();
                LatLng latLng6 = new LatLng(latitude, longitude);
                MarkerOptions amapOptions3 = new MarkerOptions();
                amapOptions3.draggable(true);//设置Marker可拖动
                amapOptions3.icon(BitmapDescriptorFactory.fromResource(markerRadioId));
                amapOptions3.anchor(0.5f, 0.5f);
                amapLocationMarker = aMap.addMarker(amapOptions3);
                amapLocationMarker.setPosition(latLng6);// 设置marker在地图上的位置
                if (!TextUtils.isEmpty(id)) {
                    amapLocationMarker.setTitle(id);
                }
                if (showBounce) {
                    bounceMarker(amapLocationMarker, latLng6);//添加弹跳动画
                }

                if (rotationEnabled) {
                    amapLocationMarker.setRotateAngle(compassRotation);
                    if (amapCompassMarker != null) amapCompassMarker.remove();
                    MarkerOptions amapOptions4 = new MarkerOptions();
                    amapOptions4.position(new LatLng(latitude, longitude));
                    amapOptions4.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_compass)).anchor(0.5f, 0.5f);
                    amapOptions4.zIndex(80);
                    amapOptions4.rotateAngle(aMap.getCameraPosition().bearing);
                    amapCompassMarker = aMap.addMarker(amapOptions4);
                }
                break;
        }
    }

    /**
     * Takes the location and compass markers off the map. The compass fields are nulled, so
     * setLocationMarker and the camera listeners stop touching them. The location fields keep
     * their references until the next setLocationMarker replaces them.
     */
    public void clearLocationMarker() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                if (amapLocationMarker != null) amapLocationMarker.remove();
                if (amapCompassMarker != null) {
                    amapCompassMarker.remove();
                    amapCompassMarker = null;
                }
                break;
            case 2:
                if (baiduLocationMarker != null) baiduLocationMarker.remove();
                if (baiduCompassMarker != null) {
                    baiduCompassMarker.remove();
                    baiduCompassMarker = null;
                }
                break;
            case 3:
                if (googleLocationMarker != null) googleLocationMarker.remove();
                if (googleCompassMarker != null) {
                    googleCompassMarker.remove();
                    googleCompassMarker = null;
                }
                break;
            case 4:
                if (amapLocationMarker != null) amapLocationMarker.remove();
                if (amapCompassMarker != null) {
                    amapCompassMarker.remove();
                    amapCompassMarker = null;
                }
                break;
        }
    }

    /**
     * Adds a marker that is never stored in an id map, so it cannot be removed by id. isScale
     * centres the icon on the point; otherwise the SDK's default anchor applies. In mode 1,
     * clearMap removes these markers through aMap.clear, but in mode 4 clearMap removes only
     * listed markers, so temp markers stay on the map.
     */
    public void addTempMarker(double latitude, double longitude, int markerRadioId, String id, boolean isScale) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions amapOptions = new MarkerOptions();
                amapOptions.draggable(true);
                amapOptions.icon(BitmapDescriptorFactory.fromResource(markerRadioId));
                if (isScale) {
                    amapOptions.anchor(0.5f, 0.5f);
                }
                if (!TextUtils.isEmpty(id)) {
                    // The title is set through the options, so it is what the click handler and
                    // the info-window adapter receive.
                    amapOptions.title(id);
                }
                amapOptions.position(latLng);
                aMap.addMarker(amapOptions);
                break;
            case 2:
                com.baidu.mapapi.map.MarkerOptions baiduOptions = new com.baidu.mapapi.map.MarkerOptions().position(new com.baidu.mapapi.model.LatLng(latitude, longitude))
                .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(markerRadioId)).flat(true).zIndex(6);
                if (isScale) {
                    baiduOptions.anchor(0.5f, 0.5f);
                }
                Marker baiduMarker = (Marker) baiduMap.addOverlay(baiduOptions);
                if (!TextUtils.isEmpty(id)) {
                    baiduMarker.setTitle(id);
                }
                break;
            case 3:
                com.google.android.gms.maps.model.MarkerOptions googleOptions = new com.google.android.gms.maps.model.MarkerOptions();
                googleOptions.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
                googleOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerRadioId));
                if (isScale) {
                    googleOptions.anchor(0.5f, 0.5f);
                }
                googleOptions.flat(true);
                com.google.android.gms.maps.model.Marker googleMarker = googleMap.addMarker(googleOptions);
                if (!TextUtils.isEmpty(id)) {
                    googleMarker.setTitle(id);
                }
                break;
            case 4:
                LatLng latLng2 = new LatLng(latitude, longitude);
                MarkerOptions amapOptions2 = new MarkerOptions();
                amapOptions2.draggable(true);
                amapOptions2.icon(BitmapDescriptorFactory.fromResource(markerRadioId));
                if (isScale) {
                    amapOptions2.anchor(0.5f, 0.5f);
                }
                if (!TextUtils.isEmpty(id)) {
                    amapOptions2.title(id);
                }
                amapOptions2.position(latLng2);
                aMap.addMarker(amapOptions2);
                break;
        }
    }

    /**
     * Moves the camera to the point. isScale true means zoom 17, and false keeps the current zoom.
     */
    public void animateCameraTo(double latitude, double longitude, boolean isScale) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                float zoom1 = 17f;
                LatLng latLng = new LatLng(latitude, longitude);
                if (!isScale) {
                    zoom1 = aMap.getCameraPosition().zoom;
                }
                // The CameraPosition arguments are the target, the zoom, a tilt of 30 and a
                // bearing of 0, so this also resets any map rotation over the 1000 ms animation.
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom1, 30, 0)), 1000L, null);
                break;
            case 2:
                float zoom2 = 17f;
                if (!isScale) {
                    zoom2 = baiduMap.getMapStatus().zoom;
                }
                // Baidu jumps without animation, and newLatLngZoom carries no tilt or bearing, so
                // the current tilt and rotation remain.
                baiduMap.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngZoom(new com.baidu.mapapi.model.LatLng(latitude, longitude), zoom2));
                break;
            case 3:
                float zoom3 = 17f;
                if (!isScale) {
                    zoom3 = googleMap.getCameraPosition().zoom;
                }
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(new com.google.android.gms.maps.model.LatLng(latitude,
                longitude), zoom3, 30, 0)), 1000, null);
                break;
            case 4:
                float zoom4 = 17f;
                LatLng latLng2 = new LatLng(latitude, longitude);
                if (!isScale) {
                    zoom4 = aMap.getCameraPosition().zoom;
                }
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng2, zoom4, 30, 0)), 1000L, null);
                break;
        }
    }

    /**
     * Only the AMap modes have a language switch. A configuration locale whose language is zh
     * gives zh_cn, and any other gives en. Baidu and Google do nothing here.
     */
    public void applyMapLanguage() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.setMapLanguage(getResources().getConfiguration().locale.getLanguage().equals("zh") ? "zh_cn" : "en");
                break;
            case 4:
                aMap.setMapLanguage(getResources().getConfiguration().locale.getLanguage().equals("zh") ? "zh_cn" : "en");
                break;
        }
    }

    /**
     * Sets the zoom level without animation. Baidu's setMapStatus is also immediate.
     */
    public void zoomTo(float zoom) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                break;
            case 2:
                baiduMap.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.zoomTo(zoom));
                break;
            case 3:
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoom));
                break;
            case 4:
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                break;
        }
    }

    /**
     * Returns the live zoom of the active map, or 0 when MapTypeInt matches no mode.
     */
    public float getZoom() {
        float zoom = 0f;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                zoom = aMap.getCameraPosition().zoom;
                break;
            case 2:
                zoom = baiduMap.getMapStatus().zoom;
                break;
            case 3:
                zoom = googleMap.getCameraPosition().zoom;
                break;
            case 4:
                zoom = aMap.getCameraPosition().zoom;
                break;
        }
        return zoom;
    }

    /**
     * Maps a distance in metres to a zoom level from fixed bands. AMap and Baidu share one table,
     * and Google uses lower values. For example, 1200 falls in the band above 1000 up to 2000,
     * giving 14.31 on AMap or Baidu and 13.31 on Google; 100 gives 17.77 or 16.93. Zero and
     * negative distances land in the lowest band, and an unknown mode gives 18.
     */
    public float getZoomForDistance(int distance) {
        float zoom = 0f;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                // Each band's upper bound is inclusive and its lower bound exclusive, so exactly
                // 4000 picks 13.07 rather than 12.67.
                if (distance <= 5000 && distance > 4000) {
                    zoom = 12.67f;
                } else if (distance <= 4000 && distance > 3000) {
                    zoom = 13.07f;
                } else if (distance <= 3000 && distance > 2000) {
                    zoom = 13.64f;
                } else if (distance <= 2000 && distance > 1000) {
                    zoom = 14.31f;
                } else if (distance <= 1000 && distance > 750) {
                    zoom = 15.05f;
                } else if (distance <= 750 && distance > 500) {
                    zoom = 15.63f;
                } else if (distance <= 500 && distance > 350) {
                    zoom = 16.47f;
                } else if (distance <= 350 && distance > 250) {
                    zoom = 16.7f;
                } else if (distance <= 250 && distance > 150) {
                    zoom = 17.4f;
                } else if (distance <= 150) {
                    zoom = 17.77f;
                } else {
                    zoom = 18f;
                }
                break;
            case 2:
                if (distance <= 5000 && distance > 4000) {
                    zoom = 12.67f;
                } else if (distance <= 4000 && distance > 3000) {
                    zoom = 13.07f;
                } else if (distance <= 3000 && distance > 2000) {
                    zoom = 13.64f;
                } else if (distance <= 2000 && distance > 1000) {
                    zoom = 14.31f;
                } else if (distance <= 1000 && distance > 750) {
                    zoom = 15.05f;
                } else if (distance <= 750 && distance > 500) {
                    zoom = 15.63f;
                } else if (distance <= 500 && distance > 350) {
                    zoom = 16.47f;
                } else if (distance <= 350 && distance > 250) {
                    zoom = 16.7f;
                } else if (distance <= 250 && distance > 150) {
                    zoom = 17.4f;
                } else if (distance <= 150) {
                    zoom = 17.77f;
                } else {
                    zoom = 18f;
                }
                break;
            case 3:
                if (distance <= 5000 && distance > 4000) {
                    // Google uses the same breakpoints with smaller zoom numbers, such as 12.16
                    // for 4000 to 5000.
                    zoom = 12.16f;
                } else if (distance <= 4000 && distance > 3000) {
                    zoom = 12.31f;
                } else if (distance <= 3000 && distance > 2000) {
                    zoom = 12.78f;
                } else if (distance <= 2000 && distance > 1000) {
                    zoom = 13.31f;
                } else if (distance <= 1000 && distance > 750) {
                    zoom = 14.43f;
                } else if (distance <= 750 && distance > 500) {
                    zoom = 14.69f;
                } else if (distance <= 500 && distance > 350) {
                    zoom = 15.29f;
                } else if (distance <= 350 && distance > 250) {
                    zoom = 15.82f;
                } else if (distance <= 250 && distance > 150) {
                    zoom = 16.25f;
                } else if (distance <= 150) {
                    zoom = 16.93f;
                } else {
                    zoom = 18f;
                }
                break;
            case 4:
                if (distance <= 5000 && distance > 4000) {
                    zoom = 12.67f;
                } else if (distance <= 4000 && distance > 3000) {
                    zoom = 13.07f;
                } else if (distance <= 3000 && distance > 2000) {
                    zoom = 13.64f;
                } else if (distance <= 2000 && distance > 1000) {
                    zoom = 14.31f;
                } else if (distance <= 1000 && distance > 750) {
                    zoom = 15.05f;
                } else if (distance <= 750 && distance > 500) {
                    zoom = 15.63f;
                } else if (distance <= 500 && distance > 350) {
                    zoom = 16.47f;
                } else if (distance <= 350 && distance > 250) {
                    zoom = 16.7f;
                } else if (distance <= 250 && distance > 150) {
                    zoom = 17.4f;
                } else if (distance <= 150) {
                    zoom = 17.77f;
                } else {
                    zoom = 18f;
                }
                break;
            default:
                zoom = 18f;
                break;
        }
        return zoom;
    }

    /**
     * Fits the camera around all the points by feeding each one into the SDK's bounds builder.
     * AMap and Google keep a 10 px padding and animate with their default duration, while Baidu
     * animates over 1000 ms with no padding. Google's builder throws IllegalStateException when
     * build is called without any point.
     */
    public void zoomToBounds(List<YWLatLng> list) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                LatLngBounds.Builder calculateBoundsBuilder = new LatLngBounds.Builder();
                for (YWLatLng bean : list) {
                    calculateBoundsBuilder.include(new LatLng(bean.latitude, bean.longitude));
                }
                LatLngBounds bounds = calculateBoundsBuilder.build();
                aMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(bounds, 10));
                break;
            case 2:
                com.baidu.mapapi.model.LatLngBounds.Builder builder = new com.baidu.mapapi.model.LatLngBounds.Builder();
                for (YWLatLng bean : list) {
                    builder.include(new com.baidu.mapapi.model.LatLng(bean.latitude, bean.longitude));
                }
                com.baidu.mapapi.model.LatLngBounds bounds2 = builder.build();
                baiduMap.animateMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngBounds(bounds2), 1000);
                break;
            case 3:
                com.google.android.gms.maps.model.LatLngBounds.Builder builder2 = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                for (YWLatLng bean : list) {
                    builder2.include(new com.google.android.gms.maps.model.LatLng(bean.latitude, bean.longitude));
                }
                com.google.android.gms.maps.model.LatLngBounds bounds3 = builder2.build();
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds3, 10));
                break;
            case 4:
                LatLngBounds.Builder calculateBoundsBuilder2 = new LatLngBounds.Builder();
                for (YWLatLng bean : list) {
                    calculateBoundsBuilder2.include(new LatLng(bean.latitude, bean.longitude));
                }
                LatLngBounds bounds4 = calculateBoundsBuilder2.build();
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds4, 10));
                break;
        }
    }

    public void clearMap() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                //清空地图上所有已经标注的marker
                aMap.clear();
                // aMap.clear has already removed every overlay, so the id maps and lists are
                // emptied too. amapPolyline is dropped so updatePolyline does not remove a line
                // that is already gone.
                amapAllMarkers.clear();
                amapMarkers.clear();
                amapViewMarkers.clear();
                amapPolylines.clear();
                amapPolyline = null;
                break;
            case 2:
                // Baidu's clear likewise removes every overlay, including the location and compass
                // markers, whose fields keep their references.
                baiduMap.clear();
                //清空地图上所有已经标注的marker
                if (baiduMarkers != null) {
                    baiduMarkers.clear();
                }
                if (baiduViewMarkers != null) {
                    baiduViewMarkers.clear();
                }
                if (baiduPolylines != null) {
                    baiduPolylines.clear();
                }
                // Dropping the current Baidu line keeps a later updatePolyline from removing an
                // overlay that clear already deleted.
                baiduPolyline = null;
                break;
            case 3:
                googleMap.clear();
                if (googleMarkers != null) {
                    googleMarkers.clear();
                }
                if (googleViewMarkers != null) {
                    googleViewMarkers.clear();
                }
                if (googlePolylines != null) {
                    googlePolylines.clear();
                }
                googlePolyline = null;
                break;
            case 4:
                // Mode 4 does not use aMap.clear, which would also delete the mask polygon that
                // initAmapWithOverlay creates only while maskPolygon is null. Tracked markers and
                // polylines are removed one by one instead.
                for (com.amap.api.maps.model.Marker marker : amapAllMarkers) {
                    marker.remove();
                }
                if (amapAllMarkers != null) {
                    amapAllMarkers.clear();
                }
                if (amapMarkers != null) {
                    amapMarkers.clear();
                }
                if (amapViewMarkers != null) {
                    amapViewMarkers.clear();
                }
                // Polylines that updatePolyline already removed are still in this list and get
                // remove called once more.
                for (Polyline polyline : amapPolylines) {
                    polyline.remove();
                }
                if (amapPolylines != null) {
                    amapPolylines.clear();
                }
                amapPolyline = null;
                break;
        }
    }

    /**
     * Opens the info window of the marker stored under id. A NullPointerException, for example
     * from an id with no stored marker, is caught and logged, so the call then does nothing
     * visible.
     */
    public void showInfoWindow2(int id) {
        try {
            switch (Settings.getInstance().getInt("MapTypeInt")) {
                case 1:
                    amapMarkers.get(id).showInfoWindow();
                    break;
                case 2:
                    // Baidu has no per-marker window, so the shared InfoWindow is rebuilt from the
                    // adapter, with the id as a string, and placed at the marker with the same
                    // offset used on a tap.
                    View infoWindow = infoWindowAdapter.getInfoWindow(String.valueOf(id));
                    baiduInfoWindow = new InfoWindow(infoWindow, baiduMarkers.get(id).getPosition(), -47);
                    baiduMap.showInfoWindow(baiduInfoWindow);
                    baiduInfoWindowShown = true;
                    break;
                case 3:
                    googleMarkers.get(id).showInfoWindow();
                    break;
                case 4:
                    amapMarkers.get(id).showInfoWindow();
                    break;

            }
        } catch (
        NullPointerException e
        )

        {
            e.
            printStackTrace();
        }

    }

    /**
     * Closes the window for id. There is no catch here, so an unknown id throws for AMap and
     * Google. Baidu hides its single window and does not use id.
     */
    public void hideInfoWindow2(int id) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                amapMarkers.get(id).hideInfoWindow();
                break;
            case 2:
                baiduMap.hideInfoWindow();
                baiduInfoWindowShown = false;
                break;
            case 3:
                googleMarkers.get(id).hideInfoWindow();
                break;
            case 4:
                amapMarkers.get(id).hideInfoWindow();
                break;

        }
    }

    public void addPolyline(double latitude1, double longitude1, double latitude2, double longitude2) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                LatLng startPoint = new LatLng(latitude1, longitude1);
                LatLng endPoint = new LatLng(latitude2, longitude2);
                Polyline polyline = aMap.addPolyline(new PolylineOptions()
                .width(10).add(startPoint, endPoint).color(Color.GREEN).zIndex(51));
                polyline.setGeodesic(true);
                amapPolylines.add(polyline);
                break;
            case 2:
                com.baidu.mapapi.model.LatLng startPoint2 = new com.baidu.mapapi.model.LatLng(latitude1, longitude1);
                com.baidu.mapapi.model.LatLng endPoint2 = new com.baidu.mapapi.model.LatLng(latitude2, longitude2);
                List<com.baidu.mapapi.model.LatLng> points2 = new ArrayList<com.baidu.mapapi.model.LatLng>();
                points2.add(startPoint2);
                points2.add(endPoint2);
                com.baidu.mapapi.map.PolylineOptions mOverlayOptions = new com.baidu.mapapi.map.PolylineOptions()
                .width(10)
                .color(Color.GREEN)
                .points(points2);
                com.baidu.mapapi.map.Polyline mPolyline = (com.baidu.mapapi.map.Polyline) baiduMap.addOverlay(mOverlayOptions);
                baiduPolylines.add(mPolyline);
                break;
            case 3:
                com.google.android.gms.maps.model.LatLng startPoint3 = new com.google.android.gms.maps.model.LatLng(latitude1, longitude1);
                com.google.android.gms.maps.model.LatLng endPoint3 = new com.google.android.gms.maps.model.LatLng(latitude2, longitude2);
                com.google.android.gms.maps.model.Polyline polyline3 = googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                .width(10).add(startPoint3, endPoint3).color(Color.GREEN));
                polyline3.setGeodesic(true);
                googlePolylines.add(polyline3);
                break;
            case 4:
                LatLng startPoint4 = new LatLng(latitude1, longitude1);
                LatLng endPoint4 = new LatLng(latitude2, longitude2);
                Polyline polyline4 = aMap.addPolyline(new PolylineOptions()
                .width(10)
                .add(startPoint4, endPoint4)
                .color(Color.GREEN)
                .zIndex(51));
                polyline4.setGeodesic(true);
                amapPolylines.add(polyline4);
                break;
        }
    }

    /**
     * Keeps one replaceable line per SDK. The previous line is removed, and a new green line (12
     * px, or 10 on Baidu) is added between the two points, stored as the current line and appended
     * to the tracking list.
     */
    public void updatePolyline(YWLatLng startPoint, YWLatLng endPoint) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                if (amapPolyline != null) {
                    amapPolyline.remove();
                }
                LatLng startLatLng = new LatLng(startPoint.latitude, startPoint.longitude);
                LatLng endLatLng = new LatLng(endPoint.latitude, endPoint.longitude);
                amapPolyline = aMap.addPolyline(new PolylineOptions().add(startLatLng, endLatLng).width(12).color(Color.GREEN));
                amapPolylines.add(amapPolyline);
                break;
            case 2:
                if (baiduPolyline != null) {
                    baiduPolyline.remove();
                }
                com.baidu.mapapi.model.LatLng startLatLng2 = new com.baidu.mapapi.model.LatLng(startPoint.latitude, startPoint.longitude);
                com.baidu.mapapi.model.LatLng endLatLng2 = new com.baidu.mapapi.model.LatLng(endPoint.latitude, endPoint.longitude);
                List<com.baidu.mapapi.model.LatLng> points2 = new ArrayList<com.baidu.mapapi.model.LatLng>();
                points2.add(startLatLng2);
                points2.add(endLatLng2);
                com.baidu.mapapi.map.PolylineOptions mOverlayOptions = new com.baidu.mapapi.map.PolylineOptions()
                .width(10)
                .color(Color.GREEN)
                .points(points2);
                baiduPolyline = (com.baidu.mapapi.map.Polyline) baiduMap.addOverlay(mOverlayOptions);
                baiduPolylines.add(baiduPolyline);
                break;
            case 3:
                if (googlePolyline != null) {
                    googlePolyline.remove();
                }
                com.google.android.gms.maps.model.LatLng startLatLng3 = new com.google.android.gms.maps.model.LatLng(startPoint.latitude,
                startPoint.longitude);
                com.google.android.gms.maps.model.LatLng endLatLng3 = new com.google.android.gms.maps.model.LatLng(endPoint.latitude, endPoint.longitude);
                googlePolyline = googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().add(startLatLng3, endLatLng3)
                .width(12).color(Color.GREEN));
                googlePolylines.add(googlePolyline);
                break;
            case 4:
                if (amapPolyline != null) {
                    amapPolyline.remove();
                }
                LatLng startLatLng4 = new LatLng(startPoint.latitude, startPoint.longitude);
                LatLng endLatLng4 = new LatLng(endPoint.latitude, endPoint.longitude);
                // Mode 4 adds zIndex 51 so the line shows above the tile overlay. Mode 1 has no
                // overlay and leaves it out.
                amapPolyline = aMap.addPolyline(new PolylineOptions().add(startLatLng4, endLatLng4).width(12).color(Color.GREEN).zIndex(51));
                amapPolylines.add(amapPolyline);
                break;
        }
    }

    /**
     * Removes only the current line from updatePolyline. The field keeps the removed object, so a
     * later updatePolyline or clearMap calls remove on it again. Lines from addPolyline are not
     * touched.
     */
    public void removePolyline() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                if (amapPolyline != null) {
                    amapPolyline.remove();
                }
                break;
            case 2:
                if (baiduPolyline != null) {
                    baiduPolyline.remove();
                }
                break;
            case 3:
                if (googlePolyline != null) {
                    googlePolyline.remove();
                }
                break;
            case 4:
                if (amapPolyline != null) {
                    amapPolyline.remove();
                }
                break;
        }
    }

    /**
     * Returns the distance in metres between two points. Baidu uses its DistanceUtil, while both
     * AMap modes and the Google mode use AMapUtils.calculateLineDistance on the raw coordinates.
     * An unknown mode returns 0.
     */
    public double getDistance(YWLatLng latLng1, YWLatLng latLng2) {
        double distance = 0;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                distance = AMapUtils.calculateLineDistance(new LatLng(latLng1.latitude, latLng1.longitude), new LatLng(latLng2.latitude, latLng2.longitude));
                break;
            case 2:
                distance = DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(latLng1.latitude, latLng1.longitude), new com.baidu
                .mapapi.model.LatLng(latLng2.latitude, latLng2.longitude));
                break;
            case 3:
                distance = AMapUtils.calculateLineDistance(new LatLng(latLng1.latitude, latLng1.longitude), new LatLng(latLng2.latitude, latLng2.longitude));
                break;
            case 4:
                distance = AMapUtils.calculateLineDistance(new LatLng(latLng1.latitude, latLng1.longitude), new LatLng(latLng2.latitude, latLng2.longitude));
                break;
        }
        return distance;
    }

    /**
     * Turns a ground distance into on-screen pixels. It projects both ends of the layout's top
     * edge to coordinates, measures the metres between them, then scales. Example: a layout 1080
     * px wide that spans 2160 m turns 500 m into 500 / 2160 * 1080 = 250 px.
     */
    public double getPixelWidthForDistance(int distance, RelativeLayout layout) {
        double pxWidth = 0;
        double meterWidth = 0;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                meterWidth = AMapUtils.calculateLineDistance(aMap.getProjection().fromScreenLocation(new Point(0, 0)), aMap.getProjection()
                 .fromScreenLocation(new Point(layout.getWidth(), 0)));
                break;
            case 2:
                // A NullPointerException from the Baidu projection is swallowed and leaves
                // meterWidth at 0. The division below then gives Infinity, or NaN for a distance
                // of 0.
                try {
                    meterWidth = DistanceUtil.getDistance(baiduMap.getProjection().fromScreenLocation(new Point(0, 0)),
                    baiduMap.getProjection().fromScreenLocation(new Point(layout.getWidth(), 0)));
                } catch (NullPointerException e) {
                }
                break;
            case 3:
                // The Google coordinates are converted to AMap LatLng so the same distance routine
                // can be used.
                com.google.android.gms.maps.model.LatLng point = googleMap.getProjection().fromScreenLocation(new Point(0, 0));
                com.google.android.gms.maps.model.LatLng point2 = googleMap.getProjection().fromScreenLocation(new Point(layout
                .getWidth(), 0));
                meterWidth = AMapUtils.calculateLineDistance(new LatLng(point.latitude, point.longitude), new LatLng(point2.latitude,
                point2.longitude));
                break;
            case 4:
                meterWidth = AMapUtils.calculateLineDistance(aMap.getProjection().fromScreenLocation(new Point(0, 0)), aMap.getProjection()
                 .fromScreenLocation(new Point(layout.getWidth(), 0)));
                break;
        }
        // The division is done in double arithmetic because meterWidth is a double, so the int
        // distance is not truncated.
        pxWidth = distance / meterWidth * layout.getWidth();
        return pxWidth;
    }

    /**
     * Tests a coordinate against the box between the projected top-left and bottom-right corners
     * of the layout. Only two corners are projected, so the test is a box aligned to latitude and
     * longitude. Both bounds are strict, so a point exactly on an edge counts as not visible.
     */
    public boolean isPointVisible(double latitude, double longitude, RelativeLayout layout) {
        boolean visible = false;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                LatLng topLeft = aMap.getProjection().fromScreenLocation(new Point(0, 0));
                LatLng bottomRight = aMap.getProjection().fromScreenLocation(new Point(layout.getWidth(), layout.getHeight()));
                if (latitude > bottomRight.latitude && latitude < topLeft.latitude) {
                    // A top-left longitude greater than the bottom-right one means the view
                    // crosses the 180th meridian. With left 170 and right -170, longitudes 175 and
                    // -175 count as visible while 0 does not.
                    if (topLeft.longitude > bottomRight.longitude) {
                        if ((longitude < bottomRight.longitude || longitude > topLeft.longitude) && longitude > -180 && longitude < 180) {
                            visible = true;
                        }
                    } else if (longitude < bottomRight.longitude && longitude > topLeft.longitude) {
                        visible = true;
                    }
                }
                break;
            case 2:
                com.baidu.mapapi.model.LatLng topLeft2 = baiduMap.getProjection().fromScreenLocation(new Point(0, 0));
                com.baidu.mapapi.model.LatLng bottomRight2 = baiduMap.getProjection().fromScreenLocation(new Point(layout.getWidth(),
                layout.getHeight()));
                if (latitude > bottomRight2.latitude && latitude < topLeft2.latitude) {
                    if (topLeft2.longitude > bottomRight2.longitude) {
                        if ((longitude < bottomRight2.longitude || longitude > topLeft2.longitude) && longitude > -180 && longitude < 180) {
                            visible = true;
                        }
                    } else if (longitude < bottomRight2.longitude && longitude > topLeft2.longitude) {
                        visible = true;
                    }
                }
                break;
            case 3:
                com.google.android.gms.maps.model.LatLng topLeft3 = googleMap.getProjection().fromScreenLocation(new Point(0, 0));
                com.google.android.gms.maps.model.LatLng bottomRight3 = googleMap.getProjection().fromScreenLocation(new Point(layout
                .getWidth(), layout.getHeight()));
                if (latitude > bottomRight3.latitude && latitude < topLeft3.latitude) {
                    if (topLeft3.longitude > bottomRight3.longitude) {
                        if ((longitude < bottomRight3.longitude || longitude > topLeft3.longitude) && longitude > -180 && longitude < 180) {
                            visible = true;
                        }
                    } else if (longitude < bottomRight3.longitude && longitude > topLeft3.longitude) {
                        visible = true;
                    }
                }
                break;
            case 4:
                LatLng topLeft4 = aMap.getProjection().fromScreenLocation(new Point(0, 0));
                LatLng bottomRight4 = aMap.getProjection().fromScreenLocation(new Point(layout.getWidth(), layout.getHeight()));
                if (latitude > bottomRight4.latitude && latitude < topLeft4.latitude) {
                    if (topLeft4.longitude > bottomRight4.longitude) {
                        if ((longitude < bottomRight4.longitude || longitude > topLeft4.longitude) && longitude > -180 && longitude < 180) {
                            visible = true;
                        }
                    } else if (longitude < bottomRight4.longitude && longitude > topLeft4.longitude) {
                        visible = true;
                    }
                }
                break;
        }
        return visible;
    }

    /**
     * Attaches a camera listener to the active map that caches the target in cameraLatitude and
     * cameraLongitude, forwards it to cameraListener and keeps the compass marker turned with the
     * bearing. Each call sets the map's listener again rather than adding a second one, so calling
     * it both from map-ready and from setRotationEnabled does not stack listeners.
     */
    public void addCameraListener() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    }

                    @Override
                    public void onCameraChange(CameraPosition position) {
                        cameraLatitude = position.target.latitude;
                        cameraLongitude = position.target.longitude;
                        if (cameraListener != null) cameraListener.onCameraChange(position.target.latitude, position.target.longitude);
                        // In rotation mode, AMap's built-in compass is shown only while the
                        // bearing is not 0, and the compass marker follows the bearing in degrees.
                        if (rotationEnabled) {
                            if (position.bearing != 0) {
                                aMap.getUiSettings().setCompassEnabled(true);
                            } else {
                                aMap.getUiSettings().setCompassEnabled(false);
                            }
                            if (amapCompassMarker != null) amapCompassMarker.setRotateAngle(position.bearing);
                        }
                    }
                });
                break;
            case 2:
                // Baidu turns the compass marker on every status change and again when each change
                // finishes, without checking rotationEnabled. The null check covers the time when
                // no compass marker exists.
                baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (baiduCompassMarker != null) baiduCompassMarker.setRotate(mapStatus.rotate);
                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                        cameraLatitude = mapStatus.target.latitude;
                        cameraLongitude = mapStatus.target.longitude;
                        if (cameraListener != null) cameraListener.onCameraChange(mapStatus.target.latitude, mapStatus.target.longitude);
                        if (baiduCompassMarker != null) baiduCompassMarker.setRotate(mapStatus.rotate);
                    }
                });
                break;
            case 3:
                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Google's move callback has no position argument, so the target and
                        // bearing are read from the map each time. The bearing is negated as in
                        // setLocationMarker.
                        cameraLatitude = googleMap.getCameraPosition().target.latitude;
                        cameraLongitude = googleMap.getCameraPosition().target.longitude;
                        if (cameraListener != null) cameraListener.onCameraChange(cameraLatitude, cameraLongitude);
                        if (rotationEnabled) {
                            if (googleCompassMarker != null) googleCompassMarker.setRotation(-googleMap.getCameraPosition().bearing);
                        }
                    }
                });
                break;
            case 4:
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    }

                    @Override
                    public void onCameraChange(CameraPosition position) {
                        cameraLatitude = position.target.latitude;
                        cameraLongitude = position.target.longitude;
                        if (cameraListener != null) cameraListener.onCameraChange(position.target.latitude, position.target.longitude);
                        if (rotationEnabled) {
                            if (position.bearing != 0) {
                                aMap.getUiSettings().setCompassEnabled(true);
                            } else {
                                aMap.getUiSettings().setCompassEnabled(false);
                            }
                            if (amapCompassMarker != null) amapCompassMarker.setRotateAngle(position.bearing);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reads the target live from the map, unlike the cached cameraLatitude field, which updates
     * only while a camera listener is attached. An unknown mode returns 0.
     */
    public double getCameraLatitude() {
        double latitude = 0;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                latitude = aMap.getCameraPosition().target.latitude;
                break;
            case 2:
                latitude = baiduMap.getMapStatus().target.latitude;
                break;
            case 3:
                latitude = googleMap.getCameraPosition().target.latitude;
                break;
            case 4:
                latitude = aMap.getCameraPosition().target.latitude;
                break;
        }
        return latitude;
    }

    /**
     * The longitude counterpart of getCameraLatitude, with the same live read and the same 0
     * fallback.
     */
    public double getCameraLongitude() {
        double longitude = 0;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                longitude = aMap.getCameraPosition().target.longitude;
                break;
            case 2:
                longitude = baiduMap.getMapStatus().target.longitude;
                break;
            case 3:
                longitude = googleMap.getCameraPosition().target.longitude;
                break;
            case 4:
                longitude = aMap.getCameraPosition().target.longitude;
                break;
        }
        return longitude;
    }

    /**
     * Reverse-geocodes a point with the Google geocoding web service on a new background thread
     * and passes the first result's formatted_address to callback. The callback runs on that
     * background thread, so callers must switch to the UI thread before touching views. A non-200
     * status or an empty results array produces no callback at all.
     */
    public void geocodeAddress(final double latitude, final double longitude, final String language, final AddressCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet("http://maps.googleapis.com/maps/api/geocode/json?latlng="
                            + latitude + "," + longitude + "&sensor=false");
                    // The Accept-Language header picks the language of the returned address text;
                    // passing en, for instance, asks for English.
                    request.addHeader("Accept-Language", language);
                    HttpResponse response = client.execute(request);
                    int state = response.getStatusLine().getStatusCode();
                    if (state == 200) {
                        HttpEntity resEntity = response.getEntity();
                        // The body is decoded as UTF-8 and parsed as a JSON object whose results
                        // entry must be an array.
                        String result = EntityUtils.toString(resEntity, "utf-8");
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("results");
                        if (array.length() > 0) {
                            JSONObject json2 = array.getJSONObject(0);
                            String address = json2.getString("formatted_address");
                            callback.onAddressResult(address);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a network error or a result without
                    // formatted_address, reports an empty string instead.
                    callback.onAddressResult("");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //设置卫星地图
    public void setSatelliteMode(boolean isSatellite) {
        // Modes 1 to 3 switch the SDK's own map type. Mode 4 swaps tile overlays: it hides the
        // visible one, then shows the wanted one if it exists or creates it at zIndex 50, so each
        // overlay is built at most once per fragment.
        if (isSatellite) {
            switch (Settings.getInstance().getInt("MapTypeInt")) {
                case 1:
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    break;
                case 2:
                    baiduMap.setMapType(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_SATELLITE);
                    break;
                case 3:
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 4:
                    if (standardTileOverlay != null) {
                        standardTileOverlay.setVisible(false);
                    }
                    if (satelliteTileOverlay != null) {
                        satelliteTileOverlay.setVisible(true);
                    } else {
                        TileOverlayOptions tileOverlayOptions2 = new TileOverlayOptions();
                        tileOverlayOptions2.zIndex(50).tileProvider(new UrlTileProvider(activity, "googlesatelite", googleSatelliteUrl, 4));
                        satelliteTileOverlay = aMap.addTileOverlay(tileOverlayOptions2);
                    }
                    break;
            }
        } else {
            switch (Settings.getInstance().getInt("MapTypeInt")) {
                case 1:
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    break;
                case 2:
                    baiduMap.setMapType(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_NORMAL);
                    break;
                case 3:
                    googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 4:
                    if (satelliteTileOverlay != null) {
                        satelliteTileOverlay.setVisible(false);
                    }
                    if (standardTileOverlay != null) {
                        standardTileOverlay.setVisible(true);
                    } else {
                        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                        tileOverlayOptions.zIndex(50).tileProvider(new UrlTileProvider(activity, "googlestandard", googleStandardUrl, 4));
                        standardTileOverlay = aMap.addTileOverlay(tileOverlayOptions);
                    }
                    break;
            }
        }
    }

    /**
     * Shows or hides the zoom buttons on AMap and Google. On Baidu the buttons are hidden whatever
     * the argument is.
     */
    public void setZoomControlsEnabled2(boolean enabled) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.getUiSettings().setZoomControlsEnabled(enabled);
                break;
            case 2:
                baiduMapView.showZoomControls(false);
                break;
            case 3:
                googleMap.getUiSettings().setZoomControlsEnabled(enabled);
                break;
            case 4:
                aMap.getUiSettings().setZoomControlsEnabled(enabled);
                break;
        }
    }

    /**
     * Zooms in one step. AMap and Google animate over 1000 ms, while Baidu changes instantly.
     */
    public void zoomIn() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, null);
                break;
            case 2:
                baiduMap.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.zoomIn());
                break;
            case 3:
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomIn(), 1000, null);
                break;
            case 4:
                aMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, null);
                break;
        }
    }

    /**
     * Zooms out one step, with the same animation split as zoomIn.
     */
    public void zoomOut() {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);
                break;
            case 2:
                baiduMap.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.zoomOut());
                break;
            case 3:
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomOut(), 1000, null);
                break;
            case 4:
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);
                break;
        }
    }

    /**
     * Turns drag panning on or off on the active map. Other gesture settings are left as they are.
     */
    public void setScrollGesturesEnabled2(boolean enabled) {
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.getUiSettings().setScrollGesturesEnabled(enabled);
                break;
            case 2:
                baiduMap.getUiSettings().setScrollGesturesEnabled(enabled);
                break;
            case 3:
                googleMap.getUiSettings().setScrollGesturesEnabled(enabled);
                break;
            case 4:
                aMap.getUiSettings().setScrollGesturesEnabled(enabled);
                break;
        }
    }

    /**
     * Only consulted when the map becomes ready, so it must be set before onActivityCreated, or
     * before the Google ready callback. After that, call addCameraListener directly.
     */
    public void setCameraListenerEnabled(boolean enabled) {
        cameraListenerEnabled = enabled;
    }

    /**
     * Drops an AMap marker onto latLng from the coordinate 100 screen pixels above it. A Handler
     * re-runs the step about every 16 ms over a 1500 ms timeline, placing the marker at a
     * BounceInterpolator-weighted blend of start and target. The Handler binds to the calling
     * thread's Looper, so this must run on a Looper thread such as the UI thread.
     */
    public void bounceMarker(final com.amap.api.maps.model.Marker marker, final LatLng latLng) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final Point startPoint = proj.toScreenLocation(latLng);
        // A negative y moves the start point up the screen, and converting it back gives the start
        // coordinate at the current zoom.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: 750 ms in, the interpolator receives 0.5. For its output t, the marker
                // sits a fraction t of the way from the start to latLng, and at t of 1 it is
                // exactly on latLng.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Rescheduling continues only while t is below 1, so the last frame leaves the
                // marker at or very near latLng.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Stores the flag. When enabling, it gets the SensorManager, attaches the camera listener and
     * registers the orientation sensor at game rate. When disabling, it removes the compass marker
     * and unregisters the sensor. The map must already be ready because addCameraListener uses it,
     * and the location marker keeps its last rotation after tracking stops.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                if (rotationEnabled) {
                    sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
                    addCameraListener();
                    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                } else {
                    if (amapCompassMarker != null) {
                        amapCompassMarker.remove();
                        amapCompassMarker = null;
                    }
                    if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
                }
                break;
            case 2:
                if (rotationEnabled) {
                    sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
                    addCameraListener();
                    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                } else {
                    if (baiduCompassMarker != null) {
                        baiduCompassMarker.remove();
                        baiduCompassMarker = null;
                    }
                    if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
                }
                break;
            case 3:
                if (rotationEnabled) {
                    sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
                    addCameraListener();
                    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                } else {
                    if (googleCompassMarker != null) {
                        googleCompassMarker.remove();
                        googleCompassMarker = null;
                    }
                    if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
                }
                break;
            case 4:
                if (rotationEnabled) {
                    sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
                    addCameraListener();
                    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
                } else {
                    if (amapCompassMarker != null) {
                        amapCompassMarker.remove();
                        amapCompassMarker = null;
                    }
                    if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
                }
                break;
        }
    }

    /**
     * AMap and Baidu notify synchronously inside onActivityCreated, so the listener must be set
     * before then. For Google it must be set before the async map callback.
     */
    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Receives latitude and longitude from whichever SDK is active. Each fix reads this field, so
     * the listener can be set or replaced at any time.
     */
    public void setLocationListener(LocationChangeListener locationChangedListener) {
        this.locationListener = locationChangedListener;
    }

    /**
     * Read on every camera move, so it can be set at any time, but nothing fires until
     * addCameraListener has run.
     */
    public void setCameraListener(CameraChangeListener cameraChangedListener) {
        this.cameraListener = cameraChangedListener;
    }

    /**
     * The click handlers call it for every titled marker other than my_location and show the info
     * window when it returns true.
     */
    public void setMarkerClickListener(MarkerClickListener listener){
        markerClickListener =  listener;
    }

    public void setYWMapOnClickListener(MapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * Supplies info window views by title, or by id as a string. It is needed before any info
     * window is shown.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void onResume() {
        // Forwards resume to the AMap or Baidu MapView as those SDKs require, then re-enables the
        // location layer. For AMap, this lets the map call activate again and restart the client
        // that onPause destroyed.
        super.onResume();
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                amapMapView.onResume();
                aMap.setMyLocationEnabled(true);
                break;
            case 2:
                baiduMapView.onResume();
                baiduMap.setMyLocationEnabled(true);
                break;
            case 3:
                // Google's map lives in a child fragment with its own lifecycle, so only the
                // location layer is touched here, and only once the map exists.
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }
                break;
            case 4:
                amapMapView.onResume();
                aMap.setMyLocationEnabled(true);
                break;
        }
        // The sensor is registered again only if rotation was on, mirroring the unregister in
        // onPause.
        if (rotationEnabled && sensorManager != null) {
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause() {
        // The AMap modes disable the location layer, pause the view and call deactivate so the
        // location client stops. Baidu only disables its layer and pauses, leaving its
        // LocationClient running until onDestroy.
        super.onPause();
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                aMap.setMyLocationEnabled(false);// 设置为false表示关闭定位图层并不可触发定位事件，也不显示用户位置，true表示显示定位层并可触发定位，默认是false
                amapMapView.onPause();
                deactivate();
                break;
            case 2:
                baiduMap.setMyLocationEnabled(false);
                baiduMapView.onPause();
                break;
            case 3:
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(false);
                }
                break;
            case 4:
                aMap.setMyLocationEnabled(false);// 设置为false表示关闭定位图层并不可触发定位事件，也不显示用户位置，true表示显示定位层并可触发定位，默认是false
                amapMapView.onPause();
                deactivate();
                break;
        }
        if (rotationEnabled && sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        // Only the AMap MapView needs its state saved. The same bundle later reaches its onCreate
        // in onActivityCreated.
        super.onSaveInstanceState(instanceState);
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                amapMapView.onSaveInstanceState(instanceState);
                break;
            case 4:
                amapMapView.onSaveInstanceState(instanceState);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the AMap MapView, or for Baidu stops the LocationClient before destroying and
        // dropping the view. Google's child fragment is cleaned up through its own lifecycle.
        super.onDestroy();
        switch (Settings.getInstance().getInt("MapTypeInt")) {
            case 1:
                amapMapView.onDestroy();
                break;
            case 2:
                baiduLocationClient.stop();
                baiduMapView.onDestroy();
                baiduMapView = null;
                break;
            case 4:
                amapMapView.onDestroy();
                break;
        }
    }

    /**
     * Receives each location fix as latitude and longitude.
     */
    public interface LocationChangeListener {
        void onLocationChanged(double latitude, double longitude);
    }

    /**
     * Receives the camera target on every camera move while a camera listener is attached.
     */
    public interface CameraChangeListener {
        void onCameraChange(double latitude, double longitude);
    }

    /**
     * Signals that the map object is bound and its listeners are installed.
     */
    public interface ReadyListener {
        void onMapReady();
    }

    /**
     * title is the marker's id string, and show tells whether its info window is open now. Return
     * true to show the window or false to hide it.
     */
    public interface MarkerClickListener {
        boolean onMarkerClick(String title, boolean show);
    }

    public interface MapClickListener {
        void onMapClick(double lat, double lon);
    }

    /**
     * Builds the custom info window view for a marker title, or for an id passed as a string.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(String id);
    }

    /**
     * Receives the marker title parsed as an int when a Google info window is tapped.
     */
    public interface InfoWindowClickListener {
        void onInfoWindowClick(int id);
    }

    /**
     * Receives the formatted address, or an empty string when the lookup threw an exception.
     */
    public interface AddressCallback {
        void onAddressResult(String addressString);
    }

}
