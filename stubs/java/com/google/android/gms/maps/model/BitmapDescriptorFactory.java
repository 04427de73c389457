/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Google Maps is not served here).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(android.graphics.Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }

    /** The default marker: no resource and no bitmap. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0, null);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }
}
