/*
 * Stand-in for the Maps API's Marker: a marker that a GoogleMap keeps until it is removed. See
 * SupportMapFragment and README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mMap;
    private LatLng mPosition;
    private final String mTitle;

    public Marker(Collection<Marker> map, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position is set");
        }
        mMap = map;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        map.add(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        mMap.remove(this);
    }
}
