/*
 * Obtains a GCM registration token and uploads it to the web API for the current channel.
 * IntentService runs each intent on its worker thread. A stored token is reused only while the
 * app's version code matches the one saved with it; otherwise a new token is fetched, saved with
 * the current version and then uploaded.
 */
package com.galviza.android.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.PrefUtils;
import com.galviza.android.util.VolleyHelper;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = "RegistrationIntentService";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int packageVersion;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            packageVersion = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        // Reuse the stored token unless the app was updated since it was obtained
        String token = PrefUtils.getGcmRegistrationId(this);
        int lastPackageVersion = PrefUtils.getGcmRegisteredAppVersion(this);
        // An empty stored token or a changed version code forces a fresh token, e.g. a token
        // stored under version 3 is replaced when the app reports 4.
        if (!TextUtils.isEmpty(token) && lastPackageVersion == packageVersion) {
            uploadRegistrationId(token);

        } else {
            try {
                token = InstanceID.getInstance(this).getToken(GCM_SENDER_ID, "GCM", null);
                PrefUtils.setGcmRegistrationId(this, token, packageVersion);
                uploadRegistrationId(token);

            } catch (IOException e) {
                // On failure nothing is saved or uploaded, so the next intent tries again.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The request has a null listener, so its outcome is ignored; the token is uploaded on every
     * run, even when it has not changed.
     */
    private void uploadRegistrationId(@NonNull String gcmTokenId) {
        GlaApiClient.Request request = GlaApiClient.newRegisterGcmRequest(
            this,
            ChannelDatabase.getChannelId(this),
            gcmTokenId,
            null
        );

        VolleyHelper.add(this, request);
    }
}
