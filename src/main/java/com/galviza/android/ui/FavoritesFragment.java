package com.galviza.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.galviza.android.R;
import com.galviza.android.provider.ChannelDatabase;

/**
 * Lists the favorite items by name. A tap opens the item.
 */
public class FavoritesFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(R.string.description_no_favorites);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Queried each time the view is made, so an item removed from the favorites is gone when
        // the user comes back to this list. Without favorites the cursor is null and the empty
        // text shows.
        getListView().setAdapter(new ItemListAdapter(getActivity(), ChannelDatabase.getFavoriteItemsCursor(getActivity())));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.description_favorites);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter row id is the item id.
        BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(Long.toString(id)));
    }
}
