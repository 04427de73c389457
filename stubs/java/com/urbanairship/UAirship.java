/*
 * Stand-in for Urban Airship's UAirship, the push service's entry point (a push service, not
 * rebuilt here): take-off keeps the options and calls back ready at once; it then flies with one
 * push manager, rich-push manager and location manager.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sShared;

    private final Application mApplication;
    private final AirshipConfigOptions mOptions;
    private final PushManager mPushManager = new PushManager();
    private final RichPushManager mRichPushManager = new RichPushManager();
    private final UALocationManager mLocationManager = new UALocationManager();

    private UAirship(Application application, AirshipConfigOptions options) {
        mApplication = application;
        mOptions = options;
    }

    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        sShared = new UAirship(application, options);
        // Calls back at once on the caller's thread, before takeOff returns.
        callback.onAirshipReady(sShared);
    }

    public static boolean isFlying() {
        return sShared != null;
    }

    public static UAirship shared() {
        return sShared;
    }

    /** Ends the flight (the stand-in's reset for a new app start). */
    public static void land() {
        sShared = null;
    }

    public Application getApplicationContext() {
        return mApplication;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return mOptions;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public RichPushManager getRichPushManager() {
        return mRichPushManager;
    }

    public UALocationManager getLocationManager() {
        return mLocationManager;
    }
}
