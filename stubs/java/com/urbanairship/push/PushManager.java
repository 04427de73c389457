/*
 * Stand-in for Urban Airship's PushManager (a push service, not rebuilt here): keeps the push and
 * notification flags, the tags and a channel id; deliverPush hands a push to the app as the
 * service would, in a broadcast to the app's package.
 */
package com.urbanairship.push;

import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final String mChannelId = UUID.randomUUID().toString();
    private boolean mPushEnabled;
    private boolean mUserNotificationsEnabled;
    private Set<String> mTags = new HashSet<String>();

    public static PushManager shared() {
        return UAirship.shared().getPushManager();
    }

    public String getChannelId() {
        return mPushEnabled ? mChannelId : null;
    }

    public void setPushEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public Set<String> getTags() {
        return new HashSet<String>(mTags);
    }

    public void setTags(Set<String> tags) {
        mTags = new HashSet<String>(tags);
    }

    /**
     * Delivers a push (its id, alert text and extras, such as a url) to the app, when user
     * notifications are on.
     */
    public void deliverPush(String pushId, String alert, Intent extras) {
        if (mPushEnabled && mUserNotificationsEnabled) {
            Intent intent = new Intent(ACTION_PUSH_RECEIVED).putExtras(extras)
                    .putExtra(EXTRA_PUSH_ID, pushId).putExtra(EXTRA_ALERT, alert);
            UAirship.shared().getApplicationContext().sendBroadcast(
                    intent.setPackage(UAirship.shared().getApplicationContext().getPackageName()));
        }
    }
}
