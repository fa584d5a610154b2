/*
 * Signs the user in either with a username and password or with a Facebook session, sending the
 * credentials to the app's API together with the current channel id. The password path runs from
 * the login button through onClick to a queued login request. The Facebook path runs from the
 * Facebook button's activity result through mUiLifecycleHelper to onSessionStateChange, which
 * exchanges the session token with the API. On success either path rebuilds the navigation and
 * pops this fragment off the back stack.
 */
package com.galviza.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.VolleyHelper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Opened in an external viewer by the reset password button.
     */
    public static final String RESET_PASSWORD_URL = "http://cms.portal.example/password_reset/";

    private LoginButton mFacebookLoginButton;
    private EditText mLoginUsernameEditText;
    private EditText mLoginPasswordEditText;
    private Button mLoginButton;
    private Button mResetPasswordButton;
    private Button mRegisterButton;
    /**
     * Created in onCreate, so every later lifecycle callback can forward to it; it tracks the
     * Facebook session and reports state changes to onSessionStateChange.
     */
    private UiLifecycleHelper mUiLifecycleHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Facebook login finishes in another activity, and its result comes back here because the
        // login button is bound to this fragment in onViewCreated; the helper needs that result to
        // open the session.
        mUiLifecycleHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so this one listener serves the login, reset and
        // register buttons wired up in onViewCreated.
        if (v == mLoginButton) {
            String username = mLoginUsernameEditText.getText().toString();
            String password = mLoginPasswordEditText.getText().toString();
            // Both fields must be non-empty; otherwise only a hint is shown and no request is
            // sent.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // Disabled while the request is in flight so repeated taps do not queue duplicate
                // logins; both callbacks re-enable it.
                mLoginButton.setEnabled(false);
                VolleyHelper.add(getActivity(),
                        GlaApiClient.newLoginRequest(getActivity(), ChannelDatabase.getChannelId(getActivity()),
                                username, password,
                                new GlaApiClient.Listener() {

                                    @Override
                                    public void onErrorResponse(Exception e) {
                                        mLoginButton.setEnabled(true);
                                        // A screen the user has already left shows nothing.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // Every failure, whatever its cause, is shown as a
                                        // credentials message.
                                        Toast.makeText(getActivity(), "Bad username/password.", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        mLoginButton.setEnabled(true);
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // The navigation is rebuilt so it reflects the signed-in
                                        // state, then popping the back stack returns to the screen
                                        // that opened login.
                                        getBaseActivity().initializeNavigationView();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }));
            } else {
                Toast.makeText(getActivity(), "Please enter a username and password.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mResetPasswordButton) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(RESET_PASSWORD_URL)));

        } else if (v == mRegisterButton) {
            BaseActivity.pushFragment(getActivity(), new RegisterFragment());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUiLifecycleHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        });
        mUiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mUiLifecycleHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        mUiLifecycleHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mUiLifecycleHelper.onResume();

        getActivity().setTitle(R.string.description_login);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mUiLifecycleHelper.onSaveInstanceState(outState);
    }

    /**
     * Called for every session state change; only an open session does anything, so closed or
     * failed states are ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
            // The access token and its expiry date are read here, while the session is still open,
            // and passed into the API login request.
            VolleyHelper.add(getActivity(), GlaApiClient.newFacebookLoginRequest(getActivity(),
                    ChannelDatabase.getChannelId(getActivity()), session.getAccessToken(), session.getExpirationDate(),
                    new GlaApiClient.Listener() {

                        @Override
                        public void onErrorResponse(Exception e) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_SHORT).show();
                            }
                            // Reported even when the fragment is detached, so the failure is still
                            // recorded when no toast can be shown.
                            FirebaseCrash.report(e);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) {
                                return;
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                            getBaseActivity().initializeNavigationView();
                        }
                    }));

            // The Facebook session is closed and its token cleared right after the request is
            // queued, so the app keeps no Facebook token of its own; the request uses only the
            // values already read above.
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFacebookLoginButton = (LoginButton) view.findViewById(R.id.facebook_login_button);
        // Binding the button to this fragment sends the login result to this fragment's
        // onActivityResult rather than only to the activity's.
        mFacebookLoginButton.setFragment(this);
        mLoginUsernameEditText = (EditText) view.findViewById(R.id.edit_text_login_username);
        mLoginPasswordEditText = (EditText) view.findViewById(R.id.edit_text_login_password);
        mLoginButton = (Button) view.findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(this);
        mResetPasswordButton = (Button) view.findViewById(R.id.button_reset_password);
        mResetPasswordButton.setOnClickListener(this);
        mRegisterButton = (Button) view.findViewById(R.id.button_register);
        mRegisterButton.setOnClickListener(this);
    }
}
