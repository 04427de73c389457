/*
 * Holds a line's coordinate list as one Coordinates, which is set once in the constructor.
 */
package com.calnetro.simpleKML.model;

public class LineString extends Geometry {

    private final Coordinates coordinates;

    public LineString(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }
}
