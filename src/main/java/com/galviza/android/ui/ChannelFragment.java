/*
 * Channel home screen with a header image, a grid of categories read from ChannelDatabase, and an
 * options menu. Tapping a category opens a CategoryFragment for that row's id. While the menu is
 * prepared, the purchase item is hidden and, when billing is enabled, billing setup starts. A
 * successful setup leads to an inventory query, whose result either shows the purchase item or
 * marks the user as premium. A background image is fetched through Volley's ImageLoader and
 * applied to the grid only while the fragment is still attached.
 */
package com.galviza.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galviza.android.R;
import com.galviza.android.iab.IabHelper;
import com.galviza.android.iab.IabInventory;
import com.galviza.android.iab.IabResult;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.ui.widget.CustomNetworkImageView;
import com.galviza.android.util.ConfigUtils;
import com.galviza.android.util.VolleyHelper;

public class ChannelFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener {
    private GridView mCategoryGridView;
    private IabHelper mBillingHelper;
    /**
     * Kept from onPrepareOptionsMenu so the inventory callback can show it later.
     */
    private MenuItem mPurchaseMenuItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.channel, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Visibility of the map item comes from the database. The purchase item always starts
        // hidden, and only the inventory result can show it.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);

            switch (menuItem.getItemId()) {
                case R.id.menu_map:
                    menuItem.setVisible(ChannelDatabase.isMapIconVisible(getActivity()));
                    break;

                case R.id.menu_purchase:
                    menuItem.setVisible(false);
                    mPurchaseMenuItem = menuItem;
                    break;
            }
        }

        // Billing starts only when the menu has a purchase item and billing is enabled;
        // onIabSetupFinished and onQueryInventoryFinished carry the chain on.
        if (mPurchaseMenuItem != null && ConfigUtils.isBillingEnabled(getActivity())) {
            mBillingHelper = new IabHelper(getActivity(), ConfigUtils.getLicenseKey(getActivity()));
            mBillingHelper.startSetup(this);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // A failed setup leaves the purchase item hidden.
        if (result.isSuccess()) {
            mBillingHelper.queryInventoryAsync(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The categories cursor's row id becomes the category argument.
        BaseActivity.pushFragment(getActivity(), CategoryFragment.newCategoryFragment(Long.toString(id)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the superclass has handled are not looked at again. Each of the four ids below
        // pushes a screen, and any other id returns false.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.menu_map: {
                    BaseActivity.pushFragment(getActivity(), new NearbyMapFragment());
                }
                break;
                case R.id.menu_weather: {
                    BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment("873534"));
                }
                break;

                case R.id.menu_search: {
                    BaseActivity.pushFragment(getActivity(), new SearchFragment());
                }
                break;

                case R.id.menu_purchase: {
                    BaseActivity.pushFragment(getActivity(), new PurchaseFragment());
                }
                break;

                default: {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, IabInventory inv) {
        if (result.isSuccess()) {
            // With no "upgrade" purchase in the inventory, the item is shown so the user can buy
            // it; an existing purchase sets the activity's premium flag instead. A failed query
            // changes neither.
            if (inv.getPurchase("upgrade") == null) {
                mPurchaseMenuItem.setVisible(true);
            } else {
                getBaseActivity().setUserPremium(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(ChannelDatabase.getChannelTitle(getActivity()));

        String imageUrl = ChannelDatabase.getChannelHeaderURL(getActivity());

        // The header image view is made visible only when a URL is set.
        if (!TextUtils.isEmpty(imageUrl)) {
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image_view);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(imageUrl, VolleyHelper.getInstance(getActivity()).getImageLoader());
        }

        mCategoryGridView = (GridView) view.findViewById(R.id.grid_view);
        // With autoRequery false the adapter does not requery on content changes; its cursor is
        // closed in onDestroyView.
        mCategoryGridView.setAdapter(new CursorAdapter(getActivity(), ChannelDatabase.getCategoriesCursor(getActivity()), false) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // bindView runs for every row shown, including recycled cells, so the name and the
                // icon URL are both set each time.
                TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
                emptyView.setText(ChannelDatabase.getCategoryName(cursor));

                NetworkImageView imageView = (NetworkImageView) view.findViewById(android.R.id.icon);
                imageView.setImageUrl(ChannelDatabase.getCategoryIconURL(cursor), VolleyHelper.getInstance(getActivity()).getImageLoader());
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_channel, parent, false);

                TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
                // The name text is linked to the image view once for each inflated cell; bindView
                // only updates its content.
                CustomNetworkImageView imageView = (CustomNetworkImageView) view.findViewById(android.R.id.icon);
                imageView.setEmptyView(emptyView);

                return view;
            }
        });
        // The column count comes from the channel settings in the database.
        mCategoryGridView.setNumColumns(ChannelDatabase.getChannelColumnsCount(getActivity()));
        mCategoryGridView.setOnItemClickListener(this);

        String backgroundUrl = ChannelDatabase.getChannelBackgroundURL(getActivity());

        // Without a background URL the grid keeps the background from its layout.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            VolleyHelper.getInstance(getActivity()).getImageLoader().get(backgroundUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call this first with isImmediate true and a null bitmap when the
                    // image is not cached. A later call carries the loaded bitmap. A screen the user
                    // has left already gets none.
                    if (!isAdded()) {
                        return;
                    }
                    mCategoryGridView.setBackgroundDrawable(new BitmapDrawable(getResources(), response.getBitmap()));
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated gives the grid a new categories cursor; this one is closed.
        ((CursorAdapter) mCategoryGridView.getAdapter()).changeCursor(null);
    }
}
