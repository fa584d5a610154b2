/*
 * Shows the items of one category as a list, ordered or filtered by a mode or subcategory the user
 * picks from the options menu. onCreate reads the arguments set by newCategoryFragment.
 * onViewCreated loads the category row, may hand off to the map or to a single item, then settles
 * the mode and fills the adapter. initListViewAdapter turns mSubcategoryId and mSubcategoryValue
 * into a title and a cursor, and runs again whenever a menu choice changes them. mSubcategorySlugs
 * is filled while the menu is built and maps each menu item id back to the mode or slug that
 * onOptionsItemSelected stores.
 */
package com.galviza.android.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.GoogleApiClientHelper;

import java.util.Date;

public class CategoryFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    public static final String SUBCATEGORY_ALPHA = "alpha";
    public static final String SUBCATEGORY_DISTANCE = "distance";
    public static final String SUBCATEGORY_MOST_RECENT = "mostrecent";
    public static final String SUBCATEGORY_EVENT_DATE = "eventdate";

    public static final String CATEGORY_TYPE_EVENT = "event";

    public static final String EXTRA_CATEGORY = "id";
    public static final String EXTRA_SUBCATEGORY = "subcategory";
    public static final String EXTRA_TAG = "tag";

    private String mCategoryId;
    /**
     * Mode or subcategory in use; it starts as the argument and is replaced by the fallbacks in
     * onViewCreated and by each menu choice.
     */
    private String mSubcategoryId;
    /**
     * Value used as a filter within the subcategory; any menu choice clears it, so a tag lasts
     * only until the user picks another mode.
     */
    private String mSubcategoryValue;
    /**
     * Keyed by menu item id: -1 to -4 hold the four built-in modes, and each database subcategory
     * is keyed by its parsed numeric id.
     */
    private SparseArray<String> mSubcategorySlugs;
    private String mCategoryName;
    /**
     * Compared with CATEGORY_TYPE_EVENT to decide whether the event-date menu item is offered and
     * which default mode applies.
     */
    private String mCategoryType;
    private ItemListAdapter mAdapter;
    /**
     * Used both as the first built-in menu id and as the row id that marks a subcategory value in
     * onItemClick.
     */
    public static final long ITEM_ID_SUBCATEGORY = -1;

    /**
     * With no subcategory and no tag, onViewCreated picks the mode itself.
     */
    public static CategoryFragment newCategoryFragment(String categoryId) {
        return newCategoryFragment(categoryId, null);
    }

    public static CategoryFragment newCategoryFragment(String categoryId, String subcategoryId) {
        return newCategoryFragment(categoryId, subcategoryId, null);
    }

    /**
     * Null values are stored as they are; getString then returns null, which TextUtils.isEmpty
     * treats as unset.
     */
    public static CategoryFragment newCategoryFragment(String categoryId, String subcategoryId, String tag) {
        Bundle args = new Bundle(3);
        args.putString(EXTRA_CATEGORY, categoryId);
        args.putString(EXTRA_SUBCATEGORY, subcategoryId);
        args.putString(EXTRA_TAG, tag);

        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        mCategoryId = getArguments().getString(EXTRA_CATEGORY);
        mSubcategoryId = getArguments().getString(EXTRA_SUBCATEGORY);
        mSubcategoryValue = getArguments().getString(EXTRA_TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Cursor cursor = ChannelDatabase.getSubcategoriesCursor(getActivity(), mCategoryId);
        // Capacity is one slot for each subcategory row plus the four built-in modes.
        mSubcategorySlugs = new SparseArray<String>(cursor.getCount() + 4);

        // Built-in ids count down from -1: alpha -1, distance -2, event date -3, most recent -4.
        // Most recent gets a slug but no menu item.
        mSubcategorySlugs.append((int) ITEM_ID_SUBCATEGORY, SUBCATEGORY_ALPHA);
        mSubcategorySlugs.append((int) (ITEM_ID_SUBCATEGORY - 1), SUBCATEGORY_DISTANCE);
        mSubcategorySlugs.append((int) (ITEM_ID_SUBCATEGORY - 2), SUBCATEGORY_EVENT_DATE);
        mSubcategorySlugs.append((int) (ITEM_ID_SUBCATEGORY - 3), SUBCATEGORY_MOST_RECENT);

        menu.add(1, (int) ITEM_ID_SUBCATEGORY, 0, "Sort alphabetically");
        menu.add(1, (int) (ITEM_ID_SUBCATEGORY - 1), 0, "Sort by distance");

        if (TextUtils.equals(mCategoryType, CATEGORY_TYPE_EVENT)) {
            menu.add(1, (int) (ITEM_ID_SUBCATEGORY - 2), 0, "Sort by event date");
        }

        if (cursor.moveToFirst()) {
            do {
                // Subcategory ids are stored as strings; Integer.parseInt throws
                // NumberFormatException if one is not numeric.
                int key = Integer.parseInt(ChannelDatabase.getSubcategoryId(cursor));
                menu.add(1, key, 0, ChannelDatabase.getSubcategoryName(cursor));
                mSubcategorySlugs.append(key, ChannelDatabase.getSubcategorySlug(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Cursor cursor = ChannelDatabase.getCategoryCursor(getActivity(), mCategoryId);

        // A category that isn't in the database, as from a stale link, is popped off the back stack.
        if (!cursor.moveToFirst()) {
            cursor.close();
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // Both fields are read later by initListViewAdapter and by the menu code.
        mCategoryName = ChannelDatabase.getCategoryName(cursor);
        mCategoryType = ChannelDatabase.getCategoryType(cursor);

        String categorySlug = ChannelDatabase.getCategorySlug(cursor);
        String defaultSubcategory = ChannelDatabase.getCategoryDefaultSubcategory(cursor);
        cursor.close();

        // The mapping category has no list, so this fragment is replaced on the back stack by the
        // nearby map.
        if (TextUtils.equals(categorySlug, ChannelDatabase.MAPPING_CATEGORY_SLUG)) {
            getActivity().getSupportFragmentManager().popBackStack();
            BaseActivity.pushFragment(getActivity(), new NearbyMapFragment());
        } else {
            // A non-empty id from getCategoryOnlyItemId replaces this fragment with that item's
            // page.
            String itemId = ChannelDatabase.getCategoryOnlyItemId(getActivity(), mCategoryId);

            if (!TextUtils.isEmpty(itemId)) {
                getActivity().getSupportFragmentManager().popBackStack();
                BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(itemId));
            } else {
                // The mode falls back in this order: argument, drill-down subcategory, the
                // category's default, then event date for event categories or distance for all
                // others. For example, an event category with no argument, no drill-down and an
                // empty default ends on "eventdate".
                if (TextUtils.isEmpty(mSubcategoryId)) {
                    mSubcategoryId = ChannelDatabase.getDrilldownSubcategoryId(getActivity(), mCategoryId);
                }

                if (TextUtils.isEmpty(mSubcategoryId)) {
                    mSubcategoryId = defaultSubcategory;
                }

                if (TextUtils.isEmpty(mSubcategoryId)) {
                    mSubcategoryId = TextUtils.equals(mCategoryType, CATEGORY_TYPE_EVENT) ? SUBCATEGORY_EVENT_DATE : SUBCATEGORY_DISTANCE;
                }

                // A "mostrecent" mode is listed alphabetically.
                if (TextUtils.equals(mSubcategoryId, SUBCATEGORY_MOST_RECENT)) {
                    mSubcategoryId = SUBCATEGORY_ALPHA;
                }

                // initListViewAdapter relies on mCategoryName and mSubcategoryId, and both are set
                // above.
                mAdapter = new ItemListAdapter(getActivity(), initListViewAdapter());

                getListView().setAdapter(mAdapter);
                getListView().setOnItemClickListener(this);
            }
        }
    }

    /**
     * The three built-in modes are checked before the tag, so a tag filters only when the
     * subcategory is not a built-in mode. With neither a mode nor a tag, the list shows the values
     * of the subcategory.
     */
    protected Cursor initListViewAdapter() {
        Cursor cursor;
        if (TextUtils.equals(mSubcategoryId, SUBCATEGORY_ALPHA)) {
            getActivity().setTitle(mCategoryName + " - Alphabetical");
            cursor = ChannelDatabase.getItemsByAlpha(getActivity(), mCategoryId);
        } else if (TextUtils.equals(mSubcategoryId, SUBCATEGORY_DISTANCE)) {
            getActivity().setTitle(mCategoryName + " - By Distance");

            // The returned instance is discarded; the call is made for its effect before the
            // static getLastLocation is read.
            GoogleApiClientHelper.getInstance(getContext());
            cursor = ChannelDatabase.getItemsByDistance(getActivity(), mCategoryId, GoogleApiClientHelper.getLastLocation());
        } else if (TextUtils.equals(mSubcategoryId, SUBCATEGORY_EVENT_DATE)) {
            getActivity().setTitle(mCategoryName + " - By Event Date");

            // Events are listed from today on.
            cursor = ChannelDatabase.getItemsByEventDates(getActivity(), mCategoryId, new Date());
        } else if (!TextUtils.isEmpty(mSubcategoryValue)) {
            getActivity().setTitle(mCategoryName + " - " + mSubcategoryValue);
            cursor = ChannelDatabase.getItemsBySubcategories(getActivity(), mCategoryId, mSubcategoryId, mSubcategoryValue);
        } else {
            // If no subcategory row is found, the title keeps its previous text.
            Cursor subcategoryCursor = ChannelDatabase.getSubcategoryCursor(getActivity(), mSubcategoryId);

            if (subcategoryCursor.moveToFirst()) {
                getActivity().setTitle(String.format("%s - %s", mCategoryName, ChannelDatabase.getSubcategoryName(subcategoryCursor)));
            }

            subcategoryCursor.close();
            cursor = ChannelDatabase.getSubcategoryValues(getActivity(), mSubcategoryId);
        }

        return cursor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An id of 0 is left to other handlers.
        if (item.getItemId() == 0) {
            return false;
        } else {
            item.setChecked(true);

            // For a database subcategory this stores its slug, not its numeric id. Clearing the
            // tag keeps initListViewAdapter off the filter branch, and changeCursor closes the
            // previous cursor.
            mSubcategoryId = mSubcategorySlugs.get(item.getItemId());
            mSubcategoryValue = null;
            mAdapter.changeCursor(initListViewAdapter());

            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose id equals ITEM_ID_SUBCATEGORY is a subcategory value. Tapping it opens a new
        // fragment for the same category and subcategory, filtered by that value's name. Any other
        // id is taken as an item id.
        if (id == ITEM_ID_SUBCATEGORY) {

            Cursor cursor = ((ItemListAdapter) parent.getAdapter()).getCursor();
            if (cursor.moveToPosition(position)) {
                BaseActivity.pushFragment(getActivity(), newCategoryFragment(mCategoryId, mSubcategoryId, ChannelDatabase.getSubcategoryValueName(cursor)));
            }
            cursor.close();

        } else {
            BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(Long.toString(id)));
        }
    }
}
