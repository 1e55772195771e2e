// Stand-in for the AMap 3D map SDK (com.amap.api.maps.Projection): converts between screen pixels
// and coordinates with the Web Mercator projection of the current camera (north up, no tilt).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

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
