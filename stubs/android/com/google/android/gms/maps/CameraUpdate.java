/*
 * Stand-in for the Maps API's CameraUpdate: a camera move that a GoogleMap applies. See
 * CameraUpdateFactory and README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(GoogleMap map);
}
