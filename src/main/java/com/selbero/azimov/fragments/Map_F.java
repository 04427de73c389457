package com.selbero.azimov.fragments;

/**
 * The framework's map screens.
 */
public abstract class Map_F extends AzimovFragmentImpl {

    /**
     * What a marker stands for; its snippet starts with the type's name.
     */
    public static class MarkerObject {
        public enum TYPE { VENUE }
    }
}
