package com.selbero.azimov.fragments;

import java.util.Set;

/**
 * Posted when the user changed the venue filter: the categories picked (none: all venues).
 */
public class VenueFilterUpdated {

    /**
     * Empty means every venue is shown.
     */
    public final Set<Long> selectedCategories;

    public VenueFilterUpdated(Set<Long> selectedCategories) {
        this.selectedCategories = selectedCategories;
    }
}
