package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * View helpers of the framework.
 */
public class ViewUtil {

    /**
     * Shows msg in an alert with an OK button, on the activity's UI thread.
     */
    public static void displayAlertMsgOnUI(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
