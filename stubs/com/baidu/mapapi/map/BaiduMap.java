// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map controller. It keeps
// what the app puts on the map (markers, lines, info window, status), changes the status at once
// and calls the app's listeners as the map does (status change, marker and map clicks).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.map.MapCanvas;

public final class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    /** Only a switch here: the layer shows what setMyLocationData gives it, which this app never calls. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** The markers and lines on the map, in the order they were added (stand-in only). */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        changed();
    }

    void changed() {
        view.invalidate();
        view.requestLayout();
    }

    public void clear() {
        hideInfoWindow();
        for (Overlay overlay : overlays) overlay.map = null;
        overlays.clear();
        changed();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        MapCanvas.attach(view, window.view);
        infoWindow = window;
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    /** Keeps the info window above its point, lifted by its offset. */
    void placeInfoWindow() {
        if (infoWindow == null) return;
        MapCanvas.placeAbove(infoWindow.view, getProjection(), infoWindow.position, -infoWindow.yOffset);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * The duration is ignored here and the status jumps at once, where the Baidu map animates the
     * change over durationMs.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update);
    }

    /** The status changes at once; the listener hears of it from the main loop. */
    private void changeStatus(MapStatusUpdate update) {
        MapStatus next = update.change.apply(status, view.getWidth(), view.getHeight());
        status = new MapStatus(next.target, Math.max(4, Math.min(21, next.zoom)), next.rotate, next.overlook);
        changed();
        final MapStatus changed = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener == null) return;
                statusChangeListener.onMapStatusChangeStart(changed, OnMapStatusChangeListener.REASON_DEVELOPER_CHANGE);
                statusChangeListener.onMapStatusChange(changed);
                statusChangeListener.onMapStatusChangeFinish(changed);
            }
        });
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    private List<Overlay> byZIndex() {
        List<Overlay> sorted = new ArrayList<>(overlays);
        sorted.sort(Comparator.comparingInt(Overlay::getZIndex));
        return sorted;
    }

    /** A tap on the map view: the topmost marker under it is clicked, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Overlay> sorted = byZIndex();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            if (!(sorted.get(i) instanceof Marker)) continue;
            Marker marker = (Marker) sorted.get(i);
            if (MapCanvas.hit(projection, marker.getPosition(), marker.icon(), marker.anchorX(), marker.anchorY(), x, y)) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                return;
            }
        }
        // Every tap that misses a marker goes to onMapClick; onMapPoiClick is never called,
        // because this stub draws no base-map points of interest, unlike the Baidu map, which
        // reports taps on them.
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
    }

    /** Draws the lines and the marker images; the stand-in draws no base map. */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF4A5A45 : 0xFFF5F3F0);
        for (Overlay overlay : byZIndex()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                MapCanvas.drawLine(canvas, paint, projection, line.getPoints(), line.getColor(), line.getWidth());
            } else {
                Marker marker = (Marker) overlay;
                Bitmap icon = marker.icon();
                if (icon == null) continue;
                MapCanvas.drawIcon(canvas, projection, marker.getPosition(), icon, marker.anchorX(), marker.anchorY(), -marker.getRotate());
            }
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_CHANGE = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
