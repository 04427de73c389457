package com.calnetro.simpleKML.model;

/**
 * A KML file: its root feature.
 */
public class Kml {

    /**
     * Null when the kml element holds no Document, Folder or Placemark.
     */
    private Feature feature;

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }
}
