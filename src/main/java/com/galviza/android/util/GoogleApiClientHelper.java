package com.galviza.android.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Process-wide holder of one GoogleApiClient with the fused location API. Screens request location
 * updates while they are started, which keeps the fused provider's last location current, and
 * read it through getLastLocation.
 */
public class GoogleApiClientHelper implements LocationListener {

    /**
     * One update a minute is enough for distances and the nearby map.
     */
    private static final long UPDATE_INTERVAL = 60 * 1000;

    private static GoogleApiClientHelper sInstance;

    private final GoogleApiClient mGoogleApiClient;

    private GoogleApiClientHelper(Context context) {
        // The application context is used so the singleton keeps no Activity alive.
        mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    public static GoogleApiClientHelper getInstance(Context context) {
        // Created on the first call; later calls ignore the context passed in.
        if (sInstance == null) {
            sInstance = new GoogleApiClientHelper(context);
        }

        return sInstance;
    }

    /**
     * Returns null until getInstance has connected the client and the device knows a location, or
     * when the location permission is not granted.
     */
    public static Location getLastLocation() {
        if (sInstance == null || !sInstance.mGoogleApiClient.isConnected()) {
            return null;
        }

        try {
            return LocationServices.FusedLocationApi.getLastLocation(sInstance.mGoogleApiClient);
        } catch (SecurityException e) {
            // Location permission not granted.
            return null;
        }
    }

    public void requestLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                        LocationRequest.create().setInterval(UPDATE_INTERVAL), this);
            } catch (SecurityException e) {
                // Location permission not granted.
            }
        }
    }

    public void removeLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Nothing to do: the fused provider keeps the newest location for getLastLocation.
    }
}
