// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor): a marker image.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

import standin.map.Icon;

public final class BitmapDescriptor extends Icon {
    BitmapDescriptor(Bitmap bitmap) {
        super(bitmap);
    }
}
