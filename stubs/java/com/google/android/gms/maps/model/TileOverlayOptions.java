/*
 * Stand-in for Google Maps' TileOverlayOptions (Google Maps is not served here).
 */
package com.google.android.gms.maps.model;

public class TileOverlayOptions {

    private TileProvider mTileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
