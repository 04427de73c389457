/*
 * Robolectric tests that drive the beacon service through the Gimbal manager classes and collect
 * what it posts on the Otto bus. The test instance registers itself on the bus so its three
 * @Subscribe methods record arrivals, departures and sightings in lists. Notification counts come
 * from the shadow NotificationManager. Each test starts the service through start(), which seeds a
 * beacon_device row, then delivers visits and sightings and destroys the service before asserting.
 * The static trigger limits on BeaconService are set either directly or through the beacon debug
 * screen.
 */
package com.selbero.azimov.beacons;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.pritelor.core.model.Rows;
import com.selbero.azimov.R;
import com.selbero.azimov.beacons.gimbal.GimbalBeaconsService;
import com.selbero.azimov.model.otto.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static com.selbero.azimov.controllers.DetailMapTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private final List<BeaconVisit> mArrivals = new ArrayList<BeaconVisit>();
    private final List<BeaconVisit> mDepartures = new ArrayList<BeaconVisit>();
    private final List<BeaconVisit> mSightings = new ArrayList<BeaconVisit>();

    @Subscribe
    public void onArrival(BeaconService.OnArrival arrival) {
        mArrivals.add(arrival.visit);
    }

    @Subscribe
    public void onDeparture(BeaconService.OnDeparture departure) {
        mDepartures.add(departure.visit);
    }

    @Subscribe
    public void onSighting(BeaconService.OnReceivedSighting sighting) {
        mSightings.add(sighting.visit);
    }

    /** The app's start with beacon devices in the data, and the service it starts. */
    private static ServiceController<GimbalBeaconsService> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The application is expected to have started the beacon service at launch, so the next
        // started service is checked before anything else starts one.
        assertEquals(GimbalBeaconsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Rows.sql("INSERT INTO beacon_device (identifier, message) VALUES ('12.34', 'Welcome to the pool')");
        BeaconService.start(app);
        // Only onCreate runs here; each caller destroys the returned controller to end the
        // service.
        return Robolectric.buildService(GimbalBeaconsService.class).create();
    }

    private static void sight(String beacon, long time, int rssi) {
        BeaconManager.deliver(new BeaconSighting(new Beacon(beacon), time, rssi));
    }

    private static int notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void visitsAndSightingsReachTheBusWithinTheSightingFrequency() {
        // The limit is set before the service starts; under it the final check expects exactly
        // three notifications.
        BeaconService.sAllowedTriggersCount = 3;
        ServiceController<GimbalBeaconsService> service = start();
        BusProvider.getInstance().register(this);
        try {
            PlaceManager.getInstance().deliver(new Visit(new Place("B-12.34"), 1001000, 0), false);
            // Dwell time is the sighting time minus the arrival at 1001000, so 1005000 gives 4000
            // and 1015000 gives 14000. The 1014000 sighting, 9000 ms after the accepted one, is
            // expected to be dropped, and the unknown Gym 99 beacon posts nothing, which leaves
            // two sightings.
            sight("B-12.34", 1005000, -60);
            sight("B-12.34", 1014000, -61);
            sight("Gym 99", 1020000, -50);
            sight("B-12.34", 1015000, -62);
            // The departure visit keeps the arrival time and adds 1030000 as its departure, which
            // is the time the departure event is expected to report.
            PlaceManager.getInstance().deliver(new Visit(new Place("B-12.34"), 1001000, 1030000), true);
        } finally {
            BusProvider.getInstance().unregister(this);
            service.destroy();
        }
        assertEquals("12.34", mArrivals.get(0).getIdentifier());
        assertEquals(1001000, mArrivals.get(0).getTimeInMilli());
        assertEquals(1030000, mDepartures.get(0).getTimeInMilli());
        assertEquals(2, mSightings.size());
        assertEquals(4000L, (long) mSightings.get(0).getDwellTime());
        assertEquals(14000L, (long) mSightings.get(1).getDwellTime());
        assertEquals(-62, (int) mSightings.get(1).getRssi());
        assertEquals(3, notifications());

        // After destroy, neither the place manager nor any beacon listener may still be active.
        assertFalse(PlaceManager.getInstance().isMonitoring() || BeaconManager.isAnyListening());
    }

    @Test
    public void aConfiguredOrDebugFrequencyAndNoKeyNoRegistration() throws Exception {
        // With the frequency configured as 30, a second sighting 20000 ms after the first is
        // expected to be dropped, leaving one.
        Rows.config("CONFIG_beacon_gimbal_sighting_frequency", 30);
        ServiceController<GimbalBeaconsService> service = start();
        BusProvider.getInstance().register(this);
        sight("12.34", 100000, -60);
        sight("12.34", 120000, -60);
        service.destroy();
        assertEquals(1, mSightings.size());

        // In a debug build the configured frequency is expected not to apply: two sightings 2000
        // ms apart both arrive, raising the count from 1 to 3.
        com.pritelor.core.util.LogTest.setDebuggable(true);
        service = Robolectric.buildService(GimbalBeaconsService.class).create();
        sight("12.34", 200000, -60);
        sight("12.34", 202000, -60);
        service.destroy();
        BusProvider.getInstance().unregister(this);
        assertEquals(3, mSightings.size());

        // With the key configured empty, creating the service is expected to leave no place
        // listener and no monitoring.
        Rows.config("AUTH_gimbal_api_key", "");
        Robolectric.buildService(GimbalBeaconsService.class).create();
        assertTrue(PlaceManager.getInstance().getListeners().isEmpty());
        assertFalse(PlaceManager.getInstance().isMonitoring() || BeaconManager.isAnyListening());
    }

    @Test
    public void theDebugScreenLimitsTheTriggersInAPeriod() {
        ServiceController<GimbalBeaconsService> service = start();
        // open() routes the nav path through the application and builds the MainActivity that it
        // starts.
        FragmentActivity activity = open("/beacon_debug");
        ((EditText) activity.findViewById(R.id.beacon_allowed_triggers_count)).setText("2");
        ((EditText) activity.findViewById(R.id.beacon_allowed_triggers_period)).setText("60");
        // Applying a count of 2 and a period of 60 sets the static fields; four visits delivered
        // within that period then yield two notifications.
        clickApply(activity);
        assertEquals(2, BeaconService.sAllowedTriggersCount);
        assertEquals(60, BeaconService.sAllowedTriggersPeriodSec);
        for (int i = 0; i < 4; i++) {
            PlaceManager.getInstance().deliver(new Visit(new Place("12.34"), i, 0), false);
        }
        service.destroy();
        assertEquals(2, notifications());

        ((EditText) activity.findViewById(R.id.beacon_allowed_triggers_count)).setText("");
        // An empty count is expected to be ignored, which keeps the previous value of 2.
        clickApply(activity);
        assertEquals(2, BeaconService.sAllowedTriggersCount);
    }

    /**
     * The apply control is taken as the third child of the form that holds the count field, so
     * this depends on that layout order.
     */
    private static void clickApply(FragmentActivity activity) {
        android.view.ViewGroup form = (android.view.ViewGroup) activity.findViewById(R.id.beacon_allowed_triggers_count).getParent();
        form.getChildAt(2).performClick();
    }
}
