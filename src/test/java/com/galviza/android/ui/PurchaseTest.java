/*
 * Checks the premium upgrade through IabHelper: the offer in the menu, the product list and
 * purchase screen, and how a recorded purchase hides the menu entry and the ad banner. Purchases
 * are recorded through IabHelper before or during a test, and the screens check for them when they
 * are built.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galviza.android.AppDriver;
import com.galviza.android.R;
import com.galviza.android.iab.IabHelper;

import org.junit.Test;

import java.util.Arrays;

public class PurchaseTest extends AppDriver {

    @Test
    public void theUpgradeIsOfferedUnboughtAndItsPurchaseFlowEndsUnpaid() throws Exception {
        ChannelActivity channel = launchChannel();
        Menu menu = optionsMenu(channel);
        assertTrue(menu.findItem(R.id.menu_purchase).isVisible());

        clickMenuItem(channel, menu, R.id.menu_purchase);
        // The product list fills asynchronously, so the test waits for its single row.
        waitUntil(() -> rows(channel).size() == 1);
        assertEquals(Arrays.asList("Upgrade"), rows(channel));
        ListView list = (ListView) currentFragment(channel).getView().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("No more ads.", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals("$0.99", ((TextView) row.findViewById(R.id.text3)).getText().toString());

        clickRow(channel, 0);
        assertTrue(currentFragment(channel) instanceof PurchaseFragment);
        // Opening the purchase screen alone does not make the user premium.
        assertFalse(channel.isUserPremium());
    }

    @Test
    public void aBoughtUpgradeMakesTheUserPremium() throws Exception {
        IabHelper.recordPurchase(BaseActivity.IAB_SKU_PREMIUM);
        ChannelActivity channel = launchChannel();
        assertFalse(optionsMenu(channel).findItem(R.id.menu_purchase).isVisible());
        assertTrue(channel.isUserPremium());
    }

    @Test
    public void listScreensShowTheBannerUnlessTheUserIsPremium() throws Exception {
        ChannelActivity channel = launchChannel();
        openDrawerItem(channel, R.id.navigation_item_messages);
        TextView ad = (TextView) currentFragment(channel).getView().findViewById(R.id.ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());

        // The purchase recorded mid-session takes effect on the next screen opened, which hides
        // its banner.
        IabHelper.recordPurchase(BaseActivity.IAB_SKU_PREMIUM);
        openDrawerItem(channel, R.id.navigation_item_favorites);
        assertEquals(View.GONE, currentFragment(channel).getView().findViewById(R.id.ad).getVisibility());
    }
}
