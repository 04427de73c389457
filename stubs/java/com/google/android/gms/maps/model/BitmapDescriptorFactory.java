/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Google Maps is not served here).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }
}
