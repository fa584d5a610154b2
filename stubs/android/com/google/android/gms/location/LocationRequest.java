/*
 * Stand-in for Google Play services' LocationRequest: how often a fused location listener wants
 * updates. See README.md, "Stand-ins".
 */
package com.google.android.gms.location;

public final class LocationRequest {
    private long mInterval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return mInterval;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }
}
