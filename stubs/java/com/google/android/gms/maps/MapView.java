/*
 * Stand-in for Google Maps' MapView, a renderer that is not rebuilt here: a view that holds one
 * GoogleMap from onCreate on.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
    }

    /**
     * Does nothing here, unlike Maps, which resumes rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The map, or null before onCreate. */
    public GoogleMap getMap() {
        return mMap;
    }
}
