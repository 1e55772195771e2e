// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): the map controller. It keeps
// what the app puts on the map (markers, lines, info window, camera), moves the camera at once,
// reports the phone position that Android's LocationManager holds while the my-location layer is
// on, and calls the app's listeners as the map does.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import standin.map.MapCanvas;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    private final LocationListener locationUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            changed();
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        }
    };

    GoogleMap(MapView view) {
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

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    /** The markers on the map, in the order they were added (stand-in only). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The lines on the map (stand-in only). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        polylines.clear();
        changed();
    }

    /** Called by a marker or line that removes itself. */
    public void remove(Object item) {
        markers.remove(item);
        polylines.remove(item);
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

    /**
     * Moves at once with no animation, unlike Google Maps, which animates the camera.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * The duration is ignored, onFinish always follows, and onCancel is never called, while Google
     * Maps calls onCancel when another move interrupts the animation.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** The camera takes its new place at once; the listeners hear of it from the main loop. */
    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition next = update.change.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(next.target, Math.max(2, Math.min(21, next.zoom)), next.tilt, next.bearing);
        changed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                if (callback != null) callback.onFinish();
            }
        });
    }

    /**
     * Turning the layer on reports the newest known position, then each new one of the enabled
     * providers. Without the location permission LocationManager throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                manager.requestLocationUpdates(provider, 1000, 0, locationUpdates, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
            }
            myLocationEnabled = true;
            if (newest != null) {
                final Location location = newest;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myLocationEnabled) locationUpdates.onLocationChanged(location);
                    }
                });
            }
        } else if (!enabled && myLocationEnabled) {
            myLocationEnabled = false;
            manager.removeUpdates(locationUpdates);
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Opens the info window of a marker (null closes it), built by the adapter as the map does. */
    public void showInfoWindow(final Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = null;
        if (marker == null) return;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        infoWindow = MapCanvas.open(view, window, marker.getTitle());
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
    }

    /** Keeps the info window above its marker. */
    void placeInfoWindow() {
        if (infoWindow == null || infoWindowMarker.getPosition() == null) return;
        Bitmap icon = infoWindowMarker.getIcon();
        MapCanvas.placeAbove(infoWindow, getProjection(), infoWindowMarker.getPosition(), icon == null ? 0 : icon.getHeight() * infoWindowMarker.getAnchorV());
    }

    /** A tap on the map view: the last added marker under it is clicked, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (MapCanvas.hit(projection, marker.getPosition(), marker.getIcon(), marker.getAnchorU(), marker.getAnchorV(), x, y)) {
                // Unlike Google Maps, the default click only opens the info window and does not
                // also move the camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
                return;
            }
        }
        showInfoWindow(null);
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
    }

    /** Draws the lines and the marker images; the stand-in draws no base map. */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The map type only picks a background colour, while Google Maps draws different tiles for
        // each type.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF4A5A45 : 0xFFF2EFE9);
        for (Polyline line : polylines) MapCanvas.drawLine(canvas, paint, projection, line.getPoints(), line.getColor(), line.getWidth());
        for (Marker marker : markers) {
            Bitmap icon = marker.getIcon();
            if (icon == null) continue;
            MapCanvas.drawIcon(canvas, projection, marker.getPosition(), icon, marker.getAnchorU(), marker.getAnchorV(), marker.getRotation());
        }
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
