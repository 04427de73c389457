/*
 * Gets the support loader manager of an activity.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

/**
 * Support library helpers.
 */
public class SupportUtil {

    /**
     * Throws ClassCastException unless activity is a support FragmentActivity.
     */
    public static LoaderManager getSupportLoader(Activity activity) {
        return ((FragmentActivity) activity).getSupportLoaderManager();
    }
}
