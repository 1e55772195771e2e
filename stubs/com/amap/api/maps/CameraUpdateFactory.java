// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import standin.map.MapCanvas;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((camera, width, height) -> position);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, camera.zoom + 1, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, camera.zoom - 1, camera.tilt, camera.bearing));
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((camera, width, height) -> {
            double[] fit = MapCanvas.fit(bounds.southwest, bounds.northeast, width, height, padding, camera.zoom);
            return new CameraPosition(new LatLng(fit[0], fit[1]), (float) fit[2], 0, 0);
        });
    }
}
