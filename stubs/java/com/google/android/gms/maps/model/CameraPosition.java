/*
 * Stand-in for Google Maps' CameraPosition (Google Maps is not served here): where the camera is,
 * with the bounds it was last fitted to.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    public CameraPosition(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
