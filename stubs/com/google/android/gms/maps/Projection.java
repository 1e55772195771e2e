// Stand-in for Google Maps (com.google.android.gms.maps.Projection): converts between screen pixels
// and coordinates with the Web Mercator projection of the current camera (north up, no tilt).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = scale(camera.zoom);
        return new Point((int) Math.round((x(point.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(point.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale(camera.zoom);
        double wx = x(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double wy = y(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    /** Pixels of the whole world at a zoom level (256 at zoom 0). */
    static double scale(double zoom) {
        return 256 * Math.pow(2, zoom);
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
}
