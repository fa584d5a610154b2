/*
 * Stand-in for the Maps API's BitmapDescriptor: the image of a marker, which the map stand-in does
 * not draw. See SupportMapFragment and README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
