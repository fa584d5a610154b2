/*
 * Stand-in for the Facebook SDK 3's UiLifecycleHelper, part of a sign-in service: while its screen
 * is resumed, its callback hears of the active session's changes. See Session and README.md,
 * "Stand-ins".
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session.addCallback(mCallback);
    }

    public void onPause() {
        Session.removeCallback(mCallback);
    }

    public void onDestroy() {
        Session.removeCallback(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
