// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.TileOverlay): a tile layer kept by the
// map (no tiles are drawn: the stand-in renders nothing from providers).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class TileOverlay {
    private final AMap map;
    private final TileOverlayOptions options;

    public TileOverlay(AMap map, TileOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public TileProvider getTileProvider() {
        return options.tileProvider;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
        map.changed();
    }

    public void remove() {
        map.remove(this);
    }
}
