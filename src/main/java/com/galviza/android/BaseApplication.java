package com.galviza.android;

import android.app.Application;

import com.galviza.android.util.BitmapLruCache;
import com.galviza.android.util.VolleyHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Custom Application class holding the analytics instances and trimming the bitmap cache
 * when memory runs low.
 */
public class BaseApplication extends Application {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * It's good practice to put all code that is invoked during application startup, into your
     * Application#onCreate(). This ensures that the data will be available regardless of current
     * activity, broadcast receiver or service that your application is using. Initializing in
     * Application#onCreate() makes the code easier to test.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    public synchronized FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * The tracker is created on the first call and reused afterwards. Being synchronized,
     * concurrent first calls still get a single instance.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
    private Tracker mTracker;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_MODERATE is a higher level than TRIM_MEMORY_BACKGROUND, so it must be tested
        // first. In the other order, moderate and higher levels would only halve the cache instead
        // of emptying it.
        if (level >= TRIM_MEMORY_MODERATE) {
            VolleyHelper.getInstance(this).getBitmapLruCache().evictAll();
        } else if (level >= TRIM_MEMORY_BACKGROUND) {
            BitmapLruCache cache = VolleyHelper.getInstance(this).getBitmapLruCache();
            // Keeps half of the current size, in whatever units the cache counts. For example, a
            // size of 40 is trimmed down to 20.
            cache.trimToSize(cache.size() / 2);
        }
    }
}
