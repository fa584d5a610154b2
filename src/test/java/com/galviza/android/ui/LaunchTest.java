/*
 * Follows the launch path from the splash screen to registration and on to the channel under
 * different network conditions. Each test starts the splash activity and steers the local backend,
 * the network state or stored preferences before or between launches. It follows the screens with
 * follow and then checks the installed database file, stored preferences, toasts and the push
 * tokens the backend holds. The push-token tests need a launch to have queued the registration
 * service, which runRegistrationService then runs by hand.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.galviza.android.AppDriver;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.gcm.RegistrationIntentService;
import com.galviza.android.util.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

public class LaunchTest extends AppDriver {

    @Test
    public void offlineLaunchInstallsTheBundledChannel() throws Exception {
        // Both the backend and the device network are taken away, so nothing can be fetched.
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        RegistrationActivity registration = follow(launch(), RegistrationActivity.class);
        // The database exists without any download, installed from the bundled channel.
        assertTrue(app.getDatabasePath("gla.db").exists());
        // The coupon book can't be registered offline; the app goes on to the channel.
        find(registration, EditText.class, 0).setText("visitor@mail.example");
        find(registration, Button.class, 0).performClick();
        ChannelActivity channel = follow(registration, ChannelActivity.class);

        assertEquals("Fairwater Guide", channel.getTitle().toString());
        // No toast at all: the offline path reports neither an update nor an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineLaunchDownloadsTheChannelOnceAndThenAsksIfModified() throws Exception {
        follow(launch(), RegistrationActivity.class);
        assertEquals("Updated.", ShadowToast.getTextOfLatestToast());
        File database = app.getDatabasePath("gla.db");
        // The downloaded file matches the served one in length, and its time is stored in whole
        // seconds: 1234567 ms becomes 1234 * 1000 = 1234000 ms.
        assertEquals(new File("target/assets/gla.db").length(), database.length());
        long stored = PrefUtils.getDatabaseLastModified(app);
        assertEquals(new File("target/assets/gla.db").lastModified() / 1000 * 1000, stored);

        // Clearing toasts makes the null below mean the second launch reported no update, and the
        // unchanged file time shows the database was not rewritten.
        ShadowToast.reset();
        long written = database.lastModified();
        follow(launch(), RegistrationActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(written, database.lastModified());
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoPartOfTheChannel() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer cutOff = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The first kilobyte arrives, then the connection drops.
        cutOff.createContext("/", exchange -> {
            // A length of 0 makes the server send a chunked body of unknown length, so the headers
            // give the client no size to check against.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cutOff.start();
        // The stored URL format points the app's download at this server instead of the backend.
        PrefUtils.getPreferences(app).edit().putString(SplashActivity.PREF_UPDATE_URL_FORMAT,
                "http://localhost:" + cutOff.getAddress().getPort() + "/%s/gla.db.gz").commit();
        follow(launch(), RegistrationActivity.class);
        cutOff.stop(0);
        // The installed database still has the bundled length, so the broken download replaced no
        // part of it.
        assertEquals(new File("target/assets/gla.db").length(), app.getDatabasePath("gla.db").length());
    }

    @Test
    public void launchAsksForTheLocationPermissionAndGoesOnWithoutIt() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = launch();
        // The request is made asynchronously, so the test polls until one is recorded.
        waitUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // The denial is delivered by hand, and the launch must still reach registration.
        splash.onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED });
        follow(splash, RegistrationActivity.class);
    }

    /**
     * Runs the registration service that the launch queued and waits until the backend holds the
     * stored token. The next started service must be this one, so each call needs a launch before
     * it.
     */
    private String runRegistrationService() throws Exception {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        waitUntil(() -> server.getPushTokens(null).contains(PrefUtils.getGcmRegistrationId(app)));
        return PrefUtils.getGcmRegistrationId(app);
    }

    @Test
    public void launchUploadsThePushTokenAndReusesItWhileTheVersionStays() throws Exception {
        follow(launch(), RegistrationActivity.class);
        String token = runRegistrationService();
        // The stored app version is 4; the next test seeds a token with version 3 and expects it
        // to be replaced.
        assertEquals(4, PrefUtils.getGcmRegisteredAppVersion(app));

        follow(launch(), RegistrationActivity.class);
        assertEquals(token, runRegistrationService());
        // The backend holds the token just once, so the second launch uploaded no new one.
        assertEquals(Collections.singleton(token), server.getPushTokens(null));
    }

    @Test
    public void aPushTokenOfAnOlderVersionIsReplaced() throws Exception {
        PrefUtils.setGcmRegistrationId(app, "token-of-version-3", 3);
        follow(launch(), RegistrationActivity.class);
        assertNotEquals("token-of-version-3", runRegistrationService());
        assertEquals(4, PrefUtils.getGcmRegisteredAppVersion(app));
        assertFalse(server.getPushTokens(null).contains("token-of-version-3"));
    }

    @Test
    public void theCouponBookIsRegisteredByEmailAndAStoredEmailIsResubmitted() throws Exception {
        // The backend can't be reached: the email is kept and the app goes on without a book.
        PrefUtils.getPreferences(app).edit().putString(GlaApiClient.PREF_GLA_API_URL_FORMAT, "http://localhost:1/%s/").commit();
        RegistrationActivity registration = follow(launch(), RegistrationActivity.class);
        find(registration, EditText.class, 0).setText("visitor@mail.example");
        find(registration, Button.class, 0).performClick();
        follow(registration, ChannelActivity.class);
        // Book id 0 means no coupon book was registered.
        assertEquals(0, PrefUtils.getCouponBookId(app));

        pointAtServer();
        // Nobody types an email on this launch; registration submits the stored one by itself.
        registration = follow(launch(), RegistrationActivity.class);
        follow(registration, ChannelActivity.class);
        assertEquals("visitor@mail.example", PrefUtils.getEmail(app));
        assertEquals(1, PrefUtils.getCouponBookId(app));
    }
}
