// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import standin.map.MapCanvas;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate((status, width, height) -> new MapStatus(target, zoom, status.rotate, status.overlook));
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate((status, width, height) -> new MapStatus(status.target, zoom, status.rotate, status.overlook));
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate((status, width, height) -> new MapStatus(status.target, status.zoom + 1, status.rotate, status.overlook));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate((status, width, height) -> new MapStatus(status.target, status.zoom - 1, status.rotate, status.overlook));
    }

    /** Centres the bounds and takes the largest zoom that shows them in the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate((status, width, height) -> {
            double[] fit = MapCanvas.fit(bounds.southwest, bounds.northeast, width, height, 0, status.zoom);
            return new MapStatus(new LatLng(fit[0], fit[1]), (float) fit[2], status.rotate, status.overlook);
        });
    }
}
