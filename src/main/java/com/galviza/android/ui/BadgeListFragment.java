/*
 * Shows the channel's badges in a swipe-to-refresh list. onCreate reads badge JSON through
 * PrefUtils. For a user with an open API session, onViewCreated then shows that JSON through
 * update(), or fetches it with refresh() when none was found. A server reply in onResponse is
 * stored back through PrefUtils, becomes mContent and is turned into cursor rows. Users without a
 * session get the login dialog instead.
 */
package com.galviza.android.ui;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.PrefUtils;
import com.galviza.android.util.VolleyHelper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeListFragment extends BaseListFragment implements GlaApiClient.Listener, SwipeRefreshLayout.OnRefreshListener {

    private ItemListAdapter mAdapter;

    /**
     * Last badge JSON, from PrefUtils or the latest response; null means nothing has been loaded
     * yet, and that triggers a fetch.
     */
    private JSONObject mContent;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(R.string.description_no_badges);
        setSwipeRefreshLayoutEnabled(true);

        mAdapter = new ItemListAdapter(getActivity(), null);
        mContent = PrefUtils.getBadges(getActivity());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.description_badges);

        getListView().setAdapter(mAdapter);
        getSwipeRefreshLayout().setOnRefreshListener(this);

        if (GlaApiClient.getInstance(getActivity()).isOpened()) {
            if (mContent == null) {
                refresh();
            } else {
                update();
            }
        } else {
            getBaseActivity().showLoginDialog(getString(R.string.description_login_badges));
        }
    }

    @Override
    protected void refresh() {
        super.refresh();

        // super.refresh() starts the spinner, and because this fragment is the request listener,
        // onResponse or onErrorResponse stop it.
        VolleyHelper.add(getActivity(), GlaApiClient.newChannelBadgesRequest(getActivity(), ChannelDatabase.getChannelId(getActivity()), this));
    }

    private void update() {
        try {
            // Maps each badge onto the adapter's columns: description becomes teaser, icon becomes
            // thumbnail_url and progress becomes distance. For example
            // {"name":"Explorer","progress":"3",...} yields a row with name "Explorer" and
            // distance "3"; every row gets _id 0.
            JSONArray badges = mContent.getJSONArray("badges");
            final String[] columns = new String[] { "_id", "name", "teaser", "thumbnail_url", "distance" };
            MatrixCursor cursor = new MatrixCursor(columns, badges.length());
            for (int i = 0; i < badges.length(); i++) {
                JSONObject badge = badges.getJSONObject(i);

                Object[] badgeCols = new Object[] {0, badge.getString("name"), badge.getString("description"), badge.getString("icon"), badge.getString("progress")};

                cursor.addRow(badgeCols);
            }
            mAdapter.changeCursor(cursor);
        } catch (JSONException e) {
            // A missing "badges" array or any missing badge key throws before changeCursor, so the
            // list keeps its previous rows.
            FirebaseCrash.report(e);
        }
    }

    // region SwipeRefreshLayout.OnRefreshListener interface
    @Override
    public void onRefresh() {
        refresh();
    }

    // endregion

    // region GlaApiClient.Listener interface
    @Override
    public void onErrorResponse(Exception error) {
        getSwipeRefreshLayout().setRefreshing(false);

        FirebaseCrash.report(error);
    }

    @Override
    public void onResponse(JSONObject object) {
        getSwipeRefreshLayout().setRefreshing(false);

        PrefUtils.putBadges(getActivity(), object);
        mContent = object;
        update();
    }

    // endregion
}
