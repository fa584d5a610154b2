/*
 * Drives the account flows of the channel screen through the AppDriver helpers: registering,
 * logging in with a password or Facebook, logging out, and the check-in and badge lists that need
 * a session. Each test starts from launchChannel and works the drawer, forms and dialogs, then
 * waits for a toast or a fragment change, because answers from the backend arrive after the click
 * returns. The login state is read from the drawer's login and logout items. tapAndGoBack points
 * the API URL at a slow local server so an answer can be held back until the screen has been left.
 */
package com.galviza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galviza.android.AppDriver;
import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.util.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class AccountTest extends AppDriver {

    private static boolean loggedInDrawer(ChannelActivity channel) {
        Menu menu = ((NavigationView) channel.findViewById(R.id.navigation_view)).getMenu();
        // Exactly one of the two items must be visible, otherwise this assertion fails the test,
        // so the value returned below means logged in when true and logged out when false.
        assertTrue(menu.findItem(R.id.navigation_item_login).isVisible() != menu.findItem(R.id.navigation_item_logout).isVisible());
        return menu.findItem(R.id.navigation_item_logout).isVisible();
    }

    private static void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void clickAndWaitForToast(View button, String toast) throws Exception {
        // Clearing the latest toast first means the wait below can only succeed on a toast raised
        // by this click, not one left over from an earlier step with the same text.
        ShadowToast.reset();
        button.performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void logout(ChannelActivity channel) throws Exception {
        openDrawerItem(channel, R.id.navigation_item_logout);
        View screen = currentFragment(channel).getView();
        // The logout screen fills this text only once its data has arrived, so the test waits for
        // it before comparing; the expected name means the helper assumes ann is the one logged
        // in.
        waitUntil(() -> ((TextView) screen.findViewById(R.id.text_view_logged_in)).getText().length() > 0);
        assertEquals("Logged in as ann@mail.example",
                ((TextView) screen.findViewById(R.id.text_view_logged_in)).getText().toString());
        screen.findViewById(R.id.button_logout).performClick();
        waitUntil(() -> currentFragment(channel) instanceof ChannelFragment);
    }

    private static String column(ChannelActivity channel, int position, int id) {
        // A fresh row view is built from the adapter for the position, so the text is read even
        // for rows the list has not laid out on screen.
        ListView list = (ListView) currentFragment(channel).getView().findViewById(android.R.id.list);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void registerChecksItsFieldsShowsTheServersErrorAndLogsIn() throws Exception {
        ChannelActivity channel = launchChannel();
        assertFalse(loggedInDrawer(channel));
        register(channel, "ann@mail.example", "secret");
        assertTrue(currentFragment(channel) instanceof ChannelFragment);
        assertTrue(loggedInDrawer(channel));

        // Logging out first lets the second registration run while logged out, where the drawer
        // check at the end is meaningful.
        logout(channel);
        openDrawerItem(channel, R.id.navigation_item_login);
        currentFragment(channel).getView().findViewById(R.id.button_register).performClick();
        settle();
        View form = currentFragment(channel).getView();
        View button = form.findViewById(R.id.button_register);
        // With every field empty the form refuses before any request, then a mismatch is caught,
        // and only the third click reaches the server, which rejects the username registered
        // above.
        clickAndWaitForToast(button, "Please enter a username and a password.");
        fill(form, R.id.edit_text_username, "ann@mail.example");
        fill(form, R.id.edit_text_password, "secret");
        fill(form, R.id.edit_text_confirm_password, "secrets");
        clickAndWaitForToast(button, "The passwords you entered do not match.");
        fill(form, R.id.edit_text_confirm_password, "secret");
        clickAndWaitForToast(button, "The username ann@mail.example is already taken.");
        // A failed registration keeps the form on screen and opens no session.
        assertTrue(currentFragment(channel) instanceof RegisterFragment);
        assertFalse(loggedInDrawer(channel));
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() throws Exception {
        ChannelActivity channel = launchChannel();
        register(channel, "ann@mail.example", "secret");
        logout(channel);

        openDrawerItem(channel, R.id.navigation_item_login);
        assertEquals("Login", channel.getTitle().toString());
        View form = currentFragment(channel).getView();
        View button = form.findViewById(R.id.button_login);
        clickAndWaitForToast(button, "Please enter a username and password.");
        fill(form, R.id.edit_text_login_username, "ann@mail.example");
        fill(form, R.id.edit_text_login_password, "wrong");
        clickAndWaitForToast(button, "Bad username/password.");
        // The wrong password leaves the client without an open session.
        assertFalse(GlaApiClient.getInstance(app).isOpened());

        form.findViewById(R.id.button_reset_password).performClick();
        // The reset button starts an activity for the reset page; the shadow records that intent
        // instead of opening it.
        assertEquals(LoginFragment.RESET_PASSWORD_URL, shadowOf(channel).getNextStartedActivity().getDataString());

        fill(form, R.id.edit_text_login_password, "secret");
        // The same form is reused with the right password, and success returns to the channel
        // home.
        button.performClick();
        waitUntil(() -> currentFragment(channel) instanceof ChannelFragment);
        assertTrue(loggedInDrawer(channel));
    }

    @Test
    public void facebookLoginOpensABackendSession() throws Exception {
        ChannelActivity channel = launchChannel();
        openDrawerItem(channel, R.id.navigation_item_login);
        currentFragment(channel).getView().findViewById(R.id.facebook_login_button).performClick();
        waitUntil(() -> currentFragment(channel) instanceof ChannelFragment);
        // The click alone ends at an open backend session and a drawer showing the logout item.
        assertTrue(GlaApiClient.getInstance(app).isOpened());
        assertTrue(loggedInDrawer(channel));
    }

    @Test
    public void logoutShowsTheAccountAndEndsTheSession() throws Exception {
        ChannelActivity channel = launchChannel();
        register(channel, "ann@mail.example", "secret");
        logout(channel);
        assertFalse(GlaApiClient.getInstance(app).isOpened());
        assertFalse(loggedInDrawer(channel));
        assertTrue(currentFragment(channel) instanceof ChannelFragment);
    }

    /** Taps the button, goes back before the answer, which a slow network holds until then, and waits for it. */
    private static void tapAndGoBack(ChannelActivity channel, View button) throws Exception {
        // The handler blocks on this latch, so the response is sent only after the test has
        // pressed back.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below when building the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The declared length of 2 matches the two bytes of the empty JSON object written
            // next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        slow.start();
        // Only the API URL is changed; each call builds a new slow server and URL, so the login
        // step gets its own.
        PrefUtils.getPreferences(channel).edit().putString(GlaApiClient.PREF_GLA_API_URL_FORMAT,
                "http://localhost:" + slow.getAddress().getPort() + "/%s/").commit();
        button.performClick();
        channel.onBackPressed();
        // Settling while the request is still held lets the back navigation complete first.
        settle();
        answer.countDown();
        // The button being enabled again is the sign that the held answer has been handled.
        waitUntil(button::isEnabled);
        settle();
        // A delay of 0 stops the server without waiting for open exchanges.
        slow.stop(0);
    }

    @Test
    public void leavingTheLogoutOrLoginScreenBeforeTheAnswerKeepsTheScreenLeftTo() throws Exception {
        ChannelActivity channel = launchChannel();
        register(channel, "ann@mail.example", "secret");

        openDrawerItem(channel, R.id.navigation_item_logout);
        tapAndGoBack(channel, currentFragment(channel).getView().findViewById(R.id.button_logout));
        // The late logout answer must not move the user away from the home screen they went back
        // to.
        assertTrue(currentFragment(channel) instanceof ChannelFragment);

        openDrawerItem(channel, R.id.navigation_item_login);
        View form = currentFragment(channel).getView();
        fill(form, R.id.edit_text_login_username, "ann@mail.example");
        fill(form, R.id.edit_text_login_password, "secret");
        tapAndGoBack(channel, form.findViewById(R.id.button_login));
        assertTrue(currentFragment(channel) instanceof ChannelFragment);
    }

    @Test
    public void checkInsAndBadgesAskForALoginWhileLoggedOut() throws Exception {
        ChannelActivity channel = launchChannel();
        openDrawerItem(channel, R.id.navigation_item_check_ins);
        // While logged out the drawer item raises a dialog instead of the list.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please login or register to see your check-ins.", dialog.getMessage().toString());
        // The negative button leaves the user on the home screen, while the positive one below
        // opens the login form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(currentFragment(channel) instanceof ChannelFragment);

        openDrawerItem(channel, R.id.navigation_item_badges);
        assertEquals("Please login or register to see your badges.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(currentFragment(channel) instanceof LoginFragment);
    }

    @Test
    public void checkInsListTheUsersCheckInsKeptUntilASwipe() throws Exception {
        ChannelActivity channel = launchWithACheckIn();

        openDrawerItem(channel, R.id.navigation_item_check_ins);
        // The list loads from the backend, so the test waits for the single row of the check-in
        // made by launchWithACheckIn.
        waitUntil(() -> rows(channel).size() == 1);
        assertEquals("History Museum", rows(channel).get(0));
        assertTrue(column(channel, 0, android.R.id.text2).startsWith("Checked in on "));

        // A second check-in, at item 3003, is made after the list was first loaded.
        checkIn("3003");
        openDrawerItem(channel, R.id.navigation_item_messages);
        // Leaving and coming back still shows one row, so the list is kept and not fetched again.
        openDrawerItem(channel, R.id.navigation_item_check_ins);
        assertEquals(Arrays.asList("History Museum"), rows(channel));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) currentFragment(channel).getView().findViewById(R.id.refresh);
        // The refresh listener is read by reflection and called directly, which does what a swipe
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> rows(channel).size() == 2);
        // After the refresh both check-ins appear, the newest first.
        assertEquals(Arrays.asList("Science Center", "History Museum"), rows(channel));

        clickRow(channel, 0);
        assertTrue(itemPage(channel).contains("<h1>Science Center</h1>"));
    }

    @Test
    public void badgesShowTheirProgressFromTheCheckIns() throws Exception {
        ChannelActivity channel = launchWithACheckIn();

        openDrawerItem(channel, R.id.navigation_item_badges);
        // Each badge row shows progress from the one History Museum check-in: one of the badge's
        // target count.
        waitUntil(() -> rows(channel).size() == 3);
        assertEquals(Arrays.asList("Explorer", "Museum Buff", "Regular"), rows(channel));
        assertEquals("Check in at three museums.", column(channel, 1, android.R.id.text2));
        assertEquals("1 of 1", column(channel, 0, R.id.text3));
        assertEquals("1 of 3", column(channel, 1, R.id.text3));
        assertEquals("1 of 10", column(channel, 2, R.id.text3));
    }
}
