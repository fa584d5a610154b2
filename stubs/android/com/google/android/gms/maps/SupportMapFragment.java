/*
 * Stand-in for the Maps API's SupportMapFragment, a support-library Fragment whose map is drawn by
 * the Play services app. Its view is a plain placeholder; getMapAsync hands over, on the main
 * thread, the GoogleMap stand-in that keeps the markers and the camera. Once the map is first
 * handed over, it reports its first camera, as a real map does once it is laid out. See
 * README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        view.setTextColor(Color.BLACK);
        view.setText("Map");
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final boolean first = mMap == null;
        if (first) {
            mMap = new GoogleMap(getView());
        } else {
            mMap.setView(getView());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
                if (first) {
                    mMap.notifyCameraChange();
                }
            }
        });
    }
}
