// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled = true, zoomControlsEnabled, scrollGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
