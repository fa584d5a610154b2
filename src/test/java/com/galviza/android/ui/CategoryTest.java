/*
 * Opens categories from the channel home grid by position and checks the screen title, which joins
 * the category name with its sort or subcategory, the rows listed, and where a tap leads. The
 * positions match the test database: 0 Restaurants, 1 Parks, 2 Museums, 3 Events and 4 a category
 * holding one item. Distance sorting depends on whether setDeviceLocation ran before launch.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galviza.android.AppDriver;
import com.galviza.android.R;

import org.junit.Test;

import java.util.Arrays;

public class CategoryTest extends AppDriver {

    /**
     * The click uses the grid's child at the position, so it relies on that cell being laid out
     * after launch.
     */
    private ChannelActivity openCategory(int position) throws Exception {
        ChannelActivity channel = launchChannel();
        GridView grid = (GridView) channel.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        settle();
        return channel;
    }

    @Test
    public void distanceSortPutsTheNearestItemFirstAndPlacelessItemsLast() throws Exception {
        // The location is set before launch so the list can measure distances from it.
        setDeviceLocation(LATITUDE, LONGITUDE);
        ChannelActivity channel = openCategory(2);
        assertEquals("Museums - By Distance", channel.getTitle().toString());
        assertEquals(Arrays.asList("History Museum", "Science Center", "Art Museum", "Children's Museum"), rows(channel));
        ListView list = (ListView) currentFragment(channel).getView().findViewById(android.R.id.list);
        TextView distance = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text3);
        // The nearest museum lies 0.1 miles from the location set above.
        assertEquals("0.1 miles", distance.getText().toString());

        clickRow(channel, 0);
        assertTrue(itemPage(channel).contains("<h1>History Museum</h1>"));
    }

    @Test
    public void distanceSortWithoutALocationIsAlphabetical() throws Exception {
        // Without a device location the same category falls back to name order.
        ChannelActivity channel = openCategory(2);
        assertEquals("Museums - By Distance", channel.getTitle().toString());
        assertEquals(Arrays.asList("Art Museum", "Children's Museum", "History Museum", "Science Center"), rows(channel));
    }

    @Test
    public void eventCategoryListsTheDatesFromTodayInOrder() throws Exception {
        ChannelActivity channel = openCategory(3);
        assertEquals("Events - By Event Date", channel.getTitle().toString());
        // An event appears once per date, so Summer Festival takes two rows.
        assertEquals(Arrays.asList("Summer Festival", "Summer Festival", "Harvest Fair"), rows(channel));
        ListView list = (ListView) currentFragment(channel).getView().findViewById(android.R.id.list);
        TextView date = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text3);
        assertEquals(View.VISIBLE, date.getVisibility());
    }

    @Test
    public void drilldownListsASubcategorysValuesAndAValueItsItems() throws Exception {
        ChannelActivity channel = openCategory(0);
        assertEquals("Restaurants - Cuisine", channel.getTitle().toString());
        // This category opens on its Cuisine subcategory, listing its values before any items.
        assertEquals(Arrays.asList("Italian", "Seafood", "Thai"), rows(channel));

        // Tapping a value lists the items that have it, and the title names the value.
        clickRow(channel, 0);
        assertEquals("Restaurants - Italian", channel.getTitle().toString());
        assertEquals(Arrays.asList("Bella Pasta", "Luigi's Trattoria"), rows(channel));
    }

    @Test
    public void defaultSubcategoryAndTheSortMenu() throws Exception {
        ChannelActivity channel = openCategory(1);
        assertEquals("Parks - Features", channel.getTitle().toString());
        assertEquals(Arrays.asList("Lake", "Playground"), rows(channel));

        // Choosing the subcategory menu entry switches the list to the items in name order.
        clickMenuItem(channel, optionsMenu(channel), (int) CategoryFragment.ITEM_ID_SUBCATEGORY);
        assertEquals("Parks - Alphabetical", channel.getTitle().toString());
        assertEquals(Arrays.asList("Lakeside Park", "Riverfront Park", "Rose Garden"), rows(channel));

        clickMenuItem(channel, optionsMenu(channel), 201);
        assertEquals("Parks - Features", channel.getTitle().toString());
        clickRow(channel, 1);
        // Row 1 is Playground, which only two of the parks have.
        assertEquals(Arrays.asList("Lakeside Park", "Riverfront Park"), rows(channel));
    }

    @Test
    public void aOneItemCategoryOpensItsItem() throws Exception {
        ChannelActivity channel = openCategory(4);
        assertTrue(currentFragment(channel) instanceof ItemFragment);
        // A category with one item skips the list and opens the item, whose page loads from its
        // URL.
        assertEquals("http://cms.portal.example/apps/fwc/weather", itemPage(channel));
    }

    @Test
    public void theMappingCategoryOpensTheNearbyMap() throws Exception {
        launchChannel();
        // A deep link opens its own channel activity after launchChannel has set the app up.
        ChannelActivity mapping = openLink("categories/80");
        assertTrue(currentFragment(mapping) instanceof NearbyMapFragment);

        // A category that the channel no longer has shows no list.
        assertEquals(Arrays.asList(), rows(openLink("categories/9999")));
    }
}
