package com.galviza.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView with an empty view, such as a label, that shows while the image has no
 * bitmap and hides once one arrives.
 */
public class CustomNetworkImageView extends NetworkImageView {

    private View mEmptyView;

    private boolean mHasBitmap;

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    /**
     * NetworkImageView sets the loaded bitmap here, and a null bitmap while there is none.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mHasBitmap = bitmap != null;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mHasBitmap ? View.GONE : View.VISIBLE);
        }
    }
}
