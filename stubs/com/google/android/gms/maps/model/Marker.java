// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker kept by the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setTitle(String title) {
        options.title = title;
    }

    public float getRotation() {
        return options.rotation;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
        map.changed();
    }

    /**
     * getIcon, getAnchorU and getAnchorV exist only in this stub; the Google Maps Marker has no
     * such getters.
     */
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
