package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Sharing to Facebook, through the Facebook app.
 */
public class FacebookApi {

    static final String PACKAGE = "com.facebook.katana";

    private static final FacebookApi sInstance = new FacebookApi();

    public static FacebookApi getInstance() {
        return sInstance;
    }

    /**
     * Shares a post (its name, caption, description, the user's message and a picture) with the
     * Facebook app.
     */
    public void shareViaFacebook(Activity activity, String name, String caption, String description, String message, String pictureUrl) {
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined by newlines in this order, message first; e.g. message "Hi"
        // and name "Gig" give "Hi\nGig".
        for (String part : new String[]{message, name, caption, description, pictureUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        // setPackage limits the send to the Facebook app; startActivity throws
        // ActivityNotFoundException when that app is not installed.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name).putExtra(Intent.EXTRA_TEXT, text.toString()));
    }
}
