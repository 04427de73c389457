/*
 * Stand-in for the Gimbal SDK's PlaceManager (a device SDK, not served here): keeps its listeners
 * and whether it monitors; visits delivered to it reach the listeners while it monitors.
 */
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public class PlaceManager {

    private static final PlaceManager sInstance = new PlaceManager();

    private final List<PlaceEventListener> mListeners = new ArrayList<PlaceEventListener>();
    private boolean mMonitoring;

    public static PlaceManager getInstance() {
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * This only sets a flag; visits arrive solely through deliver, not from device location.
     */
    public void startMonitoring() {
        mMonitoring = true;
    }

    public void stopMonitoring() {
        mMonitoring = false;
    }

    public boolean isMonitoring() {
        return mMonitoring;
    }

    public List<PlaceEventListener> getListeners() {
        return new ArrayList<PlaceEventListener>(mListeners);
    }

    /** A visit starts (end: false) or ends (end: true), as the device would report it. */
    public void deliver(Visit visit, boolean end) {
        if (mMonitoring) {
            for (PlaceEventListener listener : getListeners()) {
                if (end) {
                    listener.onVisitEnd(visit);
                } else {
                    listener.onVisitStart(visit);
                }
            }
        }
    }
}
