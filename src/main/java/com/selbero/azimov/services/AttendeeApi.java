package com.selbero.azimov.services;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The attendee service: sign-in and the attendee database.
 */
public class AttendeeApi {

    static final String PREF_DB_VERSION = "attendee_db_version";

    private static final AttendeeApi sInstance = new AttendeeApi();

    public static AttendeeApi getInstance() {
        return sInstance;
    }

    /**
     * The version of the attendee database that the service last handed the app, or null.
     */
    public String getCurrentDBVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DB_VERSION, null);
    }
}
