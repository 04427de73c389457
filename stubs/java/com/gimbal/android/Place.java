/*
 * Stand-in for the Gimbal SDK's Place (a device SDK, not served here): a monitored place.
 */
package com.gimbal.android;

public class Place {

    private final String mName;

    public Place(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
