/*
 * Stand-in for Google Maps' TileOverlay (Google Maps is not served here): an overlay of tiles on a
 * map.
 */
package com.google.android.gms.maps.model;

public class TileOverlay {

    private final TileOverlayOptions mOptions;

    public TileOverlay(TileOverlayOptions options) {
        mOptions = options;
    }

    public TileProvider getTileProvider() {
        return mOptions.getTileProvider();
    }
}
