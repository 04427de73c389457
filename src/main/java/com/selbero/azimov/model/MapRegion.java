package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.core.model.Model;
import com.selbero.azimov.util.SqlQuery;

/**
 * The map regions (map_region table): a venue's region is the one of the venue or of its main
 * venue.
 */
public class MapRegion {

    private static final String OF_VENUE = " FROM map_region AS mr JOIN venue AS v ON mr.venue_ref IN (v.serial, v.venue_main_ref)"
            + " WHERE v.serial = ? ORDER BY mr.venue_ref = v.serial DESC LIMIT 1";

    /**
     * The region of the venue: serial, name, overlay_url, centre latitude, centre longitude, zoom.
     */
    public static SqlQuery getMapRegionDataFromSerial(long venueSerial) {
        return new SqlQuery().sqlAppend("SELECT mr.serial, mr.name, mr.overlay_url, mr.center_lat, mr.center_lng, mr.zoom" + OF_VENUE, venueSerial);
    }

    /**
     * The tile package URL of the venue's region, or null.
     */
    public static String getOverlayUrlFromVenueSerial(Context context, long venueSerial) {
        return Model.sharedInstance().getScheduleDb().getString("SELECT mr.overlay_url" + OF_VENUE, venueSerial);
    }
}
