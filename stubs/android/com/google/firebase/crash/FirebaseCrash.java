/*
 * Stand-in for Firebase Crash Reporting, a crash-report service: reports go to the log. See
 * README.md, "Stand-ins".
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
