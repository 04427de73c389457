/*
 * Stand-in for Google Maps' MapsInitializer (Google Maps is not served here).
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    /**
     * Always 0 (success) here; Google Maps checks Play services first.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
