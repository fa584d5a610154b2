/*
 * Checks the two map screens: an item's map tab and the nearby map. map() waits for the GoogleMap
 * that arrives asynchronously, and waitForMarkers waits until clustering stops changing the
 * markers. The tests then read marker titles, positions and the camera, and open an item from a
 * marker's info window.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.Menu;

import com.galviza.android.AppDriver;
import com.galviza.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.List;

public class MapTest extends AppDriver {

    private static GoogleMap map(SupportMapFragment fragment) throws Exception {
        // A one-element array lets the callback hand the map out, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Waits until the cluster renderer is done: the markers stay the same while the app runs on. */
    private static void waitForMarkers(GoogleMap map) throws Exception {
        waitUntil(() -> {
            List<Marker> before = map.getMarkers();
            settle();
            // An empty list must not count as settled, since the renderer may not have added any
            // markers yet.
            return !before.isEmpty() && before.equals(map.getMarkers());
        });
    }

    @Test
    public void theItemsMapTabShowsItsMarkerWithTheCameraOnIt() throws Exception {
        launchChannel();
        ChannelActivity item = openItem("3002");
        TabLayout tabs = (TabLayout) item.findViewById(R.id.tabs);
        // Tab 1 is the map, and tab 0 returns to the detail.
        tabs.getTabAt(1).select();
        settle();
        ItemMapFragment fragment = (ItemMapFragment) currentFragment(item).getChildFragmentManager()
                .findFragmentById(R.id.item_fragment_container);
        GoogleMap map = map(fragment);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("History Museum", marker.getTitle());
        // The marker sits at the item's position within 1e-4 degrees, and the camera centres on it
        // at zoom 14.
        assertEquals(45.501, marker.getPosition().latitude, 1e-4);
        assertEquals(-122.601, marker.getPosition().longitude, 1e-4);
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        assertEquals(14, map.getCameraPosition().zoom, 1e-3);

        tabs.getTabAt(0).select();
        settle();
        assertTrue(currentFragment(item).getChildFragmentManager()
                .findFragmentById(R.id.item_fragment_container) instanceof ItemDetailFragment);
    }

    @Test
    public void theNearbyMapFitsTheNearbyItemsClustersThemAndOpensOne() throws Exception {
        setDeviceLocation(LATITUDE, LONGITUDE);
        ChannelActivity channel = launchChannel();
        Menu menu = optionsMenu(channel);
        assertTrue(menu.findItem(R.id.menu_map).isVisible());
        clickMenuItem(channel, menu, R.id.menu_map);
        settle();
        GoogleMap map = map((NearbyMapFragment) currentFragment(channel));
        waitForMarkers(map);

        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        // The device location and three item positions must all lie inside the visible bounds.
        for (LatLng place : new LatLng[] { new LatLng(LATITUDE, LONGITUDE), new LatLng(45.56, -122.68),
                new LatLng(45.493, -122.588), new LatLng(45.54, -122.65) }) {
            assertTrue(place.toString(), visible.contains(place));
        }

        // Cluster markers have no title; a tap on one zooms in to its items.
        float zoom = map.getCameraPosition().zoom;
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() == null) {
                map.performMarkerClick(marker);
                break;
            }
        }
        assertTrue(map.getCameraPosition().zoom > zoom);
        waitForMarkers(map);

        Marker item = null;
        for (Marker marker : map.getMarkers()) {
            // Keeps the last marker that has a title: an item marker, not a cluster.
            item = marker.getTitle() != null ? marker : item;
        }
        map.performInfoWindowClick(item);
        settle();
        assertTrue(itemPage(channel).contains("<h1>" + item.getTitle() + "</h1>"));
    }
}
