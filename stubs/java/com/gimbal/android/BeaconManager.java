/*
 * Stand-in for the Gimbal SDK's BeaconManager (a device SDK, not served here): keeps its listeners
 * and whether it listens; deliver hands a sighting to the listeners of every listening manager.
 */
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    private static final List<BeaconManager> sListening = new ArrayList<BeaconManager>();

    private final List<BeaconEventListener> mListeners = new ArrayList<BeaconEventListener>();

    public void addListener(BeaconEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(BeaconEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * This only records the manager; sightings come solely from deliver, not from a Bluetooth
     * scan.
     */
    public void startListening() {
        sListening.add(this);
    }

    public void stopListening() {
        sListening.remove(this);
    }

    public static boolean isAnyListening() {
        return !sListening.isEmpty();
    }

    /** A beacon is seen, as the device would report it. */
    public static void deliver(BeaconSighting sighting) {
        for (BeaconManager manager : new ArrayList<BeaconManager>(sListening)) {
            for (BeaconEventListener listener : new ArrayList<BeaconEventListener>(manager.mListeners)) {
                listener.onBeaconSighting(sighting);
            }
        }
    }
}
