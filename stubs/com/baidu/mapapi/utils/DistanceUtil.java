// Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.DistanceUtil): the great-circle distance.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import standin.map.Earth;

public class DistanceUtil {
    /** Distance in metres between two points (haversine on a sphere of the Earth's mean radius). */
    public static double getDistance(LatLng start, LatLng end) {
        return Earth.distance(start, end);
    }
}
