package com.selbero.azimov.interfaces;

/**
 * Told the height that the banner shown needs.
 */
public interface AdControllerObserver {
    /**
     * Called when a new banner is shown, with the space it needs.
     */
    void onNewAdShown(int height);
}
