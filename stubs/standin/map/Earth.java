// Stand-in for the earth sums the map SDKs share (AMap, Baidu): the great-circle distance and the
// GPS (WGS-84) to GCJ-02 datum shift of maps in China.
package standin.map;

public final class Earth {
    private Earth() {
    }

    /** Distance in metres between two points (haversine on a sphere of the Earth's mean radius). */
    public static double distance(GeoPoint start, GeoPoint end) {
        double lat1 = Math.toRadians(start.latitude), lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Whether GCJ-02 shifts the point (China's rough box). */
    public static boolean inChina(double lat, double lng) {
        return !(lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271);
    }

    /** A GPS (WGS-84) point in the GCJ-02 datum: {latitude, longitude}. */
    public static double[] toGcj02(double lat, double lng) {
        double a = 6378245.0, ee = 0.00669342162296594323, x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat), magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        return new double[]{lat + dLat * 180.0 / (a * (1 - ee) / (magic * sqrtMagic) * Math.PI),
                lng + dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI)};
    }
}
