package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.galviza.android.AppDriver;
import com.galviza.android.util.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LaunchTest extends AppDriver {

    @Test
    public void offlineLaunchInstallsTheBundledChannel() throws Exception {
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        RegistrationActivity registration = follow(launch(), RegistrationActivity.class);
        assertTrue(app.getDatabasePath("gla.db").exists());
        // The coupon book can't be registered offline; the app goes on to the channel.
        find(registration, EditText.class, 0).setText("visitor@mail.example");
        find(registration, Button.class, 0).performClick();
        ChannelActivity channel = follow(registration, ChannelActivity.class);

        assertEquals("Fairwater Guide", channel.getTitle().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineLaunchDownloadsTheChannelOnceAndThenAsksIfModified() throws Exception {
        follow(launch(), RegistrationActivity.class);
        assertEquals("Updated.", ShadowToast.getTextOfLatestToast());
        File database = app.getDatabasePath("gla.db");
        assertEquals(new File("target/assets/gla.db").length(), database.length());
        long stored = PrefUtils.getDatabaseLastModified(app);
        assertEquals(new File("target/assets/gla.db").lastModified() / 1000 * 1000, stored);

        ShadowToast.reset();
        long written = database.lastModified();
        follow(launch(), RegistrationActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(written, database.lastModified());
    }

    @Test
    public void launchAsksForTheLocationPermissionAndGoesOnWithoutIt() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = launch();
        waitUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        splash.onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED });
        follow(splash, RegistrationActivity.class);
    }
}
