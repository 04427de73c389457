package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.FileCache;

/**
 * An advertising banner: its text, its link and its picture.
 */
public interface IBanner {

    /**
     * url_link keeps the advertising_banners column name that Ad reads.
     */
    String text();

    String url_link();

    /**
     * Loads the picture for the screen's orientation and size, and hands it to listener.
     */
    void loadPicture(Context context, boolean isLandscape, boolean isTablet, FileCache.ListenerBitmap listener);
}
