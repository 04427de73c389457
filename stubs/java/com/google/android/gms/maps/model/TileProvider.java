/*
 * Stand-in for Google Maps' TileProvider (Google Maps is not served here): gives the tile images of
 * an overlay.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
