package com.selbero.azimov.model;

import com.pritelor.core.model.Model;

/**
 * A venue category (venue_category table), for its pin picture.
 */
public class VenueCategory {

    private final long mSerial;

    public VenueCategory(long serial) {
        mSerial = serial;
    }

    public String pinPictureUrl() {
        // Reads the database on every call; nothing is kept.
        return Model.sharedInstance().getScheduleDb().getString("SELECT pin_picture_url FROM venue_category WHERE serial = ?", mSerial);
    }
}
