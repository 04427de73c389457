/*
 * Holds a feature's name and its style list; the list is created once and is filled in place
 * through its getter, as Serializer does.
 */
package com.calnetro.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named KML feature with its inline styles.
 */
public abstract class Feature {

    private String name;
    private final List<StyleSelector> styleSelector = new ArrayList<StyleSelector>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StyleSelector> getStyleSelector() {
        return styleSelector;
    }
}
