package com.selbero.azimov;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pritelor.core.model.ConfigReader;
import com.pritelor.core.model.Model;
import com.pritelor.core.util.Log;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;

/**
 * The framework's Application: keeps the instance, sets up logging and the configuration, and
 * opens the screen registered for a Nav.
 */
public class Controller extends Application {

    private static final String TAG = "eb.Controller";

    private static Controller sInstance;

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
        sInstance = this;
        Log.initialize(this);
        ConfigReader.load(this);
        Model.init(this);
        Nav.regCustom("/push_messages", "com.selbero.azimov.fragments.PushMessageList_Fragment");
        PushServiceAdapter.getInstance().init(this);
    }

    /**
     * Opens the screen registered for the Nav's path: an Activity is started, any other screen is
     * shown by the launcher activity.
     */
    public void handleNav(Nav nav) {
        Class<?> screen;
        try {
            screen = Class.forName(nav.getClassName());
        } catch (Exception e) {
            Log.e(TAG, "No screen for " + nav.getUri(), e);
            return;
        }
        Class<?> activity = Activity.class.isAssignableFrom(screen) ? screen : MainActivity.class;
        startActivity(new Intent(this, activity).setData(nav.getUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
