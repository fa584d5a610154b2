/*
 * Lazily creates one process-wide Volley request queue, bitmap cache and ImageLoader that share
 * the cache. The static add and cancelAll methods route requests through that single queue.
 */
package com.galviza.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {

    private static VolleyHelper sInstance;

    private BitmapLruCache mCache;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold an activity.
        context = context.getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getMemoryClass();
        // One eighth of the app's memory class, in bytes. A 64 MB class gives 64*1024*1024/8 =
        // 8388608 bytes, matching the byte sizing in BitmapLruCache.
        int cacheSize = memoryClass * 1024 * 1024 / 8;
        mCache = new BitmapLruCache(context, cacheSize);

        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, mCache);
    }

    public BitmapLruCache getBitmapLruCache() {
        return mCache;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static VolleyHelper getInstance(Context context) {
        // The first call builds the instance, and later calls ignore the context passed in.
        if (sInstance == null) {
            sInstance = new VolleyHelper(context);
        }

        return sInstance;
    }

    private RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static void add(Context context, Request request) {
        getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Cancels only requests whose tag is this activity, so callers must tag their requests with
     * it.
     */
    public static void cancelAll(Activity activity) {
        getInstance(activity).getRequestQueue().cancelAll(activity);
    }

    public static void cancelAll(Fragment fragment) {
        // The fragment must be attached, since its activity supplies the context.
        getInstance(fragment.getActivity()).getRequestQueue().cancelAll(fragment);
    }
}
