/*
 * Shows a set of located items on a Google map, grouping nearby markers into clusters. Items are
 * collected with addItem after onCreate has set up the list and bounds builder, and before the map
 * is ready. onMapReady hands them to the cluster manager and fixes bounds covering them and the
 * device's last location. The first camera change fits the view to those bounds, and later changes
 * go to the cluster manager so clusters follow the zoom.
 */
package com.galviza.android.ui;

import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.galviza.android.util.GoogleApiClientHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;

public class MapFragment extends SupportMapFragment
        implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMyLocationButtonClickListener,
        ClusterManager.OnClusterClickListener<MapFragment.ItemClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapFragment.ItemClusterItem>,
        OnMapReadyCallback {
    /**
     * Initial capacity of the item list, also used by NearbyMapFragment as its query limit.
     */
    public static final int DEFAULT_LIMIT = 100;

    private LatLng mLocation;
    private ArrayList<ItemClusterItem> mItems;
    private LatLngBounds.Builder mBoundsBuilder;
    private LatLngBounds mBounds;
    private ClusterManager<ItemClusterItem> mClusterManager;
    private GoogleMap mMap;
    private float mMaxZoomLevel;
    private CameraPosition mCameraPosition;
    private boolean mInitialized;

    /**
     * Items without a location are dropped, so they neither appear nor widen the bounds. Only
     * items added before onMapReady reach the cluster manager.
     */
    public void addItem(String id, String name, String teaser, Location location) {
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            mItems.add(new ItemClusterItem(id, name, teaser, position));
            mBoundsBuilder.include(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBoundsBuilder = new LatLngBounds.Builder();
        mItems = new ArrayList<>(DEFAULT_LIMIT);

        // The last known location, when there is one, becomes the starting camera target and part
        // of the bounds, so the fitted view covers the user as well as the items.
        Location location = GoogleApiClientHelper.getLastLocation();
        if (location != null) {
            mLocation = new LatLng(location.getLatitude(), location.getLongitude());
            mBoundsBuilder.include(mLocation);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // Clears any markers already on the map, so each onMapReady starts from an empty map
        // before the cluster manager adds its own.
        mMap.clear();

        try {
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Location permission not granted.
        }
        mMap.setOnMyLocationButtonClickListener(this);

        mMap.setOnCameraChangeListener(this);
        // Cached for the renderer, which stops clustering once the camera reaches this zoom.
        mMaxZoomLevel = mMap.getMaxZoomLevel();

        mClusterManager = new ClusterManager<ItemClusterItem>(getActivity(), mMap);
        mClusterManager.setRenderer(new ItemClusterRenderer(mClusterManager));
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        mClusterManager.addItems(mItems);

        // Marker and info window taps go to the cluster manager, which passes them to the cluster
        // and item listeners set above.
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);

        // A camera position saved by onCameraChange takes precedence over the device location, so
        // the view is kept when onMapReady runs again.
        if (mCameraPosition != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else if (mLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(mLocation));
        }

        // Built only once; items added after the first build do not change the fitted bounds. With
        // no location and no items there is nothing to fit, and the bounds stay null.
        if (mBounds == null && (mLocation != null || !mItems.isEmpty())) {
            mBounds = mBoundsBuilder.build();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;

        // The first camera change fits the view to the bounds instead of reclustering; every later
        // change keeps clusters in step with the zoom.
        if (!mInitialized) {
            onMyLocationButtonClick();
            mInitialized = true;

        } else {
            mClusterManager.onCameraChange(cameraPosition);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        if (mMap != null && mBounds != null) {
            // The 100 dp padding is converted to pixels for the screen, e.g. 200 pixels at a
            // density of 2.0, so markers at the edge of the bounds stay clear of the map border.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBounds,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())),
                    getResources().getInteger(android.R.integer.config_longAnimTime), null);
        }

        // Returning true consumes the click, so the map does not also centre on the device; the
        // button fits all items instead and does nothing while the bounds are null.
        return true;
    }

    @Override
    public boolean onClusterClick(Cluster<ItemClusterItem> cluster) {
        // Bounds around every item in the tapped cluster; zooming to them spreads the cluster out
        // on the next camera change.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (ItemClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())),
                    getResources().getInteger(android.R.integer.config_longAnimTime), null);
        }

        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(ItemClusterItem item) {
        BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(item.getId()));
    }

    private class ItemClusterRenderer extends DefaultClusterRenderer<ItemClusterItem> {
        public ItemClusterRenderer(ClusterManager<ItemClusterItem> clusterManager) {
            super(getActivity(), mMap, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ItemClusterItem item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);

            markerOptions.title(item.getName()).snippet(item.getTeaser());
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<ItemClusterItem> cluster) {
            // At the map's maximum zoom nothing is clustered, so items at one spot can still be
            // tapped one by one; before any camera change the library's own rule decides.
            return (mCameraPosition == null || mCameraPosition.zoom < mMaxZoomLevel)
                    && super.shouldRenderAsCluster(cluster);
        }
    }

    public class ItemClusterItem
            implements ClusterItem {
        private String mId;
        private String mName;
        private String mTeaser;
        private LatLng mPosition;

        public ItemClusterItem(String id, String name, String teaser, LatLng position) {
            mId = id;
            mName = name;
            mTeaser = teaser;
            mPosition = position;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getTeaser() {
            return mTeaser;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }
}
