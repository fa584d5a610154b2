/*
 * Stand-in for Google Play services' LocationServices. The fused provider hands on to Android's
 * LocationManager: the last location is the newest that any enabled provider knows, and updates
 * come from every enabled provider. So a location set on the device reaches the app. Without the
 * location permission, LocationManager throws SecurityException, as the fused provider does. See
 * README.md, "Stand-ins".
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = getLocationManager(client);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager manager = getLocationManager(client);
            removeLocationUpdates(client, listener);
            android.location.LocationListener androidListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : manager.getProviders(true)) {
                // Fixes always arrive on the main looper, whichever thread asks for them. The
                // fused provider calls back on the calling thread's looper instead. Only providers
                // that are enabled at the time of the request are asked, so a provider turned on
                // later sends nothing until the listener is requested again.
                manager.requestLocationUpdates(provider, request.getInterval(), 0, androidListener,
                        Looper.getMainLooper());
            }
            mListeners.put(listener, androidListener);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener androidListener = mListeners.remove(listener);
            if (androidListener != null) {
                getLocationManager(client).removeUpdates(androidListener);
            }
        }
    };

    private static LocationManager getLocationManager(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to " + API);
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
