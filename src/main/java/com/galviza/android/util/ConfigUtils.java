/*
 * Derives feature switches from app resources: ads and billing are on only when their string
 * resources are non-empty, badges and check-ins follow the login flag, and favorites depend only
 * on the API level.
 */
package com.galviza.android.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galviza.android.R;

public class ConfigUtils {
    public static String getAdUnitId(Context context) {
        return context.getString(R.string.app_ad_unit_id);
    }

    public static String getLicenseKey(Context context) {
        return context.getString(R.string.app_license_key);
    }

    public static boolean isAdsEnabled(Context context) {
        return !TextUtils.isEmpty(getAdUnitId(context));
    }

    public static boolean isBadgesEnabled(Context context) {
        return isLoginEnabled(context);
    }

    public static boolean isBillingEnabled(Context context) {
        return !TextUtils.isEmpty(getLicenseKey(context));
    }

    public static boolean isCheckInEnabled(Context context) {
        return isLoginEnabled(context);
    }

    /**
     * String sets in SharedPreferences, which PrefUtils uses to store favorites, need API 11.
     */
    public static boolean isFavoritesEnabled(Context context) {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isLoginEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.is_login_enabled);
    }
}
