// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Polyline): a line kept by the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private final PolylineOptions options;

    Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public int getWidth() {
        return options.width;
    }
}
