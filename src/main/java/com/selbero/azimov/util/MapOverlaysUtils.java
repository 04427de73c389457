/*
 * Adds a tile overlay to a Google map whose tiles come from PNG files in a local folder laid out
 * as zoom/x/y.png, such as the folders MapTileDownloader installs.
 */
package com.selbero.azimov.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.nio.file.Files;

/**
 * Map overlays.
 */
public class MapOverlaysUtils {

    private static final int TILE_SIZE = 256;

    /**
     * Shows the tiles of folder (zoom/x/y.png) over the map.
     */
    public static void setTileOverlay(GoogleMap map, final String folder) {
        map.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int zoom) {
                // E.g. x 3, y 5 at zoom 12 reads folder/12/3/5.png.
                File file = new File(folder, zoom + File.separator + x + File.separator + y + ".png");
                try {
                    // A missing file or a read error gives NO_TILE, so the map draws nothing
                    // there.
                    return file.isFile() ? new Tile(TILE_SIZE, TILE_SIZE, Files.readAllBytes(file.toPath())) : NO_TILE;
                } catch (java.io.IOException e) {
                    return NO_TILE;
                }
            }
        }));
    }
}
