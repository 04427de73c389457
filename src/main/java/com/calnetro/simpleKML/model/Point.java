/*
 * Holds the single Coordinate of a point, which is set once in the constructor.
 */
package com.calnetro.simpleKML.model;

public class Point extends Geometry {

    private final Coordinate coordinates;

    public Point(Coordinate coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinate getCoordinates() {
        return coordinates;
    }
}
