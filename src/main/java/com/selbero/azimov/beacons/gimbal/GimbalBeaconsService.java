package com.selbero.azimov.beacons.gimbal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.selbero.azimov.Settings;
import com.selbero.azimov.beacons.BeaconService;
import com.selbero.azimov.beacons.BeaconVisit;
import com.selbero.azimov.model.otto.BusProvider;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Service monitoring Gimbal places (visits) and beacon sightings
 */
public class GimbalBeaconsService extends Service {

    private static final String TAG = "GimbalBeaconsService";

    /**
     * Listeners and the manager are static so that onDestroy can detach the same instances that
     * onCreate registered.
     */
    private static PlaceEventListener sPlaceEventListener;

    private static BeaconEventListener sBeaconEventListener;

    private static BeaconManager sBeaconManager;

    // sighting interval in seconds
    private static final int DEFAULT_SIGHTING_FREQUENCY_SEC = 10;
    private static final int DEBUG_SIGHTING_FREQUENCY_SEC   = 2;

    /**
     * Stored in seconds and multiplied by 1000 when compared with millisecond timestamps.
     */
    private static long sSightingFrequency;

    // timestamp in milli of last processed sighting
    private static long sLastProcessedSightingTime;

    // to store the entry timestamps of the detected beacons
    private static Map<String, Long> sBeaconEntryTimestamps;

