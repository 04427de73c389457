package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.core.model.Model;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The base of the push services; getInstance() is the app's push service.
 */
public abstract class PushServiceAdapter {

    private static PushServiceAdapter sInstance;

    /**
     * Lazily makes the single UrbanAirship instance; synchronized so that concurrent first calls
     * get the same one.
     */
    public static synchronized PushServiceAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new UrbanAirship();
        }
        return sInstance;
    }

    /**
     * True when the configuration holds what the service needs.
     */
    public boolean isEnabled() {
        // Enabled depends only on the service's own check.
        return isEnabledCustomForService();
    }

    protected abstract boolean isEnabledCustomForService();

    public abstract boolean isPushEnabled();

    public abstract boolean isStarted();

    protected abstract void togglePush(boolean isOptIn);

    /**
     * Switches push notifications on or off for the user.
     */
    public void setPushEnabled(boolean isOptIn) {
        // Passes the choice straight to the service.
        togglePush(isOptIn);
    }

    public abstract void init(Context context);

    /**
     * Tags the device with the app's pid and the device language.
     */
    protected void setInitialTags() {
        // A set, so that equal values give only one tag.
        Set<String> tags = new HashSet<String>();
        tags.add(Model.sharedInstance().selectedPid());
        tags.add(Locale.getDefault().getLanguage());
        addTags(tags);
    }

    protected abstract void setTags(Set<String> tags);

    public abstract String getDevicePushId();

    public abstract boolean hasRichPush();

    public abstract void addTag(String tag);

    public abstract void addTags(Set<String> tags);

    public abstract void removeTags(Set<String> tags);

    public abstract Set<String> getTags();
}
