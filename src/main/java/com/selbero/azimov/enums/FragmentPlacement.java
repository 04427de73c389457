package com.selbero.azimov.enums;

/**
 * Where a screen is placed.
 */
public enum FragmentPlacement {
    /**
     * The only placement, so every screen has this one.
     */
    INDEPENDENT
}
