// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.LatLngBounds): the box around points.
package com.amap.api.maps.model;

import standin.map.Box;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder extends Box {
        public Builder include(LatLng point) {
            extend(point);
            return this;
        }

        public LatLngBounds build() {
            check();
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
