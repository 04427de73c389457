/*
 * Stand-in for Google Maps' Tile (Google Maps is not served here): one image of a tile overlay.
 */
package com.google.android.gms.maps.model;

public class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
