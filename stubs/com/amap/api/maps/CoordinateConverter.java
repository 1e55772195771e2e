// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CoordinateConverter): turns GPS (WGS-84)
// coordinates into the GCJ-02 datum that the AMap map draws in (unchanged outside China).
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

import standin.map.Earth;

public class CoordinateConverter {
    private LatLng point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        double lat = point.latitude, lng = point.longitude;
        if (!Earth.inChina(lat, lng)) return point;
        double[] gcj = Earth.toGcj02(lat, lng);
        return new LatLng(gcj[0], gcj[1]);
    }

    public enum CoordType {
        GPS
    }
}
