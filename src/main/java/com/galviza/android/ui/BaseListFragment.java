/*
 * Base for list screens built from fragment_base_list: a ListView with an empty-text view inside a
 * SwipeRefreshLayout, plus a banner ad. onStart handles ads only when they are enabled and the
 * user is not marked premium. It then shows the banner directly, or, with billing enabled, sets up
 * IabHelper, queries the inventory and shows the banner unless a premium purchase is found. Scroll
 * position is saved in onPause and restored in onResume, and swipe-to-refresh is allowed only
 * while the list sits at its very top. Subclasses call setEmptyText and
 * setSwipeRefreshLayoutEnabled from onCreate and override refresh to start loading.
 */
package com.galviza.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.iab.IabHelper;
import com.galviza.android.iab.IabInventory;
import com.galviza.android.iab.IabResult;
import com.galviza.android.util.ConfigUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

    public static final String[] AD_TEST_DEVICES = new String[] { "E0040835639FFFA1BB1977B1910C18CC" };

    /**
     * Kept here so text set before the view exists can be applied in onViewCreated.
     */
    private CharSequence mEmptyText;

    private TextView mEmptyView;

    /**
     * First visible row and its pixel offset, saved in onPause; before the first pause they hold
     * INVALID_POSITION and 0.
     */
    private int mPosition = ListView.INVALID_POSITION;

    private int mTop = 0;

    private ListView mListView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Off by default, and even when on, onScroll enables the layout only at the top of the list.
     */
    private boolean mSwipeRefreshLayoutEnabled = false;

    /**
     * Banner ad view.
     */
    private AdView mAdView;

    /**
     * In-app billing helper.
     */
    private IabHelper mBillingHelper;

    protected ListView getListView() {
        return mListView;
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    protected void setEmptyText(CharSequence text) {
        mEmptyText = text;
        if (mEmptyView != null)
            mEmptyView.setText(mEmptyText);
    }

    protected void setEmptyText(@StringRes int text) {
        setEmptyText(getString(text));
    }

    protected void setSwipeRefreshLayoutEnabled(boolean enabled) {
        mSwipeRefreshLayoutEnabled = enabled;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        // Applies text set earlier, for example from a subclass's onCreate, which runs before the
        // view exists.
        mEmptyView.setText(mEmptyText);

        mAdView = (AdView) view.findViewById(R.id.ad);
    }

    // region Fragment overrides
    @Override
    public void onStart() {
        super.onStart();

        // Show advertisement banner if enabled
        if (ConfigUtils.isAdsEnabled(getActivity()) && !getBaseActivity().isUserPremium()) {
            // Initialize the in-app billing if enabled
            if (ConfigUtils.isBillingEnabled(getActivity())) {
                mBillingHelper = new IabHelper(getActivity(), ConfigUtils.getLicenseKey(getActivity()));
                mBillingHelper.startSetup(BaseListFragment.this);
            } else {
                initializeAdView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
        // Restores both row and offset, so a list paused at row 5 with that row's top at -20 px
        // returns to exactly that spot.
        mListView.setSelectionFromTop(mPosition, mTop);
        mListView.setEmptyView(mEmptyView);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
        mPosition = mListView.getFirstVisiblePosition();
        View child = mListView.getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        mTop = child != null ? child.getTop() : 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBillingHelper != null)
            mBillingHelper.dispose();
        mAdView.destroy();
    }

    // endregion

    // region AbsListView.OnScrollListener interface

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View child = view.getChildAt(0);
        // Example: with row 0 shown but its top at -12 px, the pull gesture is off, so dragging
        // down scrolls the list instead of refreshing.
        mSwipeRefreshLayout.setEnabled(mSwipeRefreshLayoutEnabled &&
                firstVisibleItem == 0 && (child == null || child.getTop() == 0));
    }
    // endregion

    // region IabHelper.OnIabSetupFinishedListener interface
    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess())
            mBillingHelper.queryInventoryAsync(this);
        else
            initializeAdView();
    }
    // endregion

    // region IabHelper.QueryInventoryFinishedListener interface
    @Override
    public void onQueryInventoryFinished(IabResult result, IabInventory inv) {
        // A failed query shows ads just as a missing premium purchase does; a found purchase
        // leaves the ad view as it is.
        if (result.isFailure() || inv.getPurchase(BaseActivity.IAB_SKU_PREMIUM) == null) {
            initializeAdView();
        }
    }
    // endregion

    /**
     * Initializes the banner ad view if enabled.
     */
    private void initializeAdView() {
        // Checked again because this also runs later from the billing callbacks.
        if (ConfigUtils.isAdsEnabled(getActivity())) {
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(ConfigUtils.getAdUnitId(getActivity()));
            mAdView.setVisibility(View.VISIBLE);

            AdRequest.Builder builder = new AdRequest.Builder();
            // Add default test devices
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            for (int i = 0; i < AD_TEST_DEVICES.length; i++) {
                builder.addTestDevice(AD_TEST_DEVICES[i]);
            }
            mAdView.loadAd(builder.build());
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    protected void refresh() {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            // Posted to the layout's message queue so setRefreshing runs after pending layout, as
            // when a subclass calls this from onViewCreated; the isRefreshing check skips posting
            // while the spinner is already shown.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    getSwipeRefreshLayout().setRefreshing(true);
                }
            });
        }
    }
}
