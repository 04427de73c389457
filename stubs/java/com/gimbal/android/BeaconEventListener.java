/*
 * Stand-in for the Gimbal SDK's BeaconEventListener (a device SDK, not served here).
 */
package com.gimbal.android;

public abstract class BeaconEventListener {

    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
