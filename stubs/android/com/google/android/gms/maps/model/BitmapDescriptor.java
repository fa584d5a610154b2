/*
 * Stand-in for the Maps API's BitmapDescriptor: the image of a marker. See SupportMapFragment and
 * README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
