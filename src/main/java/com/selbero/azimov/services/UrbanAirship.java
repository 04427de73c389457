/*
 * Adapts the Urban Airship SDK to the app's push-service base class, reading the app key, secret
 * and GCM sender from Settings. init configures the SDK and takes off; its ready callback sets the
 * initial tags, turns on push and user notifications, and can enable background location updates.
 * Most queries and changes first check isStarted, which needs the service enabled and the SDK
 * flying, so calls made before takeoff return false, null or an empty set, or do nothing. Tags are
 * changed by read-modify-write: the current set is fetched, changed and written back as a whole.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.location.LocationRequestOptions;
import com.urbanairship.push.PushManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.pritelor.core.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UrbanAirship extends PushServiceAdapter {

    /**
     * Tag for logging purpose.
     */
    public static final String TAG = "UrbanAirship";

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isEnabledCustomForService() {
        // The service counts as configured only when an app key is set; init skips takeoff on the
        // same condition.
        return !TextUtils.isEmpty(getSettingsAppKey());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPushEnabled() {
        // Before takeoff this reports false rather than touching UAirship.shared().
        return isStarted() ? UAirship.shared().getPushManager().getUserNotificationsEnabled() : false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStarted() {
        return isEnabled() && UAirship.isFlying();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void togglePush(boolean isOptIn) {
        if (isStarted()) {
            UAirship.shared().getPushManager().setUserNotificationsEnabled(isOptIn);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(final Context context) {
        final String settingsAppKey = getSettingsAppKey();
        // Returns early with no context, when disabled, with no app key, or when already flying,
        // so a repeated call does not take off a second time.
        if ((context == null) || !isEnabled() || isStarted() || TextUtils.isEmpty(settingsAppKey)) {
            return;
        }

        final Context applicationContext = context.getApplicationContext();

        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(applicationContext);
        options.productionAppKey = settingsAppKey;
        options.productionAppSecret = getSettingsAppSecret();
        // Only the gcm transport is allowed, and its sender id comes from Settings, falling back
        // to the default string in getSettingsGcmSender when unset.
        options.allowedTransports = new String[]{"gcm"};
        options.gcmSender = getSettingsGcmSender();
        options.inProduction = true;
        options.analyticsEnabled = false;

        // Take off and configure push once the airship is ready
        UAirship.takeOff(Controller.getInstance(), options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {

                // Set device tags
                setInitialTags();

                PushManager pushManager = airship.getPushManager();
                pushManager.setPushEnabled(true);
                pushManager.setUserNotificationsEnabled(true);
                // Log the channel id
                Log.i(TAG, applicationContext.getString(R.string.app_name) + " Controller onCreate - App APID: "
                      + UAirship.shared().getPushManager().getChannelId());

                // Geo push is off unless enabled in Settings; with no overrides the request uses a
                // minimum distance of 150 and a minimum interval of 180 seconds.
                if (Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)) {
                    // Set location request options

                    LocationRequestOptions locationRequestOptions = new LocationRequestOptions.Builder()
                            .setPriority(2)
                            .setMinDistance(Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150F))
                            .setMinTime(Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180), TimeUnit.SECONDS)
                            .create();

                    UAirship.shared().getLocationManager().setLocationRequestOptions(locationRequestOptions);

                    // Enable background location updates
                    airship.getLocationManager().setLocationUpdatesEnabled(true);

                }

            }
        });

    }

    private String getSettingsAppSecret() {
        return Settings.getString("AUTH_push_notification_app_secret");
    }

    private String getSettingsAppKey() {
        return Settings.getString("AUTH_push_notification_app_key");
    }

    private String getSettingsGcmSender() {
        return Settings.getString("AUTH_push_notification_gcm_sender",
                                  "YOUR_GCM_SENDER_ID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setTags(final Set<String> tags) {
        // Replaces the whole tag set rather than merging, so callers pass the full set they want
        // kept.
        PushManager.shared().setTags(tags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDevicePushId() {
        // A started service with no shared instance or push manager still yields null instead of
        // failing.
        return isStarted() && (UAirship.shared() != null) && (UAirship.shared().getPushManager() != null)
                ? UAirship.shared().getPushManager().getChannelId()
                : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasRichPush() {
        return true;
    }

    @Override
    public void addTag(final String tag) {
        // A single tag goes through addTags, so it is merged with the current tags rather than
        // replacing them.
        Set<String> tagSet = new HashSet<String>();
        tagSet.add(tag);
        addTags(tagSet);
    }

    @Override
    public void addTags(final Set<String> tags) {
        // Any Throwable from reading or writing tags is logged as a warning and swallowed, leaving
        // the tags unchanged.
        try {
            // Get the current tags of the push service
            Set<String> pushTags = getTags();

            // Add the new ones and update the server information
            pushTags.addAll(tags);

            setTags(pushTags);
        } catch (Throwable e) {
            android.util.Log.w(TAG, e);
        }
    }

    @Override
    public void removeTags(final Set<String> tags) {
        // Before the service has started there are no tags to remove, and the SDK is not ready.
        if (!isStarted()) {
            return;
        }
        // For current tags {a, b} and a request to remove {b, c}, the set {a} is written back; an
        // absent tag is ignored.
        Set<String> pushTags = getTags();
        pushTags.removeAll(tags);
        PushManager.shared().setTags(pushTags);
    }

    @Override
    public Set<String> getTags() {
        // Starts as an empty mutable set so that callers such as addTags can add to the result
        // even before takeoff.
        Set<String> tags = new HashSet<String>();
        if (isStarted()) {
            tags = PushManager.shared().getTags();
        }
        return tags;
    }

}
