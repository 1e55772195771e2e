// Stand-in base of the three map SDKs' LatLngBounds.Builder classes (AMap, Baidu, Google maps): the
// box around the points included so far.
package standin.map;

public abstract class Box {
    protected double south = Double.NaN, west, north, east;

    protected void extend(GeoPoint point) {
        if (Double.isNaN(south)) {
            south = north = point.latitude;
            west = east = point.longitude;
        } else {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain min/max; Google's builder may wrap the box across 180 degrees.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
    }

    /** A box needs one point at least. */
    protected void check() {
        if (Double.isNaN(south)) throw new IllegalStateException("no included points");
    }
}
