/*
 * Reads one banner's fields from the advertising_banners table of the schedule database by its
 * serial, querying again on every call. The picture column is picked from the orientation and the
 * device size, and its URL is handed to the file cache.
 */
package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.core.model.Model;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.util.FileCache;

/**
 * A row of advertising_banners.
 */
public class Ad implements IBanner {

    private final int mSerial;

    public Ad(int serial) {
        mSerial = serial;
    }

    /**
     * The column name is joined into the SQL text, and only fixed names are passed to it; the
     * serial is bound as a parameter.
     */
    private String column(String column) {
        SqliteDB db = Model.sharedInstance().getScheduleDb();
        return db.getString("SELECT " + column + " FROM advertising_banners WHERE serial = ?", mSerial);
    }

    @Override
    public String text() {
        return column("text");
    }

    @Override
    public String url_link() {
        return column("url_link");
    }

    /**
     * The picture_(phone|tablet)_(portrait|landscape) column's picture, through the file cache.
     */
    @Override
    public void loadPicture(Context context, boolean isLandscape, boolean isTablet, FileCache.ListenerBitmap listener) {
        String url = column("picture_" + (isTablet ? "tablet" : "phone") + "_" + (isLandscape ? "landscape" : "portrait"));
        // When the chosen column is null, the listener is never called.
        if (url != null) {
            FileCache.getInstance().getBitmap(url, listener);
        }
    }
}
