/*
 * Stand-in for the Gimbal SDK's Beacon (a device SDK, not served here): a beacon by its name.
 */
package com.gimbal.android;

public class Beacon {

    private final String mName;

    public Beacon(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
