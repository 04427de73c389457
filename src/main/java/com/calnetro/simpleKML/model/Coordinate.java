/*
 * Holds one immutable position; altitude is a nullable Double, so a missing third value stays
 * distinct from zero.
 */
package com.calnetro.simpleKML.model;

/**
 * A KML position: longitude, latitude and an optional altitude.
 */
public class Coordinate {

    private final double longitude;
    private final double latitude;
    private final Double altitude;

    public Coordinate(double longitude, double latitude, Double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        // For example, longitude 1.5 and latitude 2.0 with no altitude give "1.5,2.0 ", and with
        // altitude 3.0 they give "1.5,2.0,3.0 ".
        return longitude + "," + latitude + (altitude == null ? "" : "," + altitude) + " ";
    }
}
