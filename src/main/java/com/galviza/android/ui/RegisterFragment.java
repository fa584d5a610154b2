/*
 * Collects a username, password and confirmation, checks on the device that none is empty and that
 * the two passwords match, then queues a register request through GlaApiClient with the channel id
 * from ChannelDatabase. The fields are bound in onViewCreated, and onClick relies on that binding.
 * The register button stays disabled while a request is pending, and both listener callbacks turn
 * it back on. A reply that carries an "error" string is shown as a toast; any reply without one
 * counts as success.
 */
package com.galviza.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galviza.android.R;
import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.VolleyHelper;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private Button mRegisterButton;

    public RegisterFragment() {
    }

    /**
     * Emptiness is checked before equality, so an empty confirmation gets the missing-field
     * message, not the mismatch one. For example, "abc"/"abd" passes the first check and fails the
     * second.
     */
    @Override
    public void onClick(View v) {
        String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        if (! TextUtils.isEmpty(username)
                && ! TextUtils.isEmpty(password)
                && ! TextUtils.isEmpty(confirmPassword)) {
            if (TextUtils.equals(password, confirmPassword)) {
                // Disabled before queuing so a second tap cannot send a duplicate registration
                // while the first is pending.
                mRegisterButton.setEnabled(false);
                VolleyHelper.add(getActivity(),
                        GlaApiClient.newRegisterRequest(getActivity(), ChannelDatabase.getChannelId(getActivity()), username, password, new GlaApiClient.Listener() {
                            @Override
                            public void onResponse(JSONObject result) {
                                mRegisterButton.setEnabled(true);
                                // A screen the user has already left shows nothing.
                                if (!isAdded()) {
                                    return;
                                }
                                // getString throws JSONException when "error" is absent, so the
                                // catch branch below is the success path, not error handling.
                                try {
                                    Toast.makeText(getActivity(), result.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                catch (JSONException e) {
                                    // Two back-stack entries are removed, not one, before the host
                                    // activity's navigation view is initialized again.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getBaseActivity().initializeNavigationView();
                                }
                            }

                            @Override
                            public void onErrorResponse(Exception e) {
                                // Network and server failures land here. The toast is skipped once
                                // the fragment is detached, but the exception is reported either
                                // way.
                                mRegisterButton.setEnabled(true);
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "There was an error processing your request.", Toast.LENGTH_SHORT).show();
                                }
                                FirebaseCrash.report(e);
                            }
                        })
                );

            } else {
                Toast.makeText(getActivity(), "The passwords you entered do not match.", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getActivity(), "Please enter a username and a password.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so the title comes back when the user returns to this screen.
        getActivity().setTitle(R.string.description_register);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound after inflation. onClick reads these fields, so the click listener is attached
        // only after all four are assigned.
        mUsernameEditText = (EditText)(view.findViewById(R.id.edit_text_username));
        mPasswordEditText = (EditText)(view.findViewById(R.id.edit_text_password));
        mConfirmPasswordEditText = (EditText)(view.findViewById(R.id.edit_text_confirm_password));
        mRegisterButton = (Button)(view.findViewById(R.id.button_register));
        mRegisterButton.setOnClickListener(this);
    }

}
