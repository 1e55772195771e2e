// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView): a plain view holding one AMap. A
// tap clicks the marker under it or the map; a drag moves the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;

import standin.map.MapSurface;

public class MapView extends MapSurface {
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.context = context.getApplicationContext();
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        // Here this stub only turns the my-location layer off, and the map stays usable; AMap's
        // MapView destroys its map in onDestroy.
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
