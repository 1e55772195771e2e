// Stand-in for Google Maps (com.google.android.gms.maps.Projection): converts between screen pixels
// and coordinates with the Web Mercator projection of the current camera (north up, no tilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import standin.map.MercatorProjection;

public class Projection extends MercatorProjection<LatLng> {
    Projection(CameraPosition camera, int width, int height) {
        super(camera.target, camera.zoom, width, height);
    }

    @Override
    protected LatLng latLng(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }
}
