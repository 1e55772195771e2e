// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdate): a change of the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

import standin.map.CameraChange;

public final class CameraUpdate {
    final CameraChange<CameraPosition> change;

    CameraUpdate(CameraChange<CameraPosition> change) {
        this.change = change;
    }
}
