/*
 * Static accessors over the default SharedPreferences, each reading or writing one key with a
 * fixed default. Favorites are read once into a process-wide set; later toggles modify that set
 * and write it back, so reads after the first come from memory. Badges and check-ins are stored as
 * JSON text and parsed back on read, with missing or malformed text yielding null.
 */
package com.galviza.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtils {

    public static final String PREF_BADGES_OBJECT = "pref_badges_object";
    public static final String PREF_CHECK_INS_OBJECT = "pref_check_ins_object";
    public static final String PREF_COUPON_BOOK_ID = "PREF_COUPON_BOOK_ID";
    public static final String PREF_DB_LAST_MODIFIED = "PREF_DB_LAST_MODIFIED";
    public static final String PREF_EMAIL = "PREF_EMAIL";
    public static final String PREF_FAVORITES = "PREF_FAVORITES";
    public static final String PREF_GCM_REGISTRATION_ID = "gcm_registration_id";
    public static final String PREF_GCM_REGISTRATION_ID_APP_VERSION = "gcm_registered_app_version";

    /**
     * Filled lazily by getFavorites. It stays null below API 11 and is never reloaded from
     * preferences once created.
     */
    private static HashSet<String> sFavorites;

    public static void setCouponBookId(Context context, int bookId) {
        getPreferences(context).edit().putInt(PREF_COUPON_BOOK_ID, bookId).apply();
    }

    /**
     * Returns 0 when no book id has been saved.
     */
    public static int getCouponBookId(Context context) {
        return getPreferences(context).getInt(PREF_COUPON_BOOK_ID, 0);
    }

    public static void setEmail(Context context, String email) {
        getPreferences(context).edit().putString(PREF_EMAIL, email).apply();
    }

    public static String getEmail(Context context) {
        return getPreferences(context).getString(PREF_EMAIL, null);
    }

    public static Set<String> getFavorites(Context context) {
        // Below API 11 this returns null, so callers must check for it. isFavorite does, and
        // toggleFavorite avoids calling it on those versions.
        if (Build.VERSION.SDK_INT >= 11 && sFavorites == null) {
            sFavorites = new HashSet<>(10);
            // A missing key leaves the set empty rather than null.
            Set<String> favorites = getPreferences(context).getStringSet(PREF_FAVORITES, null);
            if (favorites != null) {
                sFavorites.addAll(favorites);
            }
        }

        return sFavorites;
    }

    public static boolean isFavorite(Context context, String itemId) {
        return getFavorites(context) != null
                && getFavorites(context).contains(itemId);
    }

    public static boolean toggleFavorite(Context context, String itemId) {
        boolean added = false;

        if (Build.VERSION.SDK_INT >= 11) {
            // The cast holds because the cached set is always created as a HashSet.
            HashSet<String> favorites = (HashSet<String>) getFavorites(context);

            // Toggling "x" when it is absent adds it and returns true; toggling it again removes
            // it and returns false.
            if (!favorites.contains(itemId)) {
                added = true;
            }

            if (added) {
                favorites.add(itemId);
            } else {
                favorites.remove(itemId);
            }

            // The whole set is written on every toggle, so the stored copy matches the cached set.
            getPreferences(context).edit().putStringSet(PREF_FAVORITES, favorites).apply();
        }

        // Always false below API 11, where nothing changes.
        return added;
    }

    public static void setDatabaseLastModified(Context context, long time) {
        getPreferences(context).edit().putLong(PREF_DB_LAST_MODIFIED, time).apply();
    }

    public static long getDatabaseLastModified(Context context) {
        return getPreferences(context).getLong(PREF_DB_LAST_MODIFIED, 0L);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getGcmRegisteredAppVersion(Context context) {
        // With Integer.MIN_VALUE as the default, no real app version matches an unsaved value, so
        // a missing registration reads as stale.
        return getPreferences(context).getInt(PREF_GCM_REGISTRATION_ID_APP_VERSION, Integer.MIN_VALUE);
    }

    public static String getGcmRegistrationId(Context context) {
        return getPreferences(context).getString(PREF_GCM_REGISTRATION_ID, null);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Both values go in one commit, so the id and the version it was registered for are never
     * stored apart.
     */
    public static void setGcmRegistrationId(Context context, String registrationId, int appVersion) {
        getPreferences(context).edit()
                .putString(PREF_GCM_REGISTRATION_ID, registrationId)
                .putInt(PREF_GCM_REGISTRATION_ID_APP_VERSION, appVersion)
                .apply();
    }

    public static void putBadges(Context context, JSONObject badges) {
        putJSONObject(context, PREF_BADGES_OBJECT, badges);
    }

    public static JSONObject getBadges(Context context) {
        return getJSONObject(context, PREF_BADGES_OBJECT);
    }

    public static void putCheckIns(Context context, JSONObject checkIns) {
        putJSONObject(context, PREF_CHECK_INS_OBJECT, checkIns);
    }

    public static JSONObject getCheckIns(Context context) {
        return getJSONObject(context, PREF_CHECK_INS_OBJECT);
    }

    private static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    private static void putJSONObject(Context context, String key, JSONObject object) {
        // A null object is stored as null, which makes later reads return null.
        putString(context, key, object != null ? object.toString() : null);
    }

    private static JSONObject getJSONObject(Context context, String key) {
        JSONObject object = null;
        String value = getString(context, key);
        // Empty or absent text skips parsing, and a parse failure is swallowed, so null covers
        // missing, empty and malformed data.
        if (!TextUtils.isEmpty(value)) {
            try {
                object = new JSONObject(value);
            } catch (JSONException e) {
                // No op
            }
        }

        return object;
    }
}
