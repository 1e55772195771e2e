// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Polyline): a line kept by the map.
package com.amap.api.maps.model;

import java.util.List;

import com.amap.api.maps.AMap;

public final class Polyline {
    private final AMap map;
    private final PolylineOptions options;
    private boolean geodesic;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public void remove() {
        map.remove(this);
    }
}
