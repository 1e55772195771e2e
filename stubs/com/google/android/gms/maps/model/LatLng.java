// Stand-in for Google Maps (com.google.android.gms.maps.model.LatLng): a geographic point in degrees.
package com.google.android.gms.maps.model;

import standin.map.GeoPoint;

public class LatLng extends GeoPoint {
    /** The latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude) {
        super(latitude, longitude, true);
    }
}
