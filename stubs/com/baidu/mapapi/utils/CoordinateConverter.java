// Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.CoordinateConverter): turns GPS (WGS-84)
// or GCJ-02 ("COMMON") coordinates into the BD-09 datum that the Baidu map draws in.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import standin.map.Earth;

public class CoordinateConverter {
    private CoordType from = CoordType.COMMON;
    private LatLng point;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        double lat = point.latitude, lng = point.longitude;
        if (from == CoordType.GPS && Earth.inChina(lat, lng)) {
            double[] gcj = Earth.toGcj02(lat, lng);
            lat = gcj[0];
            lng = gcj[1];
        }
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public enum CoordType {
        GPS, COMMON
    }
}
