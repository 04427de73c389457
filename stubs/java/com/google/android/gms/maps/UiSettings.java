/*
 * Stand-in for Google Maps' UiSettings (Google Maps is not served here): the map's controls.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mAllGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mAllGesturesEnabled;
    }
}
