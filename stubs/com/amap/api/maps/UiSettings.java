// Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings): the map's control switches.
package com.amap.api.maps;

import standin.map.Gestures;

public class UiSettings extends Gestures {
    boolean myLocationButtonEnabled, compassEnabled, zoomControlsEnabled = true;
    int logoBottomMargin;

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
