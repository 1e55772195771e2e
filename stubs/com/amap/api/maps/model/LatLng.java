// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.LatLng): a geographic point in degrees.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    /** With check, the latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude, boolean check) {
        if (check) {
            latitude = Math.max(-90, Math.min(90, latitude));
            if (longitude < -180 || longitude >= 180) longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
