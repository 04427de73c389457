package com.selbero.azimov.model;

import android.support.v4.app.Fragment;

/**
 * A navigation tab: its title and the fragment it shows.
 */
public class NavigationItem {

    private final String mTitle;
    private final Fragment mFragment;

    /**
     * The item keeps this fragment instance; it does not build a new one.
     */
    public NavigationItem(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
