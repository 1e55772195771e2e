// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): a marker image.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import standin.map.Icon;

public final class BitmapDescriptor extends Icon {
    BitmapDescriptor(Bitmap bitmap) {
        super(bitmap);
    }
}
