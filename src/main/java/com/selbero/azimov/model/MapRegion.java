package com.selbero.azimov.model;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pritelor.core.model.Model;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.SqlQuery;

import java.io.IOException;

/**
 * The map regions (map_region table): a venue's region is the one of the venue or of its main
 * venue; the current region is the one the user picked, else the first.
 */
public class MapRegion {

    /**
     * Matches the region of the venue and of its main venue; true sorts as 1, so with DESC the
     * venue's own region wins and the main venue's is used only when the venue has none.
     */
    private static final String OF_VENUE = " FROM map_region AS mr JOIN venue AS v ON mr.venue_ref IN (v.serial, v.venue_main_ref)"
            + " WHERE v.serial = ? ORDER BY mr.venue_ref = v.serial DESC LIMIT 1";

    /**
     * The region of the venue: serial, name, overlay_url, centre latitude, centre longitude, zoom.
     */
    public static SqlQuery getMapRegionDataFromSerial(long venueSerial) {
        // Callers read the columns in this order.
        return new SqlQuery().sqlAppend("SELECT mr.serial, mr.name, mr.overlay_url, mr.center_lat, mr.center_lng, mr.zoom" + OF_VENUE, venueSerial);
    }

    /**
     * The tile package URL of the venue's region, or null.
     */
    public static String getOverlayUrlFromVenueSerial(Context context, long venueSerial) {
        return Model.sharedInstance().getScheduleDb().getString("SELECT mr.overlay_url" + OF_VENUE, venueSerial);
    }

    private static final String PREF_CURRENT = "current_map_region";

    private static SqliteDB db() {
        return Model.sharedInstance().getScheduleDb();
    }

    public static long getCurrentMapRegionSerial(Context context) {
        // -1 when the user never picked a region.
        long picked = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_CURRENT, -1);
        // The picked serial sorts first if it still exists, else the lowest serial: picked 7
        // missing, with serials 3 and 5, gives 3.
        Long serial = db().getLong("SELECT serial FROM map_region ORDER BY serial = ? DESC, serial LIMIT 1", picked);
        // -1 when the table is empty.
        return serial == null ? -1 : serial;
    }

    public static void setCurrentMapRegionSerial(Context context, long serial) {
        // apply writes in the background, but a read right after already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_CURRENT, serial).apply();
    }

    public static int getCount(Context context) {
        return db().getInteger("SELECT COUNT(*) FROM map_region");
    }

    private static String current(Context context, String column) {
        // With no regions this asks for serial -1.
        return db().getString("SELECT " + column + " FROM map_region WHERE serial = ?", getCurrentMapRegionSerial(context));
    }

    public static String getCurrentOverlayUrl(Context context) {
        return current(context, "overlay_url");
    }

    public static String getCurrentKmlUrl(Context context) {
        return current(context, "kml_url");
    }

    public static String getCurrentMapRegionNameSubtitle(Context context) {
        return current(context, "name");
    }

    /**
     * True when the app ships the region's overlay: an asset named as the overlay's file, with the
     * overlay asset extension (http://host/pag2015.zip: pag2015.mp3).
     */
    public static boolean isMapRegionPackaged(Context context, String overlayUrl) {
        // A null URL, or one with no path segment, gives false.
        String name = overlayUrl == null ? null : Uri.parse(overlayUrl).getLastPathSegment();
        if (name == null) {
            return false;
        }
        try {
            // Only the last extension is dropped: pag2015.v2.zip becomes pag2015.v2. Opening is
            // only a test of existence, so the stream is closed at once.
            context.getAssets().open(name.replaceFirst("\\.[^.]*$", "") + MapUtil.assetsOverlayExtension).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
