package com.selbero.azimov.pojo;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A path with a query, such as /internal_map_detail?serial=12, and the screens registered by path.
 */
public class Nav {

    private static final Map<String, String> sRoutes = new HashMap<String, String>();

    private final Uri mUri;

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
     * The class registered for this path, or null.
     */
    public String getClassName() {
        return sRoutes.get(mUri.getPath());
    }
}
