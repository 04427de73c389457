package com.selbero.azimov.util;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Venue;

/**
 * Record helpers.
 */
public class DataObjectUtil {

    /**
     * The venue itself, or an event's venue; null for others.
     */
    public static Venue getVenueFromObject(DataObject object) {
        DataObject venue = object == null ? null : object.getVenue();
        // A null object, a missing venue, or a venue that is not a Venue all give null.
        return venue instanceof Venue ? (Venue) venue : null;
    }
}
