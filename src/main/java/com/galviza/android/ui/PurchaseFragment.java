/*
 * Lists the in-app products named in BaseActivity.IAB_SKUS with their store title, description and
 * price, and starts a purchase when one is tapped. Billing runs as a chain of callbacks: onResume
 * creates the helper and starts setup, a successful setup queries the inventory, and the inventory
 * result fills mAdapterList and the list. A successful purchase marks the user premium and leaves
 * the screen. When billing is disabled in the config, the chain never starts.
 */
package com.galviza.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.galviza.android.R;
import com.galviza.android.iab.IabHelper;
import com.galviza.android.iab.IabInventory;
import com.galviza.android.iab.IabPurchase;
import com.galviza.android.iab.IabResult;
import com.galviza.android.iab.IabSkuDetails;
import com.galviza.android.util.ConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseFragment extends BaseListFragment
        implements AdapterView.OnItemClickListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener {
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PRICE = "price";
    public static final String KEY_SKU = "sku";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";

    private IabHelper mBillingHelper;
    private ArrayList<String> mSkuList;
    /**
     * Rows in the same order as the SKU list; onItemClick reads a row by list position, so the two
     * must stay aligned.
     */
    private ArrayList<Map<String, String>> mAdapterList = new ArrayList<Map<String, String>>();

    /**
     * Copied from BaseActivity.IAB_SKUS on first use and reused afterwards, so the query and the
     * rows share one order.
     */
    protected ArrayList<String> getSkuList() {
        if (mSkuList == null) {
            mSkuList = new ArrayList<>();
            for (int i = 0; i < BaseActivity.IAB_SKUS.length; i++) {
                mSkuList.add(BaseActivity.IAB_SKUS[i]);
            }
        }

        return mSkuList;
    }

    protected void initializeListAdapter() {
        mBillingHelper.queryInventoryAsync(true, getSkuList(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ConfigUtils.isBillingEnabled(getActivity())) {
            mBillingHelper = new IabHelper(getActivity(), ConfigUtils.getLicenseKey(getActivity()));
            mBillingHelper.startSetup(this);
        }
    }

    @Override
    public void onDestroy() {
        if (mBillingHelper != null) {
            // Released before the superclass teardown; the helper stays null when billing was
            // never enabled.
            mBillingHelper.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, IabPurchase info) {
        if (result.isSuccess()) {
            getBaseActivity().setUserPremium(true);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            initializeListAdapter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sku = mAdapterList.get(position).get(KEY_SKU);
        String type = mAdapterList.get(position).get(KEY_TYPE);
        // 1001 is the request code for this purchase flow, and the row's sku and type are passed
        // on as the store reported them.
        mBillingHelper.launchPurchaseFlow(getActivity(), sku, type, 1001, this, "");
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, IabInventory inv) {
        // A failed query leaves the previous rows in place; on success the rows are rebuilt from
        // scratch, one per SKU.
        if (!result.isFailure()) {
            mAdapterList.clear();
            for (String sku : getSkuList()) {
                IabSkuDetails skuDetails = inv.getSkuDetails(sku);
                HashMap<String, String> item = new HashMap<>();
                item.put(KEY_DESCRIPTION, skuDetails.getDescription());
                item.put(KEY_PRICE, skuDetails.getPrice());
                item.put(KEY_SKU, skuDetails.getSku());
                item.put(KEY_TITLE, skuDetails.getTitle());
                item.put(KEY_TYPE, skuDetails.getType());
                mAdapterList.add(item);
            }
            getListView().setAdapter(new PurchaseAdapter(getActivity(), mAdapterList));
            getListView().setOnItemClickListener(this);
        }
    }

    /**
     * Binds each row's title, description and price to three text views of the category list item
     * layout.
     */
    public static class PurchaseAdapter extends SimpleAdapter {
        public static final String[] FROM = new String[]{
                KEY_TITLE,
                KEY_DESCRIPTION,
                KEY_PRICE
        };
        public static final int[] TO = new int[]{
                android.R.id.text1,
                android.R.id.text2,
                R.id.text3
        };

        public PurchaseAdapter(Context context, List<Map<String, String>> items) {
            super(context, items, R.layout.list_item_category, FROM, TO);
        }
    }
}
