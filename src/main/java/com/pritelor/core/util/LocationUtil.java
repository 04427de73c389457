package com.pritelor.core.util;

import android.location.Location;

public class LocationUtil {

    /**
     * The location at the given latitude and longitude text, or null when either is not a number.
     */
    public static Location fromStrings(String latitude, String longitude) {
        try {
            Location location = new Location("");
            // parseDouble throws NullPointerException for null and NumberFormatException for bad
            // text, and both give null. Range is not checked, so 200 is accepted.
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            return location;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
