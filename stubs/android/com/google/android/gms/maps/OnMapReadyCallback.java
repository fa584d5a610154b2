/*
 * Stand-in for the Maps API's OnMapReadyCallback; see SupportMapFragment and README.md,
 * "Stand-ins".
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
