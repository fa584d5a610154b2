/*
 * Tracks which coupons of a coupon book are activated. Activation dates live in the database
 * helper, and a coupon counts as activated once it has any stored date. The current book id is
 * kept in shared preferences.
 */
package com.galviza.android.util;

import android.content.Context;
import android.text.format.Time;

import com.galviza.android.provider.CouponBookDatabaseHelper;

public class CouponBook {
    private final Context mContext;
    private final CouponBookDatabaseHelper mDatabaseHelper;

    public CouponBook(Context context) {
        // The application context is kept for preference access, so a passed activity is not held
        // by this object.
        mContext = context.getApplicationContext();
        mDatabaseHelper = new CouponBookDatabaseHelper(context);
    }

    public String getActivationDate(String couponId) {
        return mDatabaseHelper.getActivationDate(couponId);
    }

    public int getBookId() {
        return PrefUtils.getCouponBookId(mContext);
    }

    public boolean isActivated(String couponId) {
        return getActivationDate(couponId) != null;
    }

    public void setActivationDate(String couponId, String date) {
        mDatabaseHelper.setActivationDate(couponId, date);
    }

    public void setActivationDateToNow(String couponId) {
        Time currentTime = new Time(Time.getCurrentTimezone());
        currentTime.setToNow();
        // "%D" formats as month/day/two-digit year in the device's current time zone.
        setActivationDate(couponId, currentTime.format("%D"));
    }

    public void setBookId(int bookId) {
        PrefUtils.setCouponBookId(mContext, bookId);
    }
}
