// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap): the map controller. It keeps what the
// app puts on the map (markers, lines, areas, tile layers, info window, camera), moves the camera
// at once and calls the app's listeners as the map does (camera change, marker and map clicks,
// location source activation).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.map.MapCanvas;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, buildingsShown = true, indoorMapShown, mapTextShown = true;
    private String mapLanguage = "zh_cn";
    private LocationSource locationSource;
    private boolean locationActive;
    private Location myLocation;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This flag and those set by showBuildings, showIndoorMap, showMapText and setMapLanguage are
     * only stored. Drawing never reads them, unlike AMap, where each one changes what the map
     * shows.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void showBuildings(boolean shown) {
        buildingsShown = shown;
    }

    public void showIndoorMap(boolean shown) {
        indoorMapShown = shown;
    }

    public void showMapText(boolean shown) {
        mapTextShown = shown;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return add(new TileOverlay(this, options));
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // This list also holds markers that lie outside the visible area, unlike AMap, whose list
        // holds only the markers within the current screen.
        return new ArrayList<>(markers);
    }

    /** The lines, areas and tile layers on the map (stand-in only). */
    public List<Object> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        overlays.clear();
        changed();
    }

    /** Called by a marker or overlay that removes itself. */
    public void remove(Object item) {
        markers.remove(item);
        overlays.remove(item);
        changed();
    }

    /** Redraws after a change of what the map shows. */
    public void changed() {
        view.invalidate();
        view.requestLayout();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * durationMs is ignored and the camera jumps at once. onCancel is never called, unlike AMap,
     * which animates over the duration and cancels the callback when another camera move
     * interrupts it.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** The camera takes its new place at once; the listeners hear of it from the main loop. */
    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition next = update.change.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(next.target, Math.max(3, Math.min(20, next.zoom)), next.tilt, next.bearing);
        changed();
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning the layer on activates the location source; turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !locationActive && locationSource != null) {
            locationActive = true;
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    changed();
                }
            });
        } else if (!enabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Opens the info window of a marker (null closes it), built by the adapter as the map does. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = null;
        if (marker == null) return;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        infoWindow = MapCanvas.open(view, window, marker.getTitle());
    }

    /** Keeps the info window above its marker. */
    void placeInfoWindow() {
        if (infoWindow == null || infoWindowMarker.getPosition() == null) return;
        Bitmap icon = infoWindowMarker.getIcon();
        MapCanvas.placeAbove(infoWindow, getProjection(), infoWindowMarker.getPosition(), icon == null ? 0 : icon.getHeight() * infoWindowMarker.getAnchorV());
    }

    private List<Marker> markersByZIndex() {
        List<Marker> sorted = new ArrayList<>(markers);
        sorted.sort(Comparator.comparingDouble(Marker::getZIndex));
        return sorted;
    }

    /** A tap on the map view: the topmost marker under it is clicked, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> sorted = markersByZIndex();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = sorted.get(i);
            if (marker.getPosition() == null) continue;
            if (MapCanvas.hit(projection, marker.getPosition(), marker.getIcon(), marker.getAnchorU(), marker.getAnchorV(), x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
                return;
            }
        }
        showInfoWindow(null);
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
    }

    /** Draws the lines and the marker images; the stand-in draws no base map or tiles. */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF4A5A45 : 0xFFF2EFE9);
        for (Object overlay : overlays) {
            // Only polylines are drawn. Polygons added through addPolygon are kept but never
            // drawn, unlike AMap, which fills and outlines them.
            if (!(overlay instanceof Polyline)) continue;
            Polyline line = (Polyline) overlay;
            MapCanvas.drawLine(canvas, paint, projection, line.getPoints(), line.getColor(), line.getWidth());
        }
        for (Marker marker : markersByZIndex()) {
            Bitmap icon = marker.getIcon();
            if (icon == null || marker.getPosition() == null) continue;
            MapCanvas.drawIcon(canvas, projection, marker.getPosition(), icon, marker.getAnchorU(), marker.getAnchorV(), -marker.getRotateAngle());
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
