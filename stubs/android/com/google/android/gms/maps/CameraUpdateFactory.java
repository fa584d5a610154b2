/*
 * Stand-in for the Maps API's CameraUpdateFactory. newLatLngBounds fits the bounds into the map's
 * view less the padding, on the Web Mercator projection that GoogleMap uses. See
 * README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom, 0, 0);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom, 0, 0));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int width = map.getWidth() - 2 * padding;
                int height = map.getHeight() - 2 * padding;
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "View size is too small after padding is applied.");
                }
                // Bounds that cross the 180th meridian have a southwest longitude greater than the
                // northeast one. That gives a negative span here, which is floored to 1e-9, so the
                // camera goes to the maximum zoom midway between the two longitudes. The Maps API
                // instead fits such bounds across the meridian.
                double west = GoogleMap.toX(bounds.southwest.longitude);
                double east = GoogleMap.toX(bounds.northeast.longitude);
                double north = GoogleMap.toY(bounds.northeast.latitude);
                double south = GoogleMap.toY(bounds.southwest.latitude);
                // The zoom at which the bounds' width and height both fit, in world pixels.
                double scale = Math.min(width / Math.max(east - west, 1e-9),
                        height / Math.max(south - north, 1e-9));
                float zoom = (float) (Math.log(scale / map.getTileSize()) / Math.log(2));
                LatLng center = new LatLng(GoogleMap.toLatitude((north + south) / 2),
                        GoogleMap.toLongitude((west + east) / 2));
                return new CameraPosition(center,
                        Math.max(GoogleMap.MIN_ZOOM, Math.min(map.getMaxZoomLevel(), zoom)), 0, 0);
            }
        };
    }
}
