/*
 * Loads the beacon_device table into a static map from identifier to message. As a bus subscriber
 * it turns arrivals and sightings of known identifiers into notifications and only logs
 * departures. Rate limiting keeps a list of fire times in the instance: before each trigger,
 * entries older than the period are pruned, and the trigger is dropped once the remaining entries
 * reach the limit. Calling start again reloads the map and unregisters the previous instance, so
 * only the new one receives events, and it begins with an empty history.
 */
package com.selbero.azimov.beacons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.model.Model;
import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fires the beacon triggers: the arrival at a known beacon device (beacon_device table), or a
 * sighting of one, notifies its message; at most sAllowedTriggersCount triggers fire in any
 * sAllowedTriggersPeriodSec seconds.
 */
public class BeaconService {

    private static final String TAG = "BeaconService";
    private static final String CHANNEL = "beacons";

    /** The known beacon devices' messages, by identifier (digits and dots). */
    public static Map<String, String> sMapBeaconDevices = new HashMap<String, String>();

    /**
     * Read on every trigger, so a change takes effect with the next event; the defaults allow 3
     * triggers per 3600 seconds.
     */
    public static long sAllowedTriggersCount = 3;
    public static long sAllowedTriggersPeriodSec = 3600;

    private static BeaconService sInstance;

    private final Context mContext;
    /**
     * Epoch milliseconds of the triggers still inside the window, oldest first; only touched
     * inside the synchronized trigger.
     */
    private final List<Long> mFired = new ArrayList<Long>();

    /** Posted when the device arrives at a beacon. */
    public static class OnArrival {
        public final BeaconVisit visit;

        public OnArrival(BeaconVisit visit) {
            this.visit = visit;
        }
    }

    /** Posted when the device leaves a beacon. */
    public static class OnDeparture {
        public final BeaconVisit visit;

        public OnDeparture(BeaconVisit visit) {
            this.visit = visit;
        }
    }

    /** Posted for a sighting of a known beacon. */
    public static class OnReceivedSighting {
        public final BeaconVisit visit;

        public OnReceivedSighting(BeaconVisit visit) {
            this.visit = visit;
        }
    }

    private BeaconService(Context context) {
        mContext = context;
    }

    /**
     * Loads the known beacon devices and starts receiving the beacon events.
     */
    public static synchronized void start(Context context) {
        if (sInstance != null) {
            // Without this, the old instance would stay subscribed and each event would be handled
            // twice.
            BusProvider.getInstance().unregister(sInstance);
        }
        Map<String, String> devices = new HashMap<String, String>();
        Cursor rows = Model.sharedInstance().getScheduleDb().query("SELECT identifier, message FROM beacon_device");
        while (rows.moveToNext()) {
            devices.put(rows.getString(0), rows.getString(1));
        }
        rows.close();
        // The map is filled completely before it replaces the old one.
        sMapBeaconDevices = devices;
        // Only the application context is kept, so the service holds no activity.
        sInstance = new BeaconService(context.getApplicationContext());
        BusProvider.getInstance().register(sInstance);
    }

    @Subscribe
    public void onArrival(OnArrival arrival) {
        trigger(arrival.visit);
    }

    @Subscribe
    public void onReceivedSighting(OnReceivedSighting sighting) {
        trigger(sighting.visit);
    }

    @Subscribe
    public void onDeparture(OnDeparture departure) {
        Log.d(TAG, "left " + departure.visit);
    }

    private synchronized void trigger(BeaconVisit visit) {
        // Identifiers missing from the table at the last start are ignored and do not count toward
        // the limit.
        String message = sMapBeaconDevices.get(visit.getIdentifier());
        if (message == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Goes backwards so that remove(i) does not shift entries still to be checked.
        for (int i = mFired.size() - 1; i >= 0; i--) {
            // At the default of 3600 s, an entry exactly 3,600,000 ms old is already pruned.
            if (now - mFired.get(i) >= sAllowedTriggersPeriodSec * 1000) {
                mFired.remove(i);
            }
        }
        // With the defaults, fires at minutes 0, 10 and 20 make one at minute 30 drop. At minute
        // 60 the first entry is pruned, leaving 2, so that trigger fires. Dropped triggers are not
        // recorded.
        if (mFired.size() >= sAllowedTriggersCount) {
            Log.d(TAG, "trigger limit reached, dropped " + visit);
            return;
        }
        mFired.add(now);
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called on every trigger; Android accepts repeated creation of a channel with the same
        // id.
        notifications.createNotificationChannel(new NotificationChannel(CHANNEL, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // The id is the identifier's hash plus the window count after adding, e.g. hash+1, hash+2
        // and hash+3 for three fires of one beacon in a window; an id that repeats replaces the
        // notification already shown.
        notifications.notify(visit.getIdentifier().hashCode() + mFired.size(), new Notification.Builder(mContext, CHANNEL)
                .setSmallIcon(R.drawable.ic_mail_unread).setContentTitle(mContext.getString(R.string.app_name)).setContentText(message).build());
    }
}
