/*
 * Stand-in for the Maps API's Projection: what part of the world a GoogleMap's view shows. See
 * README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion mVisibleRegion;

    Projection(GoogleMap map) {
        double worldSize = map.getTileSize() * Math.pow(2, map.getCameraPosition().zoom);
        double x = GoogleMap.toX(map.getCameraPosition().target.longitude);
        double y = GoogleMap.toY(map.getCameraPosition().target.latitude);
        double halfWidth = map.getWidth() / worldSize / 2;
        double halfHeight = map.getHeight() / worldSize / 2;
        LatLng southwest = new LatLng(GoogleMap.toLatitude(y + halfHeight),
                halfWidth >= 0.5 ? -180 : GoogleMap.toLongitude(Math.max(0, x - halfWidth)));
        LatLng northeast = new LatLng(GoogleMap.toLatitude(y - halfHeight),
                halfWidth >= 0.5 ? 180 : GoogleMap.toLongitude(Math.min(1, x + halfWidth)));
        mVisibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
