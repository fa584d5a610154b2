/*
 * Shows which account is signed in and signs the user out. onCreate asks the API for the current
 * user and shows the returned email. onClick clears the stored token and rebuilds the navigation
 * before queueing the server logout request, then leaves the screen when that request finishes.
 */
package com.galviza.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.util.VolleyHelper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutFragment extends BaseFragment
        implements View.OnClickListener {
    private TextView mLoggedInTextView;
    private Button mLogoutButton;

    @Override
    public void onClick(View v) {
        // Disabled so a second tap cannot start another logout while the first request is pending.
        mLogoutButton.setEnabled(false);
        // Clearing locally and rebuilding the navigation first makes the app show the signed-out
        // state at once, without waiting for the server.
        GlaApiClient.getInstance(getActivity()).closeAndClearTokenInformation();
        getBaseActivity().initializeNavigationView();
        VolleyHelper.add(getActivity(), GlaApiClient.newLogoutRequest(getActivity(),
                new GlaApiClient.Listener() {

                    // Success and failure both leave the logout screen, unless the user has left it
                    // already; the local token is gone either way.
                    @Override
                    public void onErrorResponse(Exception e) {
                        mLogoutButton.setEnabled(true);
                        if (isAdded()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        mLogoutButton.setEnabled(true);
                        if (isAdded()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VolleyHelper.add(getActivity(), GlaApiClient.newMeRequest(getActivity(),
                new GlaApiClient.Listener() {

                    @Override
                    public void onErrorResponse(Exception e) {
                        // A failed profile request only goes to crash reporting; the screen keeps
                        // its layout text and logout still works.
                        FirebaseCrash.report(e);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response must carry an "email" string; if it is missing,
                            // getString throws and the error is reported instead.
                            mLoggedInTextView.setText(String.format("Logged in as %s", response.getString("email")));
                        } catch (JSONException e) {
                            FirebaseCrash.report(e);
                        }
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoggedInTextView = (TextView) view.findViewById(R.id.text_view_logged_in);
        mLogoutButton = (Button) view.findViewById(R.id.button_logout);
        mLogoutButton.setOnClickListener(this);
    }
}
