package com.selbero.azimov.beacons;

/**
 * A beacon event: the beacon's identifier, the time spent near it and its signal strength (null
 * for a visit's start or end), and when it happened.
 */
public class BeaconVisit {

    private final String mIdentifier;
    /**
     * Null for a visit's start or end, like mRssi. toString then prints "null".
     */
    private final Long mDwellTime;
    private final Integer mRssi;
    private final long mTimeInMilli;

    /**
     * All fields are final and set only here.
     */
    public BeaconVisit(String identifier, Long dwellTime, Integer rssi, long timeInMilli) {
        mIdentifier = identifier;
        mDwellTime = dwellTime;
        mRssi = rssi;
        mTimeInMilli = timeInMilli;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public Long getDwellTime() {
        return mDwellTime;
    }

    public Integer getRssi() {
        return mRssi;
    }

    public long getTimeInMilli() {
        return mTimeInMilli;
    }

    @Override
    public String toString() {
        return mIdentifier + " dwell=" + mDwellTime + " rssi=" + mRssi + " at " + mTimeInMilli;
    }
}
