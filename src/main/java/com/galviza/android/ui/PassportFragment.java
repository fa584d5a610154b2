/*
 * Shows a fixed menu of passport sections, check-ins and badges, and opens the matching list
 * screen when one is tapped. onStart builds one row per entry of LIST_ITEM_NAMES, so a row's
 * position is its index in that array.
 */
package com.galviza.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.galviza.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PassportFragment extends BaseListFragment
        implements AdapterView.OnItemClickListener {
    public static final String LIST_ITEM_KEY_NAME = "NAME";
    public static final int LIST_ITEM_RESOURCE = android.R.layout.simple_list_item_1;
    public static final int[] LIST_ITEM_NAMES = new int[]{
            R.string.description_check_ins,
            R.string.description_badges
    };
    public static final String[] LIST_ITEM_FROM = new String[]{
            LIST_ITEM_KEY_NAME
    };
    public static final int[] LIST_ITEM_TO = new int[]{
            android.R.id.text1
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is mapped back to its string resource, so reordering the array keeps rows
        // working; a new entry also needs a case here, or tapping it does nothing.
        switch (LIST_ITEM_NAMES[position]) {
            case R.string.description_badges:
                BaseActivity.pushFragment(getActivity(), new BadgeListFragment());
                break;

            case R.string.description_check_ins:
                BaseActivity.pushFragment(getActivity(), new CheckInListFragment());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.description_passport);

        // Rebuilt on each start so labels come from current resources; each row is a map keyed by
        // LIST_ITEM_KEY_NAME, which the adapter writes into text1.
        ArrayList<HashMap<String, String>> listData = new ArrayList<>();
        for (int i = 0; i < LIST_ITEM_NAMES.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put(LIST_ITEM_KEY_NAME, getString(LIST_ITEM_NAMES[i]));
            listData.add(item);
        }
        getListView().setAdapter(new SimpleAdapter(getActivity(),
                listData, LIST_ITEM_RESOURCE, LIST_ITEM_FROM, LIST_ITEM_TO));
        getListView().setOnItemClickListener(this);
    }
}
