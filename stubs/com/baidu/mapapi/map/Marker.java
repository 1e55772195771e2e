// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): a marker kept by the map.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final MarkerOptions options;
    private String title;

    Marker(MarkerOptions options) {
        this.options = options;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRotate() {
        return options.rotate;
    }

    public void setRotate(float rotate) {
        options.rotate = rotate;
        if (map != null) map.changed();
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    Bitmap icon() {
        return options.icon == null ? null : options.icon.getBitmap();
    }

    float anchorX() {
        return options.anchorX;
    }

    float anchorY() {
        return options.anchorY;
    }
}
