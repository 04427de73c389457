/*
 * Stand-in for the Gimbal SDK's PlaceEventListener (a device SDK, not served here).
 */
package com.gimbal.android;

public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
