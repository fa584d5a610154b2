/*
 * Lists the user's check-ins, cached in preferences and fetched from the API when the user swipes
 * to refresh or when nothing is cached. Each response goes into mContent and the preferences, and
 * update then rebuilds a MatrixCursor for the adapter. If the API client is not opened, it shows a
 * login dialog instead of loading.
 */
package com.galviza.android.ui;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.PrefUtils;
import com.galviza.android.util.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInListFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, GlaApiClient.Listener {
    private ItemListAdapter mAdapter;
    /**
     * Last check-ins response; null until one is cached or loaded.
     */
    private JSONObject mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeRefreshLayoutEnabled(true);
        setEmptyText(R.string.description_no_check_ins);

        // The adapter starts with no cursor and is created here, not with the view, so it outlives
        // view recreation; update supplies the cursor.
        mAdapter = new ItemListAdapter(getActivity(), null);
        mContent = PrefUtils.getCheckIns(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        getSwipeRefreshLayout().setOnRefreshListener(this);

        // A cached response is shown without a network call; a request is made only when nothing
        // is cached.
        if (GlaApiClient.getInstance(getActivity()).isOpened()) {
            if (mContent == null) {
                refresh();
            } else {
                update();
            }
        } else {
            getBaseActivity().showLoginDialog(getString(R.string.description_login_check_ins));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.description_check_ins);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void refresh() {
        super.refresh();

        // The result arrives at onResponse or onErrorResponse, and both stop the refresh
        // indicator.
        VolleyHelper.add(getActivity(), GlaApiClient.newChannelCheckInsRequest(getActivity(),
                ChannelDatabase.getChannelId(getActivity()),
                this));
    }

    private void update() {
        try {
            JSONArray checkIns = mContent.getJSONArray("check-ins");
            // Reads {"check-ins":[{"date", "item":{"id","name","icon"}}]}. The item id becomes
            // _id, so onItemClick receives it as the row id. The location columns are left null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "teaser", "thumbnail_url", "latitude", "longitude"}, checkIns.length());

            for (int i = 0; i < checkIns.length(); i++) {
                JSONObject checkIn = checkIns.getJSONObject(i);
                JSONObject checkinItem = checkIn.getJSONObject("item");
                cursor.addRow(new Object[]{
                        checkinItem.getLong("id"),
                        checkinItem.getString("name"),
                        "Checked in on " + checkIn.getString("date"),
                        checkinItem.getString("icon"),
                        null,
                        null
                });
            }

            mAdapter.changeCursor(cursor);
        } catch (JSONException e) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(Long.toString(id)));
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onErrorResponse(Exception e) {
        getSwipeRefreshLayout().setRefreshing(false);
    }

    @Override
    public void onResponse(JSONObject object) {
        getSwipeRefreshLayout().setRefreshing(false);

        mContent = object;
        // Cached so the next visit shows the list without waiting for the network.
        PrefUtils.putCheckIns(getActivity(), object);

        update();
    }
}
