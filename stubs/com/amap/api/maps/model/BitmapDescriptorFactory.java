// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptorFactory): decodes
// marker images from resources or draws them from views.
package com.amap.api.maps.model;

import android.content.Context;
import android.view.View;

import standin.map.MapCanvas;

public final class BitmapDescriptorFactory {
    /** Set by the first MapView, as the real SDK takes it from its initialisation. */
    public static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(MapCanvas.decode(context, resourceId));
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(MapCanvas.image(view));
    }
}
