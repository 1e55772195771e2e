// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import standin.map.Icon;

public final class BitmapDescriptor extends Icon {
    BitmapDescriptor(Bitmap bitmap) {
        super(bitmap);
    }
}
