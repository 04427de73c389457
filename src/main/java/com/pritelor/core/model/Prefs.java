/*
 * Reads and writes boolean flags and debug settings in the app's default shared preferences,
 * reached through the instance returned by sharedInstance. Each accessor looks the preferences up
 * again through Controller.getContext(), so none of them can be used before the Application's
 * onCreate has stored its instance. Each setter writes with apply(), which stores the change in
 * memory at once and writes it to disk asynchronously.
 */
package com.pritelor.core.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selbero.azimov.Controller;

import java.util.Date;

/**
 * The app's shared preferences: flags by key and the debug preferences.
 */
public class Prefs {

    /**
     * Created when the class loads; the class holds no fields of its own, so this instance only
     * gives access to the methods.
     */
    private static final Prefs sInstance = new Prefs();

    public static Prefs sharedInstance() {
        return sInstance;
    }

    /**
     * Fetched on each call and never cached, so the class keeps no reference to a context.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Controller.getContext());
    }

    public boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean debugMode() {
        return prefs().getBoolean("debug_mode", false);
    }

    public void setDebugMode(boolean on) {
        prefs().edit().putBoolean("debug_mode", on).apply();
    }

    public boolean debugShowComingSoonPids() {
        return prefs().getBoolean("debug_show_coming_soon_pids", false);
    }

    public void setDebugShowComingSoonPids(boolean on) {
        prefs().edit().putBoolean("debug_show_coming_soon_pids", on).apply();
    }

    public boolean debugDisableSslPinning() {
        return prefs().getBoolean("debug_disable_ssl_pinning", false);
    }

    public void setDebugDisableSslPinning(boolean on) {
        prefs().edit().putBoolean("debug_disable_ssl_pinning", on).apply();
    }

    /**
     * The date and time the app is to take as now when debugging, or null when unset.
     */
    public Date debugDateTime() {
        // -1 marks an unset value; setDebugDatetime(null) removes the key, and a missing key also
        // reads as -1.
        long millis = prefs().getLong("debug_datetime", -1);
        return millis == -1 ? null : new Date(millis);
    }

    /**
     * null removes the key so that debugDateTime returns null; any other date is stored as its
     * epoch milliseconds.
     */
    public void setDebugDatetime(Date date) {
        if (date == null) {
            prefs().edit().remove("debug_datetime").apply();
        } else {
            prefs().edit().putLong("debug_datetime", date.getTime()).apply();
        }
    }
}