    public GimbalBeaconsService() {
        Log.dev(TAG, "new instance : " + toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // retrieve the gimbal key from Settings and set it
        String gimbalKey = Settings.getString("AUTH_gimbal_api_key");
        // Without a key nothing is registered. The static listeners and manager then stay as they
        // were, so onDestroy still calls the PlaceManager even though nothing was started.
        if (TextUtils.isEmpty(gimbalKey)) {
            Log.e(TAG, "AUTH_gimbal_api_key is not set");
        } else {
            Gimbal.setApiKey(getApplication(), gimbalKey);

            // Debug builds always use the 2-second interval and ignore the setting. Otherwise the
            // setting applies, with 10 seconds as the default.
            sSightingFrequency = Util.isDebugBuild() ? DEBUG_SIGHTING_FREQUENCY_SEC
                    : Settings.getLong("CONFIG_beacon_gimbal_sighting_frequency",
                            DEFAULT_SIGHTING_FREQUENCY_SEC);
            // Resetting to 0 lets the first recognized sighting after creation pass the frequency
            // check.
            sLastProcessedSightingTime = 0L;

            // The map is kept across service restarts, so entry times survive a recreate.
            if (sBeaconEntryTimestamps == null) {
                sBeaconEntryTimestamps = new HashMap<String, Long>();
            }

            // place event listener to handle visits (entry and exit)
            sPlaceEventListener = new PlaceEventListener() {

                @Override
                public void onVisitStart(Visit visit) {
                    super.onVisitStart(visit);
                    Log.d(TAG, "onVisitStart: " + visit);
                    BeaconVisit beaconVisit = new BeaconVisit(
                            trimNonDigitsInName(visit.getPlace().getName()), null, null,
                            visit.getArrivalTimeInMillis());
                    // The name is trimmed the same way as sightings, so the visit identifiers
                    // match the keys used in processSighting.
                    BusProvider.post(new BeaconService.OnArrival(beaconVisit));

                    // store entry timestamp for further processing
                    sBeaconEntryTimestamps.put(beaconVisit.getIdentifier(),
                            beaconVisit.getTimeInMilli());

                }

                @Override
                public void onVisitEnd(Visit visit) {
                    super.onVisitEnd(visit);
                    Log.d(TAG, "onVisitEnd: " + visit);
                    BeaconVisit beaconVisit = new BeaconVisit(
                            trimNonDigitsInName(visit.getPlace().getName()), null, null,
                            visit.getDepartureTimeInMillis());
                    BusProvider.post(new BeaconService.OnDeparture(beaconVisit));

                    // remove entry timestamp
                    sBeaconEntryTimestamps.remove(beaconVisit.getIdentifier());
                }
            };
            PlaceManager pm = PlaceManager.getInstance();
            pm.addListener(sPlaceEventListener);
            pm.startMonitoring();

            // beacon event listener to process sightings
            sBeaconEventListener = new BeaconEventListener() {

                @Override
                public void onBeaconSighting(BeaconSighting beaconSighting) {
                    super.onBeaconSighting(beaconSighting);
                    checkSightingFrequency(beaconSighting);
                }

            };
            sBeaconManager = new BeaconManager();
            sBeaconManager.addListener(sBeaconEventListener);
            sBeaconManager.startListening();
        }

    }

    /**
     * If the identifier contains non digit character like "-" it must be
     * removed so everything matches
     *
     * @param name provided by Gimbal
     * @return a clean name with only digits and dots
     */
    private String trimNonDigitsInName(String name) {
        // Keeps only digits and dots. For example, "12-34.5" becomes "1234.5". A null name throws.
        return name.replaceAll("[^\\d.]", "");
    }

    /**
     * Used to check and filter beacon sightings, a valid sighting should have
     * an identifier recognized by us and come at least the sighting frequency
     * after the last processed sighting
     */
    private void checkSightingFrequency(BeaconSighting beaconSighting) {

        // gimbal beacon name trimmed of everything but digits and dots
        boolean isRecognized = false;
        Beacon gimbalBeacon = beaconSighting.getBeacon();
        if (gimbalBeacon != null) {
            String beaconName = gimbalBeacon.getName().replaceAll("[^\\d.]", "");
            Log.d(TAG, "Found beacon " + beaconName);
            // Only beacons listed in BeaconService.sMapBeaconDevices are processed.
            isRecognized = BeaconService.sMapBeaconDevices.get(beaconName) != null;
        }

        boolean flagEntry = isRecognized;
        // The throttle is global across all beacons. With a 10-second frequency, a sighting at
        // 15,000 ms after one processed at 6,000 ms is dropped, because the gap is 9,000 ms, which
        // is less than 10,000 ms.
        flagEntry = flagEntry && (beaconSighting.getTimeInMillis()
                - sLastProcessedSightingTime) >= (sSightingFrequency * 1000);
        if (flagEntry) {
            // update last valid timestamp
            sLastProcessedSightingTime = beaconSighting.getTimeInMillis();
            processSighting(beaconSighting);
        }

    }

    /**
     * If sighting considered valid, process it to calculate dwell time
     */
    private void processSighting(BeaconSighting beaconSighting) {
        String identifier = trimNonDigitsInName(beaconSighting.getBeacon().getName());
        // If no visit start recorded an entry, the first processed sighting becomes the entry, so
        // its dwell time is 0.
        if (!sBeaconEntryTimestamps.containsKey(identifier)) {
            sBeaconEntryTimestamps.put(identifier, beaconSighting.getTimeInMillis());
        }
        Long timeOfEntry = sBeaconEntryTimestamps.get(identifier);

        // calculate the beacon sighting's dwell time
        long dwellTimeInMilli = 0L;
        if (timeOfEntry != null) {
            // For example, an entry at 1,000 ms and a sighting at 31,000 ms give a dwell time of
            // 30,000 ms.
            dwellTimeInMilli = beaconSighting.getTimeInMillis() - timeOfEntry;
        }

        BeaconVisit beaconVisit = new BeaconVisit(identifier, dwellTimeInMilli,
                beaconSighting.getRSSI(),
                beaconSighting.getTimeInMillis());
        Log.dev(TAG, "processSighting: " + beaconVisit);
        BusProvider.post(new BeaconService.OnReceivedSighting(beaconVisit));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // remove place monitoring
        PlaceManager.getInstance().removeListener(sPlaceEventListener);
        PlaceManager.getInstance().stopMonitoring();

        // remove bluetooth scan listening
        if (sBeaconManager != null) {
            sBeaconManager.removeListener(sBeaconEventListener);
            sBeaconManager.stopListening();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service does not support binding
        return null;
    }

    /**
     * Beacon monitoring through this service is on unless the setting turns it off.
     */
    public static boolean isEnabled() {
        return Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", true);
    }

}
