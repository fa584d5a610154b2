/*
 * Stand-in for the in-app billing client of the store's billing service, which no machine here
 * has. Setup succeeds. The inventory lists the store's details of each asked product that the
 * store sells (its catalogue, below) and the purchases on record, which are none: no start,
 * setting or key records one, and a purchase flow always ends unpaid, as when the user cancels.
 * Only a test's own call to recordPurchase records one. Results arrive on the main thread, as the
 * real client's do, and none after dispose. See README.md, "Stand-ins".
 */
package com.galviza.android.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final Set<String> sPurchases = new HashSet<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store records that the user bought the product. */
    public static void recordPurchase(String sku) {
        sPurchases.add(sku);
    }

    /** For tests only: the store forgets every purchase. */
    public static void clearPurchases() {
        sPurchases.clear();
    }

    private static IabSkuDetails getCatalogueDetails(String sku) {
        if ("upgrade".equals(sku)) {
            return new IabSkuDetails(sku, ITEM_TYPE_INAPP, "Upgrade", "No more ads.", "$0.99");
        }
        return null;
    }

    private void deliver(final Runnable result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    result.run();
                }
            }
        });
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final IabInventory inventory = new IabInventory();
        for (String sku : sPurchases) {
            inventory.mPurchases.put(sku, new IabPurchase(sku));
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                IabSkuDetails details = getCatalogueDetails(sku);
                if (details != null) {
                    inventory.mSkuDetails.put(sku, details);
                }
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            }
        });
    }

    public void dispose() {
        mDisposed = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, IabInventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, IabPurchase info);
    }
}
