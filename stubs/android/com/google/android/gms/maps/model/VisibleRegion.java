/*
 * Stand-in for the Maps API's VisibleRegion; see SupportMapFragment and README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
