// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one position fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocation extends Location {
    /** No permission to locate, as the SDK's code 12. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private final int errorCode;

    /** A fix of the phone, in the GCJ-02 datum of the AMap map as the SDK reports it. */
    AMapLocation(Context context, Location location) {
        super(location);
        LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        setLatitude(gcj.latitude);
        setLongitude(gcj.longitude);
        errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    /** 0 for a valid fix. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in has no reverse geocoding of its own: the city is unknown. */
    public String getCity() {
        return "";
    }
}
