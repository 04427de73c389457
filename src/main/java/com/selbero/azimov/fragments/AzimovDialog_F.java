package com.selbero.azimov.fragments;

import android.support.v4.app.DialogFragment;

/**
 * The framework's dialog screen.
 */
public class AzimovDialog_F extends DialogFragment {
}
