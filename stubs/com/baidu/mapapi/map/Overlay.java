// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): anything kept on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public int getZIndex() {
        return zIndex;
    }

    public void remove() {
        if (map != null) map.remove(this);
        map = null;
    }
}
