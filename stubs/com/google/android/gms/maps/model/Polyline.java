// Stand-in for Google Maps (com.google.android.gms.maps.model.Polyline): a line kept by the map.
package com.google.android.gms.maps.model;

import java.util.List;

import com.google.android.gms.maps.GoogleMap;

public final class Polyline {
    private final GoogleMap map;
    private final PolylineOptions options;
    /**
     * Kept here because, unlike Google Maps, this stub's PolylineOptions has no geodesic() option.
     */
    private boolean geodesic;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public void remove() {
        map.remove(this);
    }
}
