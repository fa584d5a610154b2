/*
 * Picks the first screen from the intent's data URI and adds it to the fragment container.
 */
package com.galviza.android.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.galviza.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity {

    /**
     * After the "apps" segment and the one after it are removed, no further segments open the
     * channel, "categories" plus an id opens a category, and "items" plus an id opens an item.
     * Anything else gives null.
     */
    private Fragment getFragment() {
        List<String> params = getPathParams();

        if (params == null) {
            return null;
        } else if (params.size() == 0) {
            return new ChannelFragment();
        } else if (params.size() == 2 && TextUtils.equals(params.get(0), "categories")) {
            return CategoryFragment.newCategoryFragment(params.get(1));
        } else if (params.size() == 2 && TextUtils.equals(params.get(0), "items")) {
            return ItemFragment.newItemFragment(params.get(1));
        } else {
            return null;
        }
    }

    /**
     * Returns null unless the path starts with "apps" followed by a non-empty segment; for example
     * /apps/x/items/7 gives [items, 7].
     */
    private List<String> getPathParams() {
        Uri uri = getIntent().getData();

        if (uri == null) {
            return null;
        }

        List<String> params = new ArrayList<String>(uri.getPathSegments().size());
        params.addAll(uri.getPathSegments());

        if (params.size() == 0 || !TextUtils.equals(params.remove(0), "apps")) {
            return null;
        }

        if (params.size() == 0 || TextUtils.isEmpty(params.remove(0))) {
            return null;
        }

        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findViewById(R.id.fragment_container) != null) {

            // After recreation the fragment manager restores the existing fragment, so a fragment
            // is added only on first creation. An unrecognised link falls back to the channel
            // screen.
            if (savedInstanceState == null) {
                Fragment fragment = getFragment();

                if (fragment == null) {
                    fragment = new ChannelFragment();
                }

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment).commit();
            }
        }
    }
}
