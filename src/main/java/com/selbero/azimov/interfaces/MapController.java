package com.selbero.azimov.interfaces;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Loads what a map shows and hands it to the map's screen.
 */
public interface MapController {

    LatLng getMapPosition();

    float getZoomLevel();

    /**
     * Gets the activity the map data is loaded for.
     */
    void initMaps(Activity activity);

    /**
     * Puts the controller's overlay on the given map.
     */
    void setOverlay(GoogleMap googleMap);
}
