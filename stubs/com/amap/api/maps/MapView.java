// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView): a plain view holding one AMap. A
// tap clicks the marker under it or the map; a drag moves the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;

public class MapView extends FrameLayout {
    private final AMap map;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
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
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > 16;
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    CameraPosition camera = map.getCameraPosition();
                    Point center = new Point(Math.round(getWidth() / 2f + lastX - x), Math.round(getHeight() / 2f + lastY - y));
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(map.getProjection().fromScreenLocation(center), camera.zoom, camera.tilt, camera.bearing)));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) map.tap(x, y);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
