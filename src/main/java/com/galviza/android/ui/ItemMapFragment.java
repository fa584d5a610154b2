/*
 * Map tab for one item. onCreate reads the item's row and prepares a marker only when the item has
 * a location, onViewCreated asks for the map, and onMapReady adds the marker and places the
 * camera. The camera position is saved when the view is destroyed and reused the next time the map
 * is ready, so a reused instance returns to where the user left it.
 */
package com.galviza.android.ui;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.galviza.android.provider.ChannelDatabase;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Fragment that displays item location and map.
 */
public class ItemMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    /**
     * Same "id" key as ItemFragment; it is set through newItemMapFragment.
     */
    public static final String EXTRA_ITEM = "id";

    private CameraPosition mCameraPosition;
    private GoogleMap mMap;
    private MarkerOptions mMarkerOptions;

    public static ItemMapFragment newItemMapFragment(String itemId) {
        Bundle args = new Bundle(1);
        args.putString(EXTRA_ITEM, itemId);

        ItemMapFragment fragment = new ItemMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String itemId = getArguments().getString(EXTRA_ITEM);
        Cursor cursor = ChannelDatabase.getItemCursor(getActivity(), itemId);
        // The cursor is closed whether or not a row was found. A missing row or location leaves
        // mMarkerOptions null.
        if (cursor.moveToFirst()) {
            Location location = ChannelDatabase.getItemLocation(cursor);
            if (location != null) {
                mMarkerOptions = new MarkerOptions()
                        .title(ChannelDatabase.getItemName(cursor))
                        .snippet(ChannelDatabase.getItemTeaser(cursor))
                        .position(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }

        cursor.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // An item without a stored location has no marker, and the map keeps its camera.
        if (mMarkerOptions == null) {
            return;
        }
        mMap.addMarker(mMarkerOptions);
        if (mCameraPosition == null) {
            // The first display centres on the marker at two thirds of the map's maximum zoom; a
            // maximum of 21 gives 14.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkerOptions.getPosition(), mMap.getMaxZoomLevel() * 2 / 3));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mMap is still null if the view went away before the map was ready, and then no position
        // is saved.
        if (mMap != null) {
            mCameraPosition = mMap.getCameraPosition();
        }
    }
}
