/*
 * Stand-in for the Gimbal SDK's Visit (a device SDK, not served here): a stay at a place.
 */
package com.gimbal.android;

public class Visit {

    private final Place mPlace;
    private final long mArrival;
    private final long mDeparture;

    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        mPlace = place;
        mArrival = arrivalTimeInMillis;
        mDeparture = departureTimeInMillis;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrival;
    }

    public long getDepartureTimeInMillis() {
        return mDeparture;
    }
}
