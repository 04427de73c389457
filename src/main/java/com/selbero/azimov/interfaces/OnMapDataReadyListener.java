package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.util.MapUtil;

/**
 * Told as a map's data arrives: its centre and zoom, each pin, each KML and the torch.
 */
public interface OnMapDataReadyListener {

    /**
     * The map's centre and zoom are ready.
     */
    void onDataReady();

    /**
     * pinSerial names the pin this marker belongs to.
     */
    void onPinReady(MarkerOptions markerOptions, long pinSerial);

    void onKmlReady(MapUtil.KmlResult kmlResult);

    void onTorchGpsReady(MarkerOptions torchMarkerOptions);
}
