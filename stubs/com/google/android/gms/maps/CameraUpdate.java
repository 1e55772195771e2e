// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import standin.map.CameraChange;

public final class CameraUpdate {
    final CameraChange<CameraPosition> change;

    CameraUpdate(CameraChange<CameraPosition> change) {
        this.change = change;
    }
}
