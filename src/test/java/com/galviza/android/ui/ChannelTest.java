/*
 * Drives the channel screen end to end through AppDriver's helpers. Each test launches the channel
 * and acts on grid cells, drawer entries, options-menu items or list rows. It lets the app settle
 * and then checks the current fragment, the title, the rows or the page shown. The tests share no
 * state of their own, and each starts from a fresh launch. Opening items by link or id rests on
 * launchChannel having run first.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galviza.android.AppDriver;
import com.galviza.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class ChannelTest extends AppDriver {

    @Test
    public void homeShowsTheVisibleCategoriesInTheChannelsColumnsAndOpensOne() throws Exception {
        ChannelActivity channel = launchChannel();
        assertEquals("Fairwater Guide", channel.getTitle().toString());

        GridView grid = (GridView) channel.findViewById(R.id.grid_view);
        // Two columns and seven cells: only the categories the channel shows reach the adapter, so
        // hiding or adding one changes this count.
        assertEquals(2, grid.getNumColumns());
        assertEquals(7, grid.getAdapter().getCount());
        // The icons are empty, so each cell shows the category's name.
        TextView name = (TextView) grid.getChildAt(2).findViewById(android.R.id.empty);
        assertEquals("Museums", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());

        // The click goes through the grid's item listener with the same position and id the
        // adapter reports, as a real tap would; settle lets the fragment change finish before the
        // checks.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getAdapter().getItemId(2));
        settle();
        assertTrue(currentFragment(channel) instanceof CategoryFragment);
        // The title joins the category's name with its sort order, here by distance.
        assertEquals("Museums - By Distance", channel.getTitle().toString());
    }

    @Test
    public void deepLinksOpenTheirCategoryOrItem() throws Exception {
        // The launch comes first so the links below open inside a running app; each openLink call
        // returns the activity that handled its link.
        launchChannel();
        ChannelActivity category = openLink("categories/30");
        assertEquals("Museums - By Distance", category.getTitle().toString());

        ChannelActivity item = openLink("items/3002");
        assertTrue(currentFragment(item) instanceof ItemFragment);
        assertTrue(itemPage(item).contains("<h1>History Museum</h1>"));
    }

    @Test
    public void drawerIsTintedAndShowsItsItemsByRule() throws Exception {
        ChannelActivity channel = launchChannel();
        float[] hsv = new float[3];
        // The expected status bar colour is that ARGB value with its HSV brightness, index 2 of
        // the array, scaled by 0.7: a darker shade of the same hue.
        Color.colorToHSV(0xFF1A5C8A, hsv);
        hsv[2] *= 0.7f;
        assertEquals(Color.HSVToColor(hsv), channel.getWindow().getStatusBarColor());

        Menu menu = ((NavigationView) channel.findViewById(R.id.navigation_view)).getMenu();
        // Logged out, the drawer offers login and hides logout, while the other entries stay
        // visible.
        assertTrue(menu.findItem(R.id.navigation_item_messages).isVisible());
        assertTrue(menu.findItem(R.id.navigation_item_favorites).isVisible());
        assertTrue(menu.findItem(R.id.navigation_item_check_ins).isVisible());
        assertTrue(menu.findItem(R.id.navigation_item_badges).isVisible());
        assertTrue(menu.findItem(R.id.navigation_item_login).isVisible());
        assertFalse(menu.findItem(R.id.navigation_item_logout).isVisible());

        openDrawerItem(channel, R.id.navigation_item_messages);
        assertEquals(Arrays.asList("Parking", "Welcome"), rows(channel));

        // The channel has an "about" category with one item, which opens at once.
        openDrawerItem(channel, R.id.navigation_item_about);
        assertTrue(itemPage(channel).contains("<h1>About Fairwater</h1>"));
    }

    @Test
    public void searchListsMatchesClearsAndOpensOne() throws Exception {
        ChannelActivity channel = launchChannel();
        clickMenuItem(channel, optionsMenu(channel), R.id.menu_search);
        assertTrue(currentFragment(channel) instanceof SearchFragment);
        assertEquals("Search", channel.getTitle().toString());

        SearchView search = (SearchView) MenuItemCompat.getActionView(optionsMenu(channel).findItem(R.id.menu_search));
        // Passing false types the query without submitting it; results follow the text as typed,
        // so "useum" matches three museums by the middle of their names.
        search.setQuery("useum", false);
        assertEquals(Arrays.asList("Art Museum", "History Museum", "Children's Museum"), rows(channel));
        search.setQuery("", false);
        assertEquals(Collections.emptyList(), rows(channel));

        // Submitting a query that matches nothing, with true, shows a toast instead of a list.
        search.setQuery("xyzzy", true);
        assertEquals("Nothing happens.", ShadowToast.getTextOfLatestToast());

        search.setQuery("Oyster", false);
        clickRow(channel, 0);
        assertTrue(itemPage(channel).contains("<h1>Oyster Bar</h1>"));
    }

    @Test
    public void favoritesListTheFavoriteItemsAndOpenThem() throws Exception {
        ChannelActivity channel = launchChannel();
        openDrawerItem(channel, R.id.navigation_item_favorites);
        assertEquals("Favorites", channel.getTitle().toString());
        ListView list = (ListView) currentFragment(channel).getView().findViewById(android.R.id.list);
        assertEquals("No favorites yet.", ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        // Each item is opened and favorited on its own screen; the list below shows them in a
        // different order from the one they were added in.
        for (String link : new String[] { "3003", "1001" }) {
            ChannelActivity item = openItem(link);
            clickMenuItem(item, optionsMenu(item), R.id.action_favorites_add);
        }

        // Switching to another entry and back builds a fresh favorites screen, which then reads
        // both new favorites.
        openDrawerItem(channel, R.id.navigation_item_messages);
        openDrawerItem(channel, R.id.navigation_item_favorites);
        assertEquals(Arrays.asList("Bella Pasta", "Science Center"), rows(channel));
        clickRow(channel, 1);
        assertTrue(itemPage(channel).contains("<h1>Science Center</h1>"));
    }

    @Test
    public void weatherOpensItsItemsPage() throws Exception {
        ChannelActivity channel = launchChannel();
        clickMenuItem(channel, optionsMenu(channel), R.id.menu_weather);
        assertTrue(currentFragment(channel) instanceof ItemFragment);
        // For weather the page holds the URL to load rather than inline HTML.
        assertEquals("http://cms.portal.example/apps/fwc/weather", itemPage(channel));
    }

    @Test
    public void passportOpensCheckInsAndBadges() throws Exception {
        ChannelActivity channel = launchChannel();
        openDrawerItem(channel, R.id.navigation_item_passport);
        assertEquals("Passport", channel.getTitle().toString());
        // Passport lists two entries, and row 1 is the badges.
        assertEquals(Arrays.asList("Check-ins", "Badges"), rows(channel));

        clickRow(channel, 1);
        assertTrue(currentFragment(channel) instanceof BadgeListFragment);
        // Logged out, the badges ask for a login.
        assertEquals("Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
