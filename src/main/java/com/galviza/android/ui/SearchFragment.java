/*
 * Runs a live search over channel items: each change in the query text runs a database search and
 * swaps the resulting cursor into the list, and tapping a row opens that item. The search view in
 * the options menu is expanded and focused as soon as the menu is built. Submitting one fixed
 * query shows a fixed toast; any other submit does nothing beyond what typing already did.
 */
package com.galviza.android.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;
import android.widget.Toast;

import com.galviza.android.R;
import com.galviza.android.provider.ChannelDatabase;

public class SearchFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    public static final String MAGIC_WORD = "xyzzy";
    public static final String SECRET_MESSAGE = "Nothing happens.";

    private ResourceCursorAdapter mAdapter;

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Starts with no cursor, so the list is empty until the first non-empty query.
        mAdapter = new ItemListAdapter(getActivity(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.search, menu);

        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setOnQueryTextListener(this);
        searchView.requestFocus();
        MenuItemCompat.expandActionView(menu.findItem(R.id.menu_search));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id from the search cursor is used as the item id, passed on as a string.
        BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(Long.toString(id)));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Cursor cursor = null;
        if (! TextUtils.isEmpty(newText)) {
            cursor = ChannelDatabase.getItemsSearchCursor(getActivity(), newText);
        }

        // changeCursor closes the previous cursor. Passing null for empty text clears the list
        // instead of running a search for nothing.
        mAdapter.changeCursor(cursor);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (TextUtils.equals(query, MAGIC_WORD)) {
            Toast.makeText(getActivity(), SECRET_MESSAGE, Toast.LENGTH_SHORT).show();
        }
        // Returning true marks the submit as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.description_search);
        // Attached here rather than in onCreate, because the list view does not exist until the
        // fragment's view has been created.
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
    }
}
