package com.selbero.azimov.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.selbero.azimov.R;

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

    /**
     * The app's list look: a thin divider in the divider colour.
     */
    public static void applyListStyle(Activity activity, ListView listView) {
        listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.list_divider, activity.getTheme())));
        listView.setDividerHeight(1);
    }
}
