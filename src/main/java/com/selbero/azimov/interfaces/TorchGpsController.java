package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Follows the torch's position and gives it as a marker.
 */
public interface TorchGpsController {

    /**
     * Begins following; listener gets the torch's position as marker options.
     */
    void startPolling(OnFinishResultListener<MarkerOptions> listener);

    void onResume();

    void onPause();
}
