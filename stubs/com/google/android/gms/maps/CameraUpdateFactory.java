// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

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
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            double middle = (north + south) / 2;
            LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * middle)))), (west + east) / 2 * 360 - 180);
            double fit = Math.min((width - 2.0 * padding) / ((east - west) * 256), (height - 2.0 * padding) / ((south - north) * 256));
            float zoom = fit > 0 ? (float) (Math.log(fit) / Math.log(2)) : camera.zoom;
            return new CameraPosition(center, zoom, 0, 0);
        });
    }
}
