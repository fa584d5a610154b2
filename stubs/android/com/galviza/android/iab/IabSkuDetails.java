/*
 * Stand-in for the in-app billing client's IabSkuDetails (the store's billing service): how the
 * store lists a product. See IabHelper and README.md, "Stand-ins".
 */
package com.galviza.android.iab;

public class IabSkuDetails {
    private final String mSku;
    private final String mType;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    IabSkuDetails(String sku, String type, String title, String description, String price) {
        mSku = sku;
        mType = type;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
