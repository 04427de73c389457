package com.selbero.azimov.pojo;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A path with a query, such as /internal_map_detail?serial=12, and the screens registered by path.
 */
public class Nav {

    /**
     * Shared by all Nav objects; registering the same path again replaces the earlier class.
     */
    private static final Map<String, String> sRoutes = new HashMap<String, String>();

    private Uri mUri;

    public Nav(String nav) {
        this(Uri.parse(nav));
    }

    public Nav(Uri uri) {
        mUri = uri;
    }

    /**
     * Registers the class (an Activity or a Fragment) that shows path.
     */
    public static void regCustom(String path, String className) {
        sRoutes.put(path, className);
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * The title given in the query, or null.
     */
    public String getTitle() {
        return mUri.getQueryParameter("title");
    }

    /**
     * The query parameter key as a number, -1 when it is missing or not a number.
     */
    public int getQueryInt(String key) {
        try {
            // A missing key gives null, which parseInt also rejects, so that case gives -1 too.
            return Integer.parseInt(mUri.getQueryParameter(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setSerial(String serial) {
        setQueryString("serial", serial);
    }

    /**
     * Sets the query parameter key to value, in place of any it had.
     */
    public void setQueryString(String key, String value) {
        // Rebuilds the query without key and adds it last: ?a=1&serial=2&b=3 with serial 5 gives
        // ?a=1&b=3&serial=5. A repeated name keeps only its first value.
        Uri.Builder builder = mUri.buildUpon().clearQuery();
        for (String name : mUri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                builder.appendQueryParameter(name, mUri.getQueryParameter(name));
            }
        }
        mUri = builder.appendQueryParameter(key, value).build();
    }

    /**
     * The class registered for this path, or null.
     */
    public String getClassName() {
        // Looks up by path alone; the query plays no part.
        return sRoutes.get(mUri.getPath());
    }
}
