/*
 * Declares what the framework asks each screen for: its Nav, an optional right drawer, back
 * handling, title, context and placement.
 */
package com.selbero.azimov.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * A screen of the framework.
 */
public interface AzimovFragment {

    Nav getNav();

    Fragment getRightDrawer();

    boolean onBackPress();

    CharSequence getTitle();

    Context getApplicationContext();

    FragmentPlacement getFragmentPlacement();
}
