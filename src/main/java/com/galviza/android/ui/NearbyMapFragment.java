/*
 * Fills the map with the nearest items from the channel database before the map is ready, centred
 * on the device's last location or, without one, on the database's item centre, and capped at
 * DEFAULT_LIMIT rows.
 */
package com.galviza.android.ui;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.GoogleApiClientHelper;

public class NearbyMapFragment extends MapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Location location = GoogleApiClientHelper.getLastLocation();
        if (location == null) {
            location = ChannelDatabase.getItemsCenter(getActivity());
        }
        Cursor cursor = ChannelDatabase.getItemsNearbyCursor(getActivity(), location, DEFAULT_LIMIT);
        if (cursor.moveToFirst()) {
            do {
                addItem(ChannelDatabase.getItemId(cursor), ChannelDatabase.getItemName(cursor),
                        ChannelDatabase.getItemTeaser(cursor), ChannelDatabase.getItemLocation(cursor));
            } while (cursor.moveToNext());
        }
        // Closed once every row has been added; an empty cursor adds no items.
        cursor.close();
    }
}
