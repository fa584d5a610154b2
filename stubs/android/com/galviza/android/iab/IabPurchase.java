/*
 * Stand-in for the in-app billing client's IabPurchase (the store's billing service); see
 * IabHelper and README.md, "Stand-ins".
 */
package com.galviza.android.iab;

public class IabPurchase {
    private final String mSku;

    IabPurchase(String sku) {
        mSku = sku;
    }

    @Override
    public String toString() {
        return "IabPurchase: " + mSku;
    }
}
