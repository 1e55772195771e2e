// Stand-in for Google Maps (com.google.android.gms.maps.MapView): a plain view holding one GoogleMap. A
// tap clicks the marker under it or the map; a drag moves the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;

import standin.map.MapSurface;

public class MapView extends MapSurface {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.context = context.getApplicationContext();
        map = new GoogleMap(this);
    }

    /** Hands the map to the callback from the main loop, queued at once as the map exists with its view. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void placeInfoWindow() {
        map.placeInfoWindow();
    }

    @Override
    protected void drawMap(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    protected void tap(float x, float y) {
        map.tap(x, y);
    }

    @Override
    protected boolean scrollable() {
        return map.getUiSettings().isScrollGesturesEnabled();
    }

    @Override
    protected void centreOn(Point center) {
        CameraPosition camera = map.getCameraPosition();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(map.getProjection().fromScreenLocation(center), camera.zoom, camera.tilt, camera.bearing)));
    }
}
