// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMapUtils): the great-circle distance.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import standin.map.Earth;

public class AMapUtils {
    /** Distance in metres between two points (haversine on a sphere of the Earth's mean radius). */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        return (float) Earth.distance(start, end);
    }
}
