/*
 * Application subclass that stores itself in a static field so the rest of the app can reach it
 * and its Context statically. On creation it sets up logging, configuration and the model,
 * registers paths with screen class names for Nav, tracks the resumed activity, and starts the
 * push and beacon services. handleNav turns a Nav into an explicit intent. It uses the resumed
 * activity only for bug reports and lets the screen class decide whether it is started itself or
 * hosted by MainActivity. The static accessors return null until onCreate has run.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritelor.core.model.ConfigReader;
import com.pritelor.core.model.Model;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;

/**
 * The framework's Application: keeps the instance, sets up logging and the configuration, and
 * opens the screen registered for a Nav.
 */
public class Controller extends Application {

    private static final String TAG = "eb.Controller";

    /**
     * Set in onCreate; getInstance, sharedInstance and getContext all return this same field.
     */
    private static Controller sInstance;

    /**
     * The activity between its onActivityResumed and onActivityPaused, else null; only handleNav
     * reads it.
     */
    private Activity mCurrentActivity;

    public static Controller getInstance() {
        return sInstance;
    }

    public static Controller sharedInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below so that code they reach can use the static
        // accessors, as Prefs and Settings do.
        sInstance = this;
        Log.initialize(this);
        // Loaded before the services start, because Settings reads every value through
        // ConfigReader.
        ConfigReader.load(this);
        Model.init(this);
        // Class names are given as strings, so a renamed or moved class is not caught at compile
        // time.
        Nav.regCustom("/push_messages", "com.selbero.azimov.fragments.PushMessageList_Fragment");
        Nav.regCustom("/debug", "com.pritelor.core.fragment.Debug_Fragment");
        Nav.regCustom("/details", "com.selbero.azimov.fragments.Details_F");
        Nav.regCustom("/internal_map_detail", "com.selbero.azimov.fragments.DetailMapFragment");
        Nav.regCustom("/places", "com.selbero.azimov.fragments.Places_F");
        Nav.regCustom("/venue_filter", "com.selbero.azimov.fragments.VenueFilter_F");
        Nav.regCustom("/beacon_debug", "com.selbero.azimov.beacons.BeaconDebug_Fragment");
        Nav.regCustom("/game", "com.selbero.azimov.game.Game_Fragment");
        Nav.regCustom("/game_action", "com.selbero.azimov.game.GameActionDetails_Fragment");
        Nav.regCustom("/leaderboard", "com.selbero.azimov.game.Leaderboard_Fragment");
        Nav.regCustom("/richpushmessage", "com.selbero.azimov.fragments.RichPushMessage_Fragment");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the recorded one, so a late pause of an
                // older activity does not wipe a newer one that has resumed.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        PushServiceAdapter.getInstance().init(this);
        // Started after Model.init because start queries the schedule database through Model.
        BeaconService.start(this);
        if (GimbalBeaconsService.isEnabled()) {
            startService(new Intent(this, GimbalBeaconsService.class));
        }
    }

    /**
     * Opens the screen registered for the Nav's path: an Activity is started, any other screen is
     * shown by the launcher activity. /report_bug sends a bug report of the current screen.
     */
    public void handleNav(Nav nav) {
        // A bug report needs a resumed activity; with none, /report_bug falls through and is
        // handled like any other path.
        if ("/report_bug".equals(nav.getUri().getPath()) && mCurrentActivity != null) {
            Util.reportBug(mCurrentActivity);
            return;
        }
        Class<?> screen;
        try {
            // Any failure to load the class, including a null name, is logged and the Nav is
            // dropped.
            screen = Class.forName(nav.getClassName());
        } catch (Exception e) {
            Log.e(TAG, "No screen for " + nav.getUri(), e);
            return;
        }
        // Activity subclasses are started directly; any other screen is started through
        // MainActivity, which reads the Uri from the intent data.
        Class<?> activity = Activity.class.isAssignableFrom(screen) ? screen : MainActivity.class;
        // FLAG_ACTIVITY_NEW_TASK is needed because this starts from the Application context, not
        // from an activity.
        startActivity(new Intent(this, activity).setData(nav.getUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
