/*
 * Stand-in for the in-app billing client's IabInventory (the store's billing service): the
 * purchases the user owns and the details of the asked products. See IabHelper and README.md,
 * "Stand-ins".
 */
package com.galviza.android.iab;

import java.util.HashMap;
import java.util.Map;

public class IabInventory {
    final Map<String, IabSkuDetails> mSkuDetails = new HashMap<>();
    final Map<String, IabPurchase> mPurchases = new HashMap<>();

    public IabSkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    public IabPurchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
