/*
 * Shows one item's content in a WebView and, in coupon-book builds, a redeem button for that item.
 * onCreate copies the id, the inline HTML and the content URL from the arguments. onViewCreated
 * loads the URL when it is non-empty and otherwise the HTML, sends item, geo, mailto and tel links
 * out of the WebView, and sets the button from the local CouponBook. Redeeming goes through a
 * confirm dialog that queues an activation request and then marks the coupon locally. mCouponBook
 * exists and the button gets its listener only when the is_coupon_book resource is true.
 */
package com.galviza.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.CouponBook;
import com.galviza.android.util.VolleyHelper;

import java.util.HashMap;

import name.cpr.VideoEnabledWebChromeClient;

/**
 * Fragment that displays item info.
 */
public class ItemDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys; ItemFragment fills all three when it builds this fragment.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_URL = "url";

    private CouponBook mCouponBook;
    private Button mCouponButton;
    private String mItemData;
    private String mItemId;
    private String mItemUrl;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate runs. Any of the three values may be null, and a
        // null or empty URL makes onViewCreated fall back to the HTML.
        mItemId = getArguments().getString(EXTRA_ID);
        mItemData = getArguments().getString(EXTRA_DATA);
        mItemUrl=getArguments().getString(EXTRA_URL);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_detail, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(null);

        mWebView = (WebView) view.findViewById(R.id.item_activity_webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overridden = true;
                // Returning true stops the WebView from loading the link itself. For "item:abc"
                // the text after the first colon, "abc", opens a new ItemFragment, and any text
                // after a second colon is dropped.
                if (url.startsWith("item:")) {
                    BaseActivity.pushFragment(getActivity(), ItemFragment.newItemFragment(url.split(":")[1]));
                } else if (url.startsWith("geo:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.startsWith("mailto:")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else {
                    // Any other scheme, such as http, is loaded inside the WebView.
                    overridden = false;
                }
                return overridden;
            }
        });
        // The chrome client gets the page container and a separate video container, so fullscreen
        // video can be shown in the second one.
        mWebView.setWebChromeClient(new VideoEnabledWebChromeClient(
                view.findViewById(R.id.item_activity_webview_container),
                (ViewGroup) view.findViewById(R.id.item_activity_video_container)));

        if(!TextUtils.isEmpty(mItemUrl)){
            mWebView.loadUrl(mItemUrl);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebView.loadDataWithBaseURL(null, mItemData, "text/html", "utf-8", null);

            } else {
                // Below Jelly Bean the HTML gets an XML declaration in front and is passed as
                // base64 through loadData. mItemData is overwritten with the encoded text.
                mItemData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + mItemData;
                mItemData = Base64.encodeToString(mItemData.getBytes(), Base64.DEFAULT);
                mWebView.loadData(mItemData, "text/html", "base64");
            }
        }

        mCouponButton = (Button) view.findViewById(R.id.item_activity_coupon_button);
        // Without the coupon flag the button is left as the layout declares it and mCouponBook
        // stays null. The button then never gets this fragment as its click listener.
        if (getResources().getBoolean(R.bool.is_coupon_book)) {
            mCouponBook = new CouponBook(getActivity().getApplicationContext());
            // A coupon already activated for this item shows as redeemed; otherwise it is offered
            // for redemption.
            if (mCouponBook.isActivated(mItemId)) {
                deactivateCouponButton();
            } else {
                activateCouponButton();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist from Honeycomb on. They pause and resume the page's
        // processing while the fragment is not in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the coupon button registers this listener, and only while it is redeemable.
        if (view == mCouponButton) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle("Redeem coupon?");
            dialogBuilder.setMessage("Are you sure you want to redeem this coupon now?");
            dialogBuilder.setNegativeButton("Cancel", null);
            dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    HashMap<String, String> params = new HashMap<>(1);
                    params.put("item_id", mItemId);
                    // Posts item_id to channels/<channel id>/coupons/books/<book id>/activations.
                    // No response listener is passed, so the outcome is not checked here.
                    VolleyHelper.add(getActivity(), new GlaApiClient.Request(
                            getActivity(),
                            String.format("channels/%s/coupons/books/%d/activations",
                                    ChannelDatabase.getChannelId(getActivity()),
                                    mCouponBook.getBookId()),
                            params,
                            null));

                    // The local activation date and the disabled button are set right after the
                    // request is queued, without waiting for the server.
                    mCouponBook.setActivationDateToNow(mItemId);
                    deactivateCouponButton();

                    Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_SHORT).show();
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Green, clickable button labelled with the book number, e.g. "Redeem now (Book #7)" for book
     * 7.
     */
    private void activateCouponButton() {
        mCouponButton.setBackgroundColor(Color.GREEN);
        mCouponButton.setOnClickListener(this);
        mCouponButton.setText(String.format("Redeem now (Book #%d)", mCouponBook.getBookId()));
        mCouponButton.setVisibility(View.VISIBLE);
    }

    /**
     * Disabling the button stops further clicks. The label shows the stored activation date in
     * whatever form CouponBook returns it.
     */
    private void deactivateCouponButton() {
        mCouponButton.setBackgroundColor(Color.GRAY);
        mCouponButton.setEnabled(false);
        mCouponButton.setText(String.format("Redeemed on %s (Book #%d)",
                mCouponBook.getActivationDate(mItemId),
                mCouponBook.getBookId()));
        mCouponButton.setVisibility(View.VISIBLE);
    }
}
