/*
 * Checks the item screen: the detail page built from the channel's stylesheet and the item's HTML,
 * and the menu that shows only the actions an item supports. It also covers the intents those
 * actions start, links inside the page, check-ins, favorites and coupon redemption. Each test
 * launches the channel and then opens an item by its id. A menu click is followed by reading the
 * next started activity or the latest dialog or toast. settle is called wherever a dialog button
 * or a link changes fragments.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galviza.android.AppDriver;
import com.galviza.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ItemTest extends AppDriver {

    @Test
    public void itemShowsItsDetailWithTheChannelCssAndTheActionsThatApply() throws Exception {
        launchChannel();
        ChannelActivity museum = openItem("3002");
        // The page opens with the channel's CSS block, and the item's own HTML follows it.
        assertTrue(itemPage(museum).startsWith("<style>body { font-family: sans-serif;"));
        assertTrue(itemPage(museum).contains("<h1>History Museum</h1>"));
        assertEquals(View.VISIBLE, museum.findViewById(R.id.tabs).getVisibility());
        Menu menu = optionsMenu(museum);
        // A museum item has a check-in, a phone number, a video and a web link, so all six actions
        // show.
        for (int id : new int[] { R.id.action_checkin, R.id.action_favorites_add, R.id.action_share,
                R.id.action_video, R.id.action_tel, R.id.action_web }) {
            assertTrue(menu.findItem(id).isVisible());
        }

        clickMenuItem(museum, menu, R.id.action_tel);
        assertEquals(Uri.parse("tel:555-0130"), shadowOf(museum).getNextStartedActivity().getData());
        clickMenuItem(museum, menu, R.id.action_share);
        // Each click records one started activity, and getNextStartedActivity takes them in order,
        // so every check must follow its own click.
        Intent share = shadowOf(museum).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the item's web address as plain text.
        assertEquals("http://cms.portal.example/apps/fwc/items/3002", share.getStringExtra(Intent.EXTRA_TEXT));
        clickMenuItem(museum, menu, R.id.action_video);
        assertEquals(Uri.parse("http://cms.portal.example/media/fwc/history.mp4"),
                shadowOf(museum).getNextStartedActivity().getData());

        // Turning the device recreates the screen, with the detail shown once.
        ActivityController<ChannelActivity> turned = Robolectric.buildActivity(ChannelActivity.class,
                museum.getIntent()).setup().recreate();
        settle();
        // A single child in the container shows that the recreated activity does not stack a
        // second detail fragment on the restored one.
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.item_fragment_container)).getChildCount());

        ChannelActivity message = openItem("6001");
        // Item 6001 is a message: it has no tabs, and favoriting is its only action.
        assertEquals(View.GONE, message.findViewById(R.id.tabs).getVisibility());
        menu = optionsMenu(message);
        assertTrue(menu.findItem(R.id.action_favorites_add).isVisible());
        for (int id : new int[] { R.id.action_checkin, R.id.action_share, R.id.action_video, R.id.action_tel,
                R.id.action_web }) {
            assertFalse(menu.findItem(id).isVisible());
        }
    }

    @Test
    public void favoriteToggles() throws Exception {
        launchChannel();
        ChannelActivity item = openItem("3003");
        Menu menu = optionsMenu(item);
        assertEquals("Add to favorites", menu.findItem(R.id.action_favorites_add).getTitle().toString());
        clickMenuItem(item, menu, R.id.action_favorites_add);
        // The same menu item switches its title and icon to the remove state, and a second click
        // switches it back.
        assertEquals("Remove from favorites", menu.findItem(R.id.action_favorites_add).getTitle().toString());
        assertEquals(R.drawable.ic_favorite_24dp,
                shadowOf(menu.findItem(R.id.action_favorites_add).getIcon()).getCreatedFromResId());
        clickMenuItem(item, menu, R.id.action_favorites_add);
        assertEquals("Add to favorites", menu.findItem(R.id.action_favorites_add).getTitle().toString());
    }

    @Test
    public void detailLinksOpenItemsOrTheirApps() throws Exception {
        launchChannel();
        ChannelActivity item = openItem("3002");
        WebView page = (WebView) item.findViewById(R.id.item_activity_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // True means the app handled the link itself, here by starting a dial, mail or view
        // intent; the http link returns false and stays in the web view.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:555-0130"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(item).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:guide@cms.portal.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(item).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(page, "geo:45.5,-122.6"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(item).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(page, "http://cms.portal.example/"));

        // An item that the channel no longer has leaves its screen again.
        assertTrue(client.shouldOverrideUrlLoading(page, "item:9999"));
        settle();
        assertTrue(itemPage(item).contains("<h1>History Museum</h1>"));

        // An item: link with a known id replaces the detail with that item, here 3003, the science
        // center.
        assertTrue(client.shouldOverrideUrlLoading(page, "item:3003"));
        settle();
        assertTrue(itemPage(item).contains("<h1>Science Center</h1>"));
    }

    @Test
    public void checkInWhileLoggedOutAsksForALogin() throws Exception {
        launchChannel();
        ChannelActivity item = openItem("3002");
        clickMenuItem(item, optionsMenu(item), R.id.action_checkin);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Login Required", dialog.getTitle().toString());
        // The dialog's positive button leads to the login screen instead of the check-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(currentFragment(item) instanceof LoginFragment);
    }

    @Test
    public void checkInWhileLoggedInSendsTheLocation() throws Exception {
        launchWithACheckIn();
        // The confirmation names the item, and afterwards the server holds one check-in for the
        // account: item 3002 with the coordinates it was sent.
        assertEquals("Check in to History Museum?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Checked in to History Museum.", ShadowToast.getTextOfLatestToast());
        assertEquals("[3002 45.5,-122.6]", server.getCheckIns("ann@mail.example").toString());
    }

    @Test
    public void redeemingACouponGreysItsButtonAndTheServerKeepsIt() throws Exception {
        launchChannel();
        ChannelActivity item = openItem("1001");
        Button coupon = (Button) item.findViewById(R.id.item_activity_coupon_button);
        assertEquals("Redeem now (Book #1)", coupon.getText().toString());
        coupon.performClick();
        // Confirming the redemption disables the button and stamps it with three two-digit groups
        // separated by slashes, keeping the book number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(coupon.isEnabled());
        assertTrue(coupon.getText().toString().matches("Redeemed on \\d\\d/\\d\\d/\\d\\d \\(Book #1\\)"));

        // A new install registers the same email and gets the book back with its activation.
        String redeemed = coupon.getText().toString();
        // Clearing the app's data drops the local redemption, so the same text must come back from
        // the server.
        clearAppData();
        launchChannel();
        ChannelActivity again = openItem("1001");
        assertEquals(redeemed, ((Button) again.findViewById(R.id.item_activity_coupon_button)).getText().toString());
    }
}
