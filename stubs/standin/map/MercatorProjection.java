// Stand-in base of the three map SDKs' Projection classes (AMap, Baidu, Google maps): converts
// between screen pixels and coordinates with the Web Mercator projection of the current camera
// (north up, no tilt).
package standin.map;

import android.graphics.Point;

public abstract class MercatorProjection<L extends GeoPoint> {
    private final GeoPoint target;
    private final double zoom;
    private final int width, height;

    protected MercatorProjection(GeoPoint target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    /** The SDK's own point type. */
    protected abstract L latLng(double latitude, double longitude);

    public Point toScreenLocation(L point) {
        return toScreen(point);
    }

    public L fromScreenLocation(Point point) {
        double scale = scale(zoom);
        return latLng(latitude(y(target.latitude) + (point.y - height / 2.0) / scale),
                (x(target.longitude) + (point.x - width / 2.0) / scale) * 360 - 180);
    }

    Point toScreen(GeoPoint point) {
        double scale = scale(zoom);
        return new Point((int) Math.round((x(point.longitude) - x(target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(point.latitude) - y(target.latitude)) * scale + height / 2.0));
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

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
