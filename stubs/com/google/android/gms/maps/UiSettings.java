// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map's control switches.
package com.google.android.gms.maps;

import standin.map.Gestures;

public final class UiSettings extends Gestures {
    boolean myLocationButtonEnabled = true, zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
