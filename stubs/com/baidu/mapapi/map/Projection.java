// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection): converts between screen pixels
// and coordinates with the Web Mercator projection of the current status (north up, no overlook).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, status.zoom);
        return new Point((int) Math.round((x(point.longitude) - x(status.target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(point.latitude) - y(status.target.latitude)) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = 256 * Math.pow(2, status.zoom);
        return new LatLng(latitude(y(status.target.latitude) + (point.y - height / 2.0) / scale),
                (x(status.target.longitude) + (point.x - width / 2.0) / scale) * 360 - 180);
    }

    /** World x in [0, 1]. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** World y in [0, 1], 0 at the north edge (latitude limited to ±85.05 degrees). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
