/*
 * Stand-in for Google Maps' Polyline (Google Maps is not served here): a line on a map.
 */
package com.google.android.gms.maps.model;

public class Polyline {

    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public PolylineOptions getOptions() {
        return mOptions;
    }
}
