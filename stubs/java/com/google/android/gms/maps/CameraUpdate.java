/*
 * Stand-in for Google Maps' CameraUpdate (Google Maps is not served here): a camera move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
    }

    CameraPosition apply(CameraPosition from) {
        // Bounds keep the previous zoom here, while Google Maps picks the zoom that fits the
        // bounds.
        if (mBounds != null) {
            return new CameraPosition(mBounds.getCenter(), from.zoom, mBounds);
        }
        return new CameraPosition(mTarget, mZoom == null ? from.zoom : mZoom, null);
    }
}
