// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection): converts between screen pixels
// and coordinates with the Web Mercator projection of the current status (north up, no overlook).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import standin.map.MercatorProjection;

public final class Projection extends MercatorProjection<LatLng> {
    Projection(MapStatus status, int width, int height) {
        super(status.target, status.zoom, width, height);
    }

    @Override
    protected LatLng latLng(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }
}
