/*
 * Hosts the app's screens in a drawer layout. It colours the status bar and action bar from the
 * channel's navigation colour, shows drawer items according to config and login state, and swaps
 * fragments into R.id.fragment_container on the back stack when an item is picked. pushFragment is
 * static so fragments and other activities can run the same transaction. onStart and onStop pair
 * up analytics and location updates, and onStop also cancels pending requests through
 * VolleyHelper. showLoginDialog lets a screen that needs a session either open the login screen or
 * be left by popping the back stack.
 */
package com.galviza.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.galviza.android.BaseApplication;
import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.ConfigUtils;
import com.galviza.android.util.GoogleApiClientHelper;
import com.galviza.android.util.VolleyHelper;
import com.google.android.gms.analytics.GoogleAnalytics;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Product id looked up in the billing inventory to decide whether ads are hidden; IAB_SKUS
     * holds only this one id.
     */
    public static final String IAB_SKU_PREMIUM = "upgrade";

    public static final String[] IAB_SKUS = new String[] { IAB_SKU_PREMIUM };

    /**
     * Static, so a premium flag set through one activity instance is seen by every activity in the
     * process; it starts false.
     */
    private static boolean sIsUserPremium;

    private DrawerLayout mDrawerLayout;

    private NavigationView mNavigationView;

    private ActionBarDrawerToggle mDrawerToggle;

    public boolean isUserPremium() {
        return sIsUserPremium;
    }

    public void setUserPremium(boolean userPremium) {
        sIsUserPremium = userPremium;
    }

    /**
     * Initializes the NavigationView with the current configuration. Call this
     * method to update the NavigationView if the config changes.
     */
    public void initializeNavigationView() {
        // Read once before the loop, so the login and logout items below always show opposite
        // states when login is enabled.
        boolean isLoggedIn = GlaApiClient.getInstance(this).isOpened();

        for (int i = 0; i < mNavigationView.getMenu().size(); i++) {
            MenuItem item = mNavigationView.getMenu().getItem(i);

            // Items without a case here, such as passport and about, keep whatever visibility the
            // menu resource gives them.
            switch (item.getItemId()) {
                case R.id.navigation_item_messages:
                    item.setVisible(ChannelDatabase.isMessagesIconVisible(this));
                    break;
                case R.id.navigation_item_favorites:
                    item.setVisible(ConfigUtils.isFavoritesEnabled(this));
                    break;
                case R.id.navigation_item_check_ins:
                    item.setVisible(ConfigUtils.isCheckInEnabled(this));
                    break;
                case R.id.navigation_item_badges:
                    item.setVisible(ConfigUtils.isBadgesEnabled(this));
                    break;
                case R.id.navigation_item_login:
                    item.setVisible(ConfigUtils.isLoginEnabled(this) && !isLoggedIn);
                    break;
                case R.id.navigation_item_logout:
                    item.setVisible(ConfigUtils.isLoginEnabled(this) && isLoggedIn);
                    break;
            }
        }
    }

    // region Activity overrides
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int channelBackgroundColor = ChannelDatabase.getChannelNavigationBackgroundColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] hsvColor = new float[3];
            Color.colorToHSV(channelBackgroundColor, hsvColor);
            // Scales the HSV value (brightness) by 0.7, so the status bar is a darker shade of the
            // same hue; a value of 1.0 becomes 0.7, and black stays black.
            hsvColor[2] *= 0.7f; // value component
            int statusBarColor = Color.HSVToColor(hsvColor);
            getWindow().setStatusBarColor(statusBarColor);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ColorDrawable actionBarDrawable = new ColorDrawable(channelBackgroundColor);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setBackgroundDrawable(actionBarDrawable);
            // One drawable serves both bars, so a split action bar matches the main one.
            actionBar.setSplitBackgroundDrawable(actionBarDrawable);
        }

        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Both drawer callbacks only call super, so the toggle keeps its default behaviour.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navdrawer_open, R.string.navdrawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Add listener to handle navigation item selection
        mNavigationView.setNavigationItemSelectedListener(this);

        // Depends on mNavigationView, so it has to run after the lookup above.
        initializeNavigationView();

        // initialize the analytics tracker
        ((BaseApplication) getApplication()).getTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look at the home button, which opens or closes the drawer; all
        // other items fall through to the activity.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        mDrawerLayout.closeDrawers();

        // Picking the item that is already checked only closes the drawer, so the same screen is
        // not pushed on top of itself.
        if (menuItem.isChecked())
            return true;

        switch(menuItem.getItemId()) {
            case R.id.navigation_item_messages:
                pushFragment(this, CategoryFragment.newCategoryFragment(ChannelDatabase.getCategoryIdBySlug(this, ChannelDatabase.MESSAGES_CATEGORY_SLUG)));
                return true;
            case R.id.navigation_item_favorites:
                pushFragment(this, new FavoritesFragment());
                return true;
            case R.id.navigation_item_passport:
                pushFragment(this, new PassportFragment());
                return true;
            case R.id.navigation_item_check_ins:
                pushFragment(this, new CheckInListFragment());
                return true;
            case R.id.navigation_item_badges:
                pushFragment(this, new BadgeListFragment());
                return true;
            case R.id.navigation_item_login:
                pushFragment(this, new LoginFragment());
                return true;
            case R.id.navigation_item_logout:
                pushFragment(this, new LogoutFragment());
                return true;
            case R.id.navigation_item_about:
                // With no category for the about slug the id is empty, and AboutFragment shows the
                // channel's short description instead.
                String aboutCategoryId = ChannelDatabase.getCategoryIdBySlug(this, ChannelDatabase.ABOUT_CATEGORY_SLUG);
                pushFragment(this, TextUtils.isEmpty(aboutCategoryId) ? new AboutFragment() : CategoryFragment.newCategoryFragment(aboutCategoryId));
                return true;
        }

        // Returning false tells NavigationView that the id was not handled here.
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These calls undo the ones in onStart, so analytics activity tracking and location
        // updates run only between start and stop.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        GoogleApiClientHelper.getInstance(this).removeLocationUpdates();

        VolleyHelper.cancelAll(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        GoogleApiClientHelper.getInstance(this).requestLocationUpdates();
    }

    // endregion

    public static void pushFragment(FragmentActivity activity, Fragment fragment) {
        // Without a fragment container in the current layout, nothing is pushed and the call does
        // nothing.
        if (activity.findViewById(R.id.fragment_container) != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // replace removes the shown fragment's view and addToBackStack lets Back restore it;
            // the pop-enter animation is 0, so the returning fragment appears without one.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, 0, R.anim.pop_exit)
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void setCheckedNavigationMenuItem(int id, boolean checked) {
        // Looks the view up again instead of using mNavigationView, and returns quietly when the
        // layout has no navigation view or the menu lacks the id.
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            MenuItem item = navigationView.getMenu().findItem(id);
            if (item != null)
                item.setChecked(checked);
        }
    }

    public void showLoginDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.description_login_required))
                .setMessage(message)
                .setPositiveButton(getString(R.string.description_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushFragment(BaseActivity.this, new LoginFragment());
                    }
                })
                .setNegativeButton(getString(R.string.description_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and dismissal both pop the most recent back-stack entry, leaving
                        // the screen that asked for login.
                        getSupportFragmentManager().popBackStack();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getSupportFragmentManager().popBackStack();
                    }
                });
        builder.show();
    }
}
