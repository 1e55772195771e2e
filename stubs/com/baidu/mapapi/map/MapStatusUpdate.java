// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of the map status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus status, int width, int height);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
