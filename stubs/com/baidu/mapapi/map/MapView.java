// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain view holding one
// BaiduMap. A tap clicks the marker under it or the map; a drag moves the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {
    private final BaiduMap map;
    private boolean zoomControlsShown = true;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        BitmapDescriptorFactory.context = context.getApplicationContext();
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean shown) {
        zoomControlsShown = shown;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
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
                if (dragging && map.getUiSettings().scrollGesturesEnabled) {
                    Point center = new Point(Math.round(getWidth() / 2f + lastX - x), Math.round(getHeight() / 2f + lastY - y));
                    map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(map.getProjection().fromScreenLocation(center), map.getMapStatus().zoom));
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
