package com.selbero.azimov.enums;

/**
 * What a details screen shows.
 */
public enum DetailsType {
    /**
     * A details screen shows one of these two kinds only.
     */
    EVENT, VENUE
}
