// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain view holding one
// BaiduMap. A tap clicks the marker under it or the map; a drag moves the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import standin.map.MapSurface;

public final class MapView extends MapSurface {
    private final BaiduMap map;
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.context = context.getApplicationContext();
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only stores the flag, which nothing in this class reads, while the SDK's MapView shows or
     * hides its zoom buttons.
     */
    public void showZoomControls(boolean shown) {
        zoomControlsShown = shown;
    }

    /**
     * Empty here, while the SDK's MapView resumes and pauses its map drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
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
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(map.getProjection().fromScreenLocation(center), map.getMapStatus().zoom));
    }
}
