// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one position fix.
package com.baidu.location;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class BDLocation {
    private final double latitude, longitude;

    /** A fix of the phone, in BD-09 when the option asks for "bd09ll", else as the phone has it. */
    BDLocation(Location location, String coorType) {
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        if ("bd09ll".equals(coorType)) point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        latitude = point.latitude;
        longitude = point.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The stand-in has no reverse geocoding of its own: the city is unknown. */
    public String getCity() {
        return null;
    }
}
