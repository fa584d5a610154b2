/*
 * Covers icon loading and error handling against the local backend. A badges list makes Volley
 * fetch three icons, which land in a memory cache and as .bmp files on disk. The first test then
 * trims memory in steps and reads an icon back. The second test swaps in a fresh backend so the
 * logged-in session is refused, and watches the crash reporting log for the server's message.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.galviza.android.AppDriver;
import com.galviza.android.BaseApplication;
import com.galviza.android.R;
import com.galviza.android.util.BitmapLruCache;
import com.galviza.android.util.VolleyHelper;
import com.galviza.backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetworkTest extends AppDriver {

    private static List<File> diskCache(BaseApplication app) {
        List<File> files = new ArrayList<>();
        for (File dir : new File[] { app.getCacheDir(), app.getExternalCacheDir() }) {
            // The external cache directory may be null, and listFiles returns null for a missing
            // directory; both yield no files.
            File[] cached = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".bmp"));
            for (int i = 0; cached != null && i < cached.length; i++) {
                files.add(cached[i]);
            }
        }
        return files;
    }

    @Test
    public void iconsLoadThroughVolleyAndAreKeptInMemoryAndOnDisk() throws Exception {
        ChannelActivity channel = launchWithACheckIn();
        openDrawerItem(channel, R.id.navigation_item_badges);
        ListView list = (ListView) currentFragment(channel).getView().findViewById(android.R.id.list);
        // The badge list holds three rows, with one icon each.
        waitUntil(() -> list.getChildCount() == 3);
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(android.R.id.icon);
        waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);

        BaseApplication application = (BaseApplication) app;
        BitmapLruCache cache = VolleyHelper.getInstance(app).getBitmapLruCache();
        waitUntil(() -> cache.snapshot().size() == 3 && diskCache(application).size() == 3);
        String key = cache.snapshot().keySet().iterator().next();
        int size = cache.size();

        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // A background trim shrinks the cache to half or less without emptying it: from a size of
        // 300 the result lies between 1 and 150.
        assertTrue(cache.size() > 0 && cache.size() <= size / 2);
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertEquals(0, cache.size());
        // The disk copy brings an evicted icon back.
        assertNotNull(cache.getBitmap(key));
    }

    @Test
    public void anErrorBodysMessageReachesTheScreensErrorPath() throws Exception {
        ChannelActivity channel = launchWithACheckIn();
        // A new backend knows no session: the app's cookie is refused.
        server.stop();
        // Port 0 picks a free port, and pointAtServer then aims the app at it.
        server = new BackendServer(new File("target/assets/gla.db"), "fwc", 0);
        server.start();
        pointAtServer();
        // Clearing the log leaves only the reports raised after the switch.
        ShadowLog.clear();

        openDrawerItem(channel, R.id.navigation_item_badges);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) currentFragment(channel).getView().findViewById(R.id.refresh);
        // The message from the error body reaches the crash report as the throwable's message.
        waitUntil(() -> ShadowLog.getLogsForTag("FirebaseCrash").stream()
                .anyMatch(report -> "Please log in.".equals(report.throwable.getMessage())));
        settle();
        // The error ends the refresh and leaves the list empty.
        assertFalse(refresh.isRefreshing());
        assertTrue(rows(channel).isEmpty());
    }
}
