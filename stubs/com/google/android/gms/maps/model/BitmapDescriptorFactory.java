// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptorFactory): marker
// images from resources or bitmaps.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

import standin.map.MapCanvas;

public final class BitmapDescriptorFactory {
    /** Set by the map view, as the real SDK takes it from its initialisation. */
    public static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(MapCanvas.decode(context, resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
