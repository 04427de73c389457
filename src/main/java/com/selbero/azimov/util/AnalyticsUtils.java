/*
 * A singleton whose tracking calls only write a line to the log under the "Analytics" tag; nothing
 * is stored or sent elsewhere.
 */
package com.selbero.azimov.util;

import com.pritelor.core.util.Log;

/**
 * The app's analytics tracker: page views and events go to the log.
 */
public class AnalyticsUtils {

    private static final String TAG = "Analytics";

    private static final AnalyticsUtils sInstance = new AnalyticsUtils();

    public static AnalyticsUtils getInstance() {
        return sInstance;
    }

    public void trackPageView(String pageUri) {
        Log.i(TAG, "page " + pageUri);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " " + action + " " + label);
    }

    /**
     * The value follows the label, e.g. ("map", "tap", "pin", 3) logs "event map tap pin 3".
     */
    public void trackEvent(String pageUri, String action, String label, int value) {
        Log.i(TAG, "event " + pageUri + " " + action + " " + label + " " + value);
    }
}
