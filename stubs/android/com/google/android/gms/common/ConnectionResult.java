/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common). Play services
 * is an app on the device, which no machine here has; see README.md, "Stand-ins".
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
