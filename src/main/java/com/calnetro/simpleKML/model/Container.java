package com.calnetro.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature that holds features (Document, Folder).
 */
public abstract class Container extends Feature {

    /**
     * Children in document order; the list is returned live and the reader adds to it.
     */
    private final List<Feature> featureList = new ArrayList<Feature>();

    public List<Feature> getFeatureList() {
        return featureList;
    }
}
