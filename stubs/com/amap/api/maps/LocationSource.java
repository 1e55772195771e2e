// Stand-in for the AMap 3D map SDK (com.amap.api.maps.LocationSource): the app's source of the
// phone position, activated by the map while its my-location layer is on.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
