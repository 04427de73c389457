/*
 * Stand-in for Urban Airship's UALocationManager (a push service, not rebuilt here): keeps the
 * location request options and whether updates are on.
 */
package com.urbanairship.location;

public class UALocationManager {

    private LocationRequestOptions mOptions;
    private boolean mUpdatesEnabled;

    public LocationRequestOptions getLocationRequestOptions() {
        return mOptions;
    }

    public void setLocationRequestOptions(LocationRequestOptions options) {
        mOptions = options;
    }

    public boolean isLocationUpdatesEnabled() {
        return mUpdatesEnabled;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        mUpdatesEnabled = enabled;
    }
}
