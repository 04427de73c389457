package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.DataUtil;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The attendee service (CONFIG_attendee_url): sign-in, the signed-in profile (kept by the app) and
 * the attendee database's version.
 */
public class AttendeeApi {

    /**
     * Key of the attendee database version, written by login from the profile's db_version field.
     */
    static final String PREF_DB_VERSION = "attendee_db_version";
    private static final String PREF_PROFILE = "attendee_profile";

    /**
     * Posted when an attendee signed in.
     */
    public static class OnAttendeeLogin {
    }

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

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Controller.getContext());
    }

    /**
     * Signed in means a stored profile that still parses; context is not used.
     */
    public boolean isLoggedIn(Context context) {
        return getProfile() != null;
    }

    /**
     * The signed-in attendee's profile, or null.
     */
    public Profile getProfile() {
        // Any failure to read or parse the stored JSON reads as signed out instead of throwing.
        try {
            String json = prefs().getString(PREF_PROFILE, null);
            return json == null ? null : new Profile(new JSONObject(json));
        } catch (Exception e) {
            Log.e("AttendeeApi", "getProfile", e);
            return null;
        }
    }

    /**
     * Signs in with email: posts it to the service, keeps the profile (and the attendee database
     * version) it answers, and posts OnAttendeeLogin on the main thread.
     */
    public void login(final String email) {
        // The network and preference work run off the calling thread; each call starts a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Settings.getString("CONFIG_attendee_url");
                    // setDoOutput makes HttpURLConnection send a POST with the form-encoded body
                    // written below.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "/login").openConnection();
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    String profile = new String(DataUtil.bytesFromStream(connection.getInputStream()), "UTF-8");
                    // The profile and its db_version are stored in one commit; a profile without
                    // db_version removes the stored version.
                    prefs().edit().putString(PREF_PROFILE, profile)
                            .putString(PREF_DB_VERSION, new JSONObject(profile).optString("db_version", null)).commit();
                    // OnAttendeeLogin goes out only after the commit, on the main thread, so
                    // subscribers read the new profile.
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new OnAttendeeLogin());
                        }
                    });
                } catch (Exception e) {
                    // On any failure nothing is stored and no event is posted, so the caller hears
                    // nothing.
                    Log.e("AttendeeApi", "login", e);
                }
            }
        }).start();
    }
}
