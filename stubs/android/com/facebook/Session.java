/*
 * Stand-in for the Facebook SDK 3's Session, a sign-in service. A session is opened by the
 * LoginButton stand-in with an access token and an expiry that this stand-in issues (a random
 * token, valid for 60 days), and becomes the active session. The callbacks that UiLifecycleHelper
 * registered hear of each change of the active session. See README.md, "Stand-ins".
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final long EXPIRY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static final List<StatusCallback> sCallbacks = new ArrayList<>();

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private Date mExpirationDate;

    static void addCallback(StatusCallback callback) {
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    static void removeCallback(StatusCallback callback) {
        sCallbacks.remove(callback);
    }

    /**
     * Opens a new active session, as the login dialog does when the user accepts. The callback,
     * if any, hears of it too.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        Session session = new Session();
        session.mAccessToken = UUID.randomUUID().toString().replace("-", "");
        session.mExpirationDate = new Date(System.currentTimeMillis() + EXPIRY_MILLIS);
        session.setState(SessionState.OPENED);
        return session;
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<>(sCallbacks)) {
            callback.call(this, state, null);
        }
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mExpirationDate = null;
        setState(SessionState.CLOSED);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
