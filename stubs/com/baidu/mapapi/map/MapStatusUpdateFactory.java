// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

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
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
            double fit = Math.min(width / ((east - west) * 256), height / ((south - north) * 256));
            return new MapStatus(center, fit > 0 ? (float) (Math.log(fit) / Math.log(2)) : status.zoom, status.rotate, status.overlook);
        });
    }
}
