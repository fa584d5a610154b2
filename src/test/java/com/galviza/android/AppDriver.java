package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.iab.IabHelper;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.ui.BaseActivity;
import com.galviza.android.ui.ChannelActivity;
import com.galviza.android.ui.RegisterFragment;
import com.galviza.android.ui.RegistrationActivity;
import com.galviza.android.ui.SplashActivity;
import com.galviza.android.util.GoogleApiClientHelper;
import com.galviza.android.util.PrefUtils;
import com.galviza.android.util.VolleyHelper;
import com.galviza.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app under Robolectric as a user does, from the launcher, against the backend
 * stand-in on this machine, which the two URL settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    /** The town centre, near the History Museum. */
    protected static final double LATITUDE = 45.5;
    protected static final double LONGITUDE = -122.6;

    protected Application app;
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        resetProcess();
        // Robolectric's clock starts in 1970; the app's own dates come from the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(new File("target/assets/gla.db"), "fwc", 0);
        server.start();
        pointAtServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetProcess();
    }

    /** Robolectric keeps one process for all tests: the app's process-wide state starts anew. */
    private static void resetProcess() throws Exception {
        VolleyHelper volley = (VolleyHelper) setStatic(VolleyHelper.class, "sInstance", null);
        if (volley != null) {
            ((com.android.volley.RequestQueue) field(VolleyHelper.class, "mRequestQueue").get(volley)).stop();
        }
        setStatic(ChannelDatabase.class, "sSharedInstance", null);
        setStatic(GlaApiClient.class, "sSharedInstance", null);
        setStatic(PrefUtils.class, "sFavorites", null);
        setStatic(BaseActivity.class, "sIsUserPremium", false);
        setStatic(GoogleApiClientHelper.class, "sInstance", null);
        ((Collection<?>) field(Session.class, "sCallbacks").get(null)).clear();
        IabHelper.clearPurchases();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Object old = field(type, name).get(null);
        field(type, name).set(null, value);
        return old;
    }

    /** Points the two URL settings at the backend stand-in. */
    protected void pointAtServer() {
        PrefUtils.getPreferences(app).edit()
                .putString(GlaApiClient.PREF_GLA_API_URL_FORMAT, server.getUrl() + "%s/")
                .putString(SplashActivity.PREF_UPDATE_URL_FORMAT, server.getUrl() + "%s/gla.db.gz")
                .commit();
    }

    /** Clears the app's data, as a new install has none. */
    protected void clearAppData() throws Exception {
        resetProcess();
        for (String database : app.databaseList()) {
            app.deleteDatabase(database);
        }
        PrefUtils.getPreferences(app).edit().clear().commit();
        pointAtServer();
    }

    /** Opens a deep link of the channel, such as "categories/30", as Android does. */
    protected static ChannelActivity openLink(String path) throws Exception {
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://cms.portal.example/apps/fwc/" + path))).setup().get();
        settle();
        return activity;
    }

    protected static ChannelActivity openItem(String id) throws Exception {
        return openLink("items/" + id);
    }

    /** Checks in at an item from its menu, confirming the dialog, and waits for the answer. */
    protected static void checkIn(String itemId) throws Exception {
        ChannelActivity item = openItem(itemId);
        ShadowToast.reset();
        clickMenuItem(item, optionsMenu(item), R.id.action_checkin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Launches the app at the town centre, registers ann and checks in at the History Museum. */
    protected ChannelActivity launchWithACheckIn() throws Exception {
        setDeviceLocation(LATITUDE, LONGITUDE);
        ChannelActivity channel = launchChannel();
        register(channel, "ann@mail.example", "secret");
        checkIn("3002");
        return channel;
    }

    /** Registers an account from the drawer's login screen, which logs it in. */
    protected static void register(ChannelActivity channel, String username, String password) throws Exception {
        openDrawerItem(channel, R.id.navigation_item_login);
        currentFragment(channel).getView().findViewById(R.id.button_register).performClick();
        settle();
        View form = currentFragment(channel).getView();
        ((EditText) form.findViewById(R.id.edit_text_username)).setText(username);
        ((EditText) form.findViewById(R.id.edit_text_password)).setText(password);
        ((EditText) form.findViewById(R.id.edit_text_confirm_password)).setText(password);
        form.findViewById(R.id.button_register).performClick();
        waitUntil(() -> !(currentFragment(channel) instanceof RegisterFragment));
        settle();
    }

    /** Runs the main thread, its clock keeping pace, and waits, up to ten seconds, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets queued work and requests finish: the main thread runs until nothing changes. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started, as Android does. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        settle();
        return activity;
    }

    protected SplashActivity launch() throws Exception {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, SplashActivity.class.getName())).setup().get();
    }

    /** Launches the app and registers the email for a coupon book, up to the channel home. */
    protected ChannelActivity launchChannel() throws Exception {
        RegistrationActivity registration = follow(launch(), RegistrationActivity.class);
        find(registration, EditText.class, 0).setText("visitor@mail.example");
        find(registration, Button.class, 0).performClick();
        return follow(registration, ChannelActivity.class);
    }

    protected void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The views of the given type under the activity's content, in layout order. */
    protected static <T extends View> T find(Activity activity, Class<T> type, int index) {
        List<T> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, views);
        return views.get(index);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        if (type.isInstance(view) && view.isShown()) {
            views.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }

    protected static Fragment currentFragment(ChannelActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Selects a drawer item, as a tap on it does. */
    protected static void openDrawerItem(ChannelActivity activity, int id) throws Exception {
        Menu menu = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        menu.performIdentifierAction(id, 0);
        settle();
    }

    /** The options menu of the current screen, as the action bar builds it. */
    protected static Menu optionsMenu(Activity activity) throws Exception {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        settle();
        return menu;
    }

    protected static void clickMenuItem(Activity activity, Menu menu, int id) throws Exception {
        MenuItem item = menu.findItem(id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    /** The item on screen: its detail page, or the URL of its content. */
    protected static String itemPage(ChannelActivity activity) {
        WebView view = (WebView) activity.findViewById(R.id.item_activity_webview);
        return shadowOf(view).getLastLoadDataWithBaseURL() != null
                ? shadowOf(view).getLastLoadDataWithBaseURL().data : shadowOf(view).getLastLoadedUrl();
    }

    /** The first text line of each row of the list on screen. */
    protected static List<String> rows(ChannelActivity activity) {
        ListView list = (ListView) currentFragment(activity).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    protected static void clickRow(ChannelActivity activity, int position) throws Exception {
        ListView list = (ListView) currentFragment(activity).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        settle();
    }
}
