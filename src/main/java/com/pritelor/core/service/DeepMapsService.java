package com.pritelor.core.service;

import android.preference.PreferenceManager;

import com.selbero.azimov.Controller;

/**
 * Deep maps (venue geo ids): the switch is kept in the app's shared preferences.
 */
public class DeepMapsService {

    public static final String PREF_ENABLED = "deep_maps_enabled";

    private static final DeepMapsService sInstance = new DeepMapsService();

    public static DeepMapsService sharedInstance() {
        return sInstance;
    }

    public boolean getEnabled() {
        // Same default preferences file as Prefs, so Prefs.get(PREF_ENABLED, false) reads this
        // switch. It is off until set.
        return PreferenceManager.getDefaultSharedPreferences(Controller.getContext()).getBoolean(PREF_ENABLED, false);
    }
}
