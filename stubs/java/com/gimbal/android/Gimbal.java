/*
 * Stand-in for the Gimbal beacons SDK's Gimbal (a device SDK, not served here): keeps the API key.
 */
package com.gimbal.android;

import android.app.Application;

public class Gimbal {

    private static String sApiKey;

    public static void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }

    public static String getApiKey() {
        return sApiKey;
    }
}
