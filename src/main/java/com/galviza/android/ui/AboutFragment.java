package com.galviza.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galviza.android.provider.ChannelDatabase;

public class AboutFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String shortDescription = ChannelDatabase.getChannelShortDescription(getActivity());
        WebView view = new WebView(container.getContext());
        // Jelly Bean and later take the markup as it is, with its charset, so a '#' or '%' in it
        // stays text. Older versions get an XML declaration prepended, and the whole page is
        // Base64-encoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.loadDataWithBaseURL(null, shortDescription, "text/html", "utf-8", null);
        } else {
            // for downward compatibility
            shortDescription = Base64.encodeToString(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + shortDescription).getBytes(), Base64.DEFAULT);
            view.loadData(shortDescription, "text/html", "base64");
        }

        return view;
    }
}
