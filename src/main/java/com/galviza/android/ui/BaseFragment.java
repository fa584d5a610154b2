/*
 * Tints menu icons white, cancels pending requests when stopped, and gives a view without a
 * background a temporary opaque one between onStop and the next onStart.
 */
package com.galviza.android.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;

import com.galviza.android.util.VolleyHelper;

public class BaseFragment extends Fragment {

    /**
     * True only while the background was set by onStop, so onStart clears that one and never a
     * background from the layout.
     */
    private boolean mNullifyViewBackground = false;

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Set menu item icons to white
        for (int i = 0; i < menu.size(); i++) {
            // Items without an icon are skipped, since setTint needs a drawable.
            if (menu.getItem(i).getIcon() != null)
                DrawableCompat.setTint(menu.getItem(i).getIcon(), Color.WHITE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mNullifyViewBackground) {
            mNullifyViewBackground = false;
            if (getView() != null)
                getView().setBackgroundDrawable(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        VolleyHelper.cancelAll(getActivity());

        // give a view without background a temporary opaque one, removed again in onStart
        if (getView() != null && getView().getBackground() == null) {
            getView().setBackgroundResource(android.R.color.background_light);
            mNullifyViewBackground = true;
        }
    }
}
