/*
 * Makes sure the channel database file exists before the rest of the app opens. With Google Play
 * Services present and a network up, it downloads the database with a conditional request and
 * writes it over the local file; with no network, or once the download ends, it moves on to a
 * location permission check. Whether that permission is granted or refused, startChannelActivity
 * runs next. It falls back to a database bundled in the assets, starts RegistrationIntentService
 * and opens either coupon-book registration or the channel screen. If no database can be obtained,
 * a retry button runs the update again.
 */
package com.galviza.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galviza.android.R;
import com.galviza.android.gcm.RegistrationIntentService;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.PrefUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The update server's URL of the channel file, taking the app slug, unless the
     * PREF_UPDATE_URL_FORMAT setting names another server.
     */
    public static final String UPDATE_URL_FORMAT = "https://channel.updates.example/%s/gla.db.gz";
    /**
     * Preference key whose string value, if set, replaces UPDATE_URL_FORMAT; the app slug is
     * formatted into its %s.
     */
    public static final String PREF_UPDATE_URL_FORMAT = "PREF_UPDATE_URL_FORMAT";

    private TextView mTextView;
    private Button mButton;

    /**
     * Local path of the channel database, resolved in onCreate; every later step reads or writes
     * this file.
     */
    private File mDatabasePath;

    public SplashActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mDatabasePath = getDatabasePath(ChannelDatabase.DATABASE_NAME);

        mTextView = (TextView)findViewById(android.R.id.text1);
        mButton = (Button)findViewById(android.R.id.button1);
        mButton.setText("Try again.");
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself before retrying and reappears only if
                // startChannelActivity fails again.
                mButton.setVisibility(View.GONE);
                updateDatabase();
            }
        });

        // Without Play Services the shown code never updates the database or continues. A
        // resolvable problem shows the system dialog; any other problem shows a fixed message.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            updateDatabase();
        } else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 9000).show();
            } else {
                mTextView.setText("This app cannot be run on devices without Google Play Services installed. Please update your Android Market or Play Store and try again.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Proceeds whatever the user chose: the request code and grant results are ignored, so a
        // refused location permission still leads into the app.
        startChannelActivity();
    }

    private void updateDatabase() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Offline launches skip the download and continue with whatever database is on disk or
        // bundled.
        if ((networkInfo == null) || (! networkInfo.isConnected())) {
            startLocationCheck();
            return;
        }

        mTextView.setText("Checking for updates.");

        AsyncTask<Void, Object, Boolean> updateTask = new AsyncTask<Void, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                try {
                    // The format comes from preferences when set, else the default. A format
                    // ending in "/%s/file" with slug "abc" ends in "/abc/file".
                    URL url = new URL(String.format(PrefUtils.getPreferences(SplashActivity.this).getString(PREF_UPDATE_URL_FORMAT, UPDATE_URL_FORMAT), getResources().getString(R.string.app_slug)));
                    urlConnection = (HttpURLConnection)(url.openConnection());
                    // If-Modified-Since is sent only when a local file exists and a nonzero
                    // timestamp is stored, so a missing file always gets a full download. A 304
                    // reply is not HTTP_OK and falls through to return false.
                    if (mDatabasePath.exists()) {
                        long lastModified = PrefUtils.getDatabaseLastModified(SplashActivity.this);
                        if (lastModified != 0) {
                            urlConnection.setIfModifiedSince(lastModified);
                            Log.d(TAG, "set last modified to " + lastModified);
                        }
                    }
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    Log.d(TAG, "database update response code: " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = urlConnection.getInputStream();
                        if (writeDatabase(is)) {
                            // Stored only after a complete write, so a failed write is downloaded
                            // in full next time. If the server sends no Last-Modified, 0 is stored
                            // and the next request is unconditional.
                            PrefUtils.setDatabaseLastModified(SplashActivity.this, urlConnection.getLastModified());
                            return true;
                        }
                    }
                } catch (IOException ioe) {
                    FirebaseCrash.report(ioe);
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean updated) {
                // The flow continues either way; when no update happens, the existing file is
                // kept.
                if (updated) {
                    Toast.makeText(SplashActivity.this, "Updated.", Toast.LENGTH_SHORT).show();
                }
                startLocationCheck();
            }
        };

        updateTask.execute();
    }

    private boolean writeDatabase(InputStream is) {
        // The parent directory may not exist yet, so it is created before the file is opened.
        mDatabasePath.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            // Opening truncates the current file. A failed copy deletes it, so
            // startChannelActivity sees the database as missing.
            fos = new FileOutputStream(mDatabasePath);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1; a write or read failure deletes
            // the partial file so it is not used as a database.
            for (int c = is.read(buffer); c != -1; c = is.read(buffer)) {
                try {
                    fos.write(buffer, 0, c);
                } catch (IOException e) {
                    FirebaseCrash.report(e);
                    mDatabasePath.delete();
                    return false;
                }
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            FirebaseCrash.report(e);
            mDatabasePath.delete();
        } finally {
            // Closing again here covers the early return and the exception path, where the streams
            // were not closed above.
            try {
                is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                FirebaseCrash.report(e);
            }
        }
        return false;
    }

    private void startLocationCheck() {
        String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION };
        // A permission already granted skips the prompt; otherwise the flow resumes in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, perms[0]) == PackageManager.PERMISSION_GRANTED) {
            startChannelActivity();
            return;
        }
        ActivityCompat.requestPermissions(this, perms, 0);
    }

    private void startChannelActivity() {
        if (! mDatabasePath.exists()) {
            // try to load the database from the assets
            boolean success = false;
            AssetManager assets = getAssets();
            InputStream is = null;
            try {
                is = assets.open(ChannelDatabase.DATABASE_NAME);
            } catch (IOException e) {
                Log.d(TAG, "No database in assets: gla.db");
            }

            // When the asset cannot be opened, is stays null and counts as failure below.
            if (is != null) {
                success = writeDatabase(is);
            }

            if (! success) {
                mTextView.setText("Unable to sync. Please check your internet connection and try again.");
                mButton.setVisibility(View.VISIBLE);
                return;
            }
        }

        startService(new Intent(this, RegistrationIntentService.class));

        // A coupon-book build whose stored book id is still 0 goes to RegistrationActivity first.
        if (getResources().getBoolean(R.bool.is_coupon_book) && PrefUtils.getCouponBookId(this) == 0) {
            Intent intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChannelActivity.class);
            // The launching intent's data URI is forwarded to ChannelActivity; the coupon-book
            // path does not pass it on.
            intent.setData(getIntent().getData());
            startActivity(intent);
        }

        // finish keeps the splash screen out of the back stack on every path that reaches here.
        finish();
    }
}
