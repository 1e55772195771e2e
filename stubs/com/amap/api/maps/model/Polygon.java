// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Polygon): an area kept by the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polygon {
    private final AMap map;
    private final PolygonOptions options;

    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
        map.changed();
    }
}
