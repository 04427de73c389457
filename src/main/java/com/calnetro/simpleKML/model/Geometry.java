package com.calnetro.simpleKML.model;

/**
 * A shape of a placemark.
 */
public abstract class Geometry {
}
