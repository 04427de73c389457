package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * A section of a details screen.
 */
public interface DetailsSection {

    /**
     * The two states a section reports through getStatus.
     */
    enum Status { VISIBLE, NOT_ATTACHED }

    Status getStatus();

    View getView();
}
