package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Aurasma app.
 */
public class AurasmaUtil {

    static final String PACKAGE = "com.aurasma.aurasma";

    /**
     * Opens the Aurasma app on channelId, or its store page when the app is missing.
     */
    public static void launchAurasma(Activity activity, String channelId) {
        // Null when the app is not installed; the store page then opens instead, without the
        // channel.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent != null) {
            intent.putExtra("channel", channelId);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        }
        activity.startActivity(intent);
    }
}
