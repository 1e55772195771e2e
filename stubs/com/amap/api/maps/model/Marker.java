// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker): a marker kept by the map.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        map.changed();
    }

    public String getTitle() {
        return options.title;
    }

    public void setTitle(String title) {
        options.title = title;
    }

    public void setRotateAngle(float rotateAngle) {
        options.rotateAngle = rotateAngle;
        map.changed();
    }

    public float getRotateAngle() {
        return options.rotateAngle;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public Bitmap getIcon() {
        return options.icon == null ? null : options.icon.getBitmap();
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.showInfoWindow(null);
    }

    public void remove() {
        hideInfoWindow();
        map.remove(this);
    }
}
