// Stand-in base of the three map SDKs' LatLng classes (AMap, Baidu, Google maps): a geographic
// point in degrees.
package standin.map;

public class GeoPoint {
    public final double latitude;
    public final double longitude;

    /** With check, the latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180). */
    protected GeoPoint(double latitude, double longitude, boolean check) {
        if (check) {
            latitude = Math.max(-90, Math.min(90, latitude));
            if (longitude < -180 || longitude >= 180) longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
