/*
 * Stand-in for Google Maps' Projection (Google Maps is not served here): what the camera sees.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(LatLng target, float zoom) {
        // A square of ±180/2^zoom degrees round the target (zoom 2: ±45), not the screen's view.
        double half = 180 / Math.pow(2, zoom);
        mVisibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - half, target.longitude - half),
                new LatLng(target.latitude + half, target.longitude + half)));
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
