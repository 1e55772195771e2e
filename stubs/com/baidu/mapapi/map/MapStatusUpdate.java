// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of the map status.
package com.baidu.mapapi.map;

import standin.map.CameraChange;

public final class MapStatusUpdate {
    final CameraChange<MapStatus> change;

    MapStatusUpdate(CameraChange<MapStatus> change) {
        this.change = change;
    }
}
