// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.LatLng): a geographic point in degrees.
package com.amap.api.maps.model;

import standin.map.GeoPoint;

public class LatLng extends GeoPoint {
    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    /** With check, the latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude, boolean check) {
        super(latitude, longitude, check);
    }
}
