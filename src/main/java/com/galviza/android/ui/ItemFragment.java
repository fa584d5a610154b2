/*
 * Item screen: loads one item's row from ChannelDatabase and shows its content through a child
 * ItemDetailFragment. When the item has a location, it adds Info and Map tabs that swap the child
 * between that fragment and an ItemMapFragment made on first use. The options menu shows the
 * check-in, favorite, share, video, phone and website actions only when the item has the data for
 * them, and for check-in and favorites only when ConfigUtils enables them. Check-in asks for
 * confirmation when the API client is opened, otherwise offers a LoginFragment, and then queues a
 * request with the last known device location. Most fields are filled once in onCreate and read by
 * the later callbacks.
 */
package com.galviza.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.ConfigUtils;
import com.galviza.android.util.GoogleApiClientHelper;
import com.galviza.android.util.PrefUtils;
import com.galviza.android.util.VolleyHelper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

public class ItemFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    /**
     * Same "id" key string as ItemDetailFragment.EXTRA_ID and ItemMapFragment.EXTRA_ITEM.
     */
    public static final String EXTRA_ITEM = "id";
    private static final String TAG = "gla_" + ItemFragment.class.getSimpleName();

    private Fragment mInfoFragment;
    private TabLayout.Tab mInfoTab;
    private float mItemCheckInDistance;
    private String mItemDetail;
    private String mItemId;
    private boolean mItemIsCheckedIn;
    private boolean mItemIsFavorited;
    private Location mItemLocation;
    private String mItemName;
    private String mItemPhoneNumber;
    private String mItemShareUrl;
    private String mItemVideoUrl;
    private String mItemWebsiteUrl;
    private Fragment mMapFragment;
    private TabLayout.Tab mMapTab;
    private TabLayout mTabLayout;

    /**
     * Used by item: links in ItemDetailFragment; onCreate reads the id back from the arguments.
     */
    public static ItemFragment newItemFragment(String id) {
        Bundle args = new Bundle(1);
        args.putString(EXTRA_ITEM, id);

        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        mItemId = getArguments().getString(EXTRA_ITEM);
        // Favorite state is read once here and then kept in step by the toggle in
        // onOptionsItemSelected.
        mItemIsFavorited = PrefUtils.isFavorite(getActivity(), mItemId);

        Cursor cursor = ChannelDatabase.getItemCursor(getActivity(), mItemId);
        // An item that isn't in the database, as from a stale link, is popped off the back stack.
        if (!cursor.moveToFirst()) {
            cursor.close();
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // Every column is read while the cursor is open. The cursor is closed only after the
        // content URL is read further down.
        mItemCheckInDistance = ChannelDatabase.getItemCheckInDistance(cursor);
        mItemDetail = ChannelDatabase.getItemDetail(cursor);
        mItemLocation = ChannelDatabase.getItemLocation(cursor);
        mItemName = ChannelDatabase.getItemName(cursor);
        mItemShareUrl = ChannelDatabase.getItemShareUrl(cursor);
        mItemVideoUrl = ChannelDatabase.getItemVideoUrl(cursor);
        mItemWebsiteUrl = ChannelDatabase.getItemWebsiteUrl(cursor);
        mItemPhoneNumber = ChannelDatabase.getItemPhoneNumber(cursor);

        // Channel CSS is prepended only to non-empty detail HTML, so an item without detail still
        // passes an empty value.
        if(!TextUtils.isEmpty(mItemDetail)){
            String css=ChannelDatabase.getChannelCss(getActivity());
            if(!TextUtils.isEmpty(css)){
                mItemDetail= css+mItemDetail;
            }
        }

        // Sharing falls back to the website URL. If both are empty, the share action stays hidden.
        if(TextUtils.isEmpty(this.mItemShareUrl)){
            this.mItemShareUrl=this.mItemWebsiteUrl;
        }

        // ItemDetailFragment loads the content URL when it is non-empty and otherwise this detail
        // HTML.
        Bundle args = new Bundle(3);
        args.putString(ItemDetailFragment.EXTRA_ID, mItemId);
        args.putString(ItemDetailFragment.EXTRA_DATA, mItemDetail);
        args.putString(ItemDetailFragment.EXTRA_URL, ChannelDatabase.getItemContentUrl(cursor));
        cursor.close();

        // The info fragment is kept in a field so the Info tab can put the same instance back.
        mInfoFragment = new ItemDetailFragment();
        mInfoFragment.setArguments(args);

        // On recreation the child fragment manager restores the shown tab's fragment.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.item_fragment_container, mInfoFragment)
                    .commit();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(mItemName);

        // setup tab layout
        if (mItemLocation != null) {
            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setBackgroundColor(ChannelDatabase.getChannelNavigationBackgroundColor(getActivity()));
            mTabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
            mTabLayout.setVisibility(View.VISIBLE);

            mInfoTab = mTabLayout.newTab().setText(R.string.description_info).setIcon(R.drawable.ic_info_24dp);
            mMapTab = mTabLayout.newTab().setText(R.string.description_map).setIcon(R.drawable.ic_map_24dp);

            mTabLayout.addTab(mInfoTab);
            mTabLayout.addTab(mMapTab);

            mTabLayout.setOnTabSelectedListener(this);

            // Icons are tinted white to match the selected tab text colour on the channel's
            // navigation colour.
            DrawableCompat.setTint(mInfoTab.getIcon(), Color.WHITE);
            DrawableCompat.setTint(mMapTab.getIcon(), Color.WHITE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.item, menu);
        // Each listed action is shown or hidden from this item's data. Ids not listed keep the
        // settings from the menu resource.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.action_checkin:
                    // Check-in needs both the config switch and a location, because checkIn
                    // measures the distance to mItemLocation.
                    item.setVisible(ConfigUtils.isCheckInEnabled(getActivity()) && mItemLocation != null);
                    break;
                case R.id.action_favorites_add:
                    item.setVisible(ConfigUtils.isFavoritesEnabled(getActivity()));
                    // A filled icon and the "remove" title mean the item is a favorite. The same
                    // three calls run again after each toggle.
                    item.setIcon(mItemIsFavorited ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
                    item.setTitle(mItemIsFavorited ? R.string.description_favorites_remove : R.string.description_favorites_add);
                    DrawableCompat.setTint(item.getIcon(), Color.WHITE);
                    break;
                case R.id.action_share:
                    item.setVisible(!TextUtils.isEmpty(mItemShareUrl));
                    break;
                case R.id.action_video:
                    item.setVisible(!TextUtils.isEmpty(mItemVideoUrl));
                    break;
                case R.id.action_tel:
                    item.setVisible(!TextUtils.isEmpty(mItemPhoneNumber));
                    break;
                case R.id.action_web:
                    item.setVisible(!TextUtils.isEmpty(mItemWebsiteUrl));
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed action is consumed here; any other id goes to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_checkin:
                showCheckInDialog();
                break;
            case R.id.action_favorites_add:
                // toggleFavorite returns the new state, which then sets the icon and title.
                mItemIsFavorited = PrefUtils.toggleFavorite(getActivity(), mItemId);
                item.setIcon(mItemIsFavorited ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
                item.setTitle(mItemIsFavorited ? R.string.description_favorites_remove : R.string.description_favorites_add);
                DrawableCompat.setTint(item.getIcon(), Color.WHITE);
                break;
            case R.id.action_web:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mItemWebsiteUrl)));
                break;
            case R.id.action_tel:
                // The number is stored without a scheme, so "tel:" is added. ACTION_DIAL opens the
                // dialer without placing the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mItemPhoneNumber)));
                break;
            case R.id.action_video:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mItemVideoUrl)));
                break;
            case R.id.action_share:
                // Plain-text share with the item name as the subject and the share URL, or the
                // website URL fallback, as the body.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, mItemName);
                intent.putExtra(Intent.EXTRA_TEXT, mItemShareUrl);
                startActivity(intent);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Sends a check-in for this item; it is reached only from the confirmation dialog's positive
     * button.
     */
    protected void checkIn() {
        // getInstance is called before the static getLastLocation, the same order ItemListAdapter
        // uses.
        GoogleApiClientHelper.getInstance(getContext());
        Location userLocation = GoogleApiClientHelper.getLastLocation();
        // With no last known location the distance step is skipped and a null location goes into
        // the request.
        if(userLocation!=null){
            float distance = userLocation.distanceTo(mItemLocation);
            // A stored radius of zero is replaced by 100 and kept in the field for later
            // check-ins.
            if (mItemCheckInDistance == 0) {
                mItemCheckInDistance = 100;
            }
            if (distance > mItemCheckInDistance) {
                // out-of-radius check-ins are still sent
            }
        }
        // Failures are reported through FirebaseCrash. Both callbacks show a toast only while the
        // fragment is still added.
        VolleyHelper.add(getActivity(),
                GlaApiClient.newItemCheckInRequest(getActivity(), mItemId, userLocation, new GlaApiClient.Listener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        FirebaseCrash.report(e);
                        // A screen the user has already left shows nothing.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), "There was an error connecting to the server. Make sure you're online and try again.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), String.format("Checked in to %s.", mItemName), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * isOpened on the API client decides between the check-in confirmation and a login prompt that
     * pushes LoginFragment.
     */
    protected void showCheckInDialog() {
        if (GlaApiClient.getInstance(getActivity()).isOpened()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Check In")
                    .setMessage("Check in to " + mItemName + "?")
                    .setPositiveButton("Check In", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkIn();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Login Required")
                    .setMessage("Please login or register to check in.")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            BaseActivity.pushFragment(getActivity(), new LoginFragment());
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Reselecting or leaving a tab needs no work; onTabSelected does all the swapping.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab that is neither known tab leaves newFragment null and changes nothing.
        Fragment newFragment = null;
        if (tab == mInfoTab) {
            newFragment = mInfoFragment;
        } else if (tab == mMapTab) {
            // The map fragment is made on first use and then reused, so its saved camera position
            // carries over when the user switches tabs.
            if (mMapFragment == null) {
                mMapFragment = ItemMapFragment.newItemMapFragment(mItemId);
            }
            newFragment = mMapFragment;
        }
        if (newFragment != null) {
            // replace swaps out whichever child is currently shown, using a fade.
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.item_fragment_container, newFragment)
                    .commit();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
