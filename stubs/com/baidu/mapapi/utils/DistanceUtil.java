// Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.DistanceUtil): the great-circle distance.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    /** Distance in metres between two points (haversine on a sphere of the Earth's mean radius). */
    public static double getDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude), lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
