/*
 * Stand-in for the Maps API's BitmapDescriptorFactory; see SupportMapFragment and README.md,
 * "Stand-ins".
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
