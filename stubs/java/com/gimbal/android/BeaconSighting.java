/*
 * Stand-in for the Gimbal SDK's BeaconSighting (a device SDK, not served here): a beacon seen at a
 * time with a signal strength.
 */
package com.gimbal.android;

public class BeaconSighting {

    private final Beacon mBeacon;
    private final long mTime;
    private final Integer mRssi;

    public BeaconSighting(Beacon beacon, long timeInMillis, Integer rssi) {
        mBeacon = beacon;
        mTime = timeInMillis;
        mRssi = rssi;
    }

    public Beacon getBeacon() {
        return mBeacon;
    }

    public long getTimeInMillis() {
        return mTime;
    }

    public Integer getRSSI() {
        return mRssi;
    }
}
