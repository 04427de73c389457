/*
 * Adds a geometry list to a feature; Serializer appends each Point and LineString to it in
 * document order.
 */
package com.calnetro.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A placed feature with its geometries.
 */
public class Placemark extends Feature {

    private final List<Geometry> geometryList = new ArrayList<Geometry>();

    public List<Geometry> getGeometryList() {
        return geometryList;
    }
}
