package com.selbero.azimov.interfaces;

import android.app.Activity;

/**
 * The details screen of a venue or an event, which holds the sections.
 */
public interface DetailsView {
    /**
     * The activity that shows the details screen, for sections needing one.
     */
    Activity getActivity();
}
