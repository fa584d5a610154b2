/*
 * Builds a plain email form in code, saves the entered address in preferences and sends it to the
 * channel's coupon-books path, then opens ChannelActivity. If an address was already saved, the
 * form submits it at once on creation, so the user passes straight through. A successful reply is
 * copied into a CouponBook: its book id and one activation date per item. A failed request still
 * moves on to ChannelActivity. A reply that cannot be parsed leaves the user on the form with the
 * button enabled again.
 */
package com.galviza.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galviza.android.api.GlaApiClient;
import com.galviza.android.provider.ChannelDatabase;
import com.galviza.android.util.CouponBook;
import com.galviza.android.util.PrefUtils;
import com.galviza.android.util.VolleyHelper;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity asks the user for an email address and registers it for a coupon book.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEmailField;
    private Button mRegisterButton;

    public RegistrationActivity() {
    }

    @Override
    public void onClick(View v) {
        if (v == mRegisterButton) {
            submitEmail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String email = PrefUtils.getEmail(this);

        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(this);
        textView.setText("Please provide your email address.");
        textView.setTextSize(18);
        view.addView(textView);

        mEmailField = new EditText(this);
        mEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The text is set before the watcher is added. The watcher uses mRegisterButton, which is
        // not created until further down, so reversing the order would fire it against a null
        // field.
        mEmailField.setText(email);
        mEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the field holds at least one character;
                // whitespace alone counts as text.
                mRegisterButton.setEnabled(! TextUtils.isEmpty(s));
            }
        });
        view.addView(mEmailField);

        LinearLayout emailLayout = new LinearLayout(this);
        mRegisterButton = new Button(this);
        mRegisterButton.setText("Register");
        mRegisterButton.setOnClickListener(this);
        // Starts disabled even when a saved address was filled in, because setText ran before the
        // watcher existed. A saved address is submitted automatically below instead.
        mRegisterButton.setEnabled(false);
        emailLayout.addView(mRegisterButton);
        view.addView(emailLayout);

        setContentView(view);

        // An address saved by an earlier submitEmail call is resent right away, without waiting
        // for a tap.
        if (! TextUtils.isEmpty(email)) {
            submitEmail();
        }
    }

    /**
     * finish removes this screen, so Back from the channel screen does not return to the email
     * form.
     */
    private void startChannelActivity() {
        startActivity(new Intent(this, ChannelActivity.class));
        finish();
    }

    private void submitEmail() {
        // Guards manual calls too, although the button is normally disabled for empty input.
        if (TextUtils.isEmpty(mEmailField.getText())) {
            Toast.makeText(this, "Please enter your email address.", Toast.LENGTH_SHORT).show();
        } else {
            mRegisterButton.setEnabled(false);
            // Saved before the request is sent, so the address is kept for the next launch even if
            // the request fails.
            PrefUtils.setEmail(this, mEmailField.getText().toString());
            HashMap<String, String> params = new HashMap<>(1);
            params.put("email", mEmailField.getText().toString());
            VolleyHelper.add(this,
                    new GlaApiClient.Request(this, "channels/" + ChannelDatabase.getChannelId(this) + "/coupons/books", params, new GlaApiClient.Listener() {
                        @Override
                        public void onResponse(JSONObject result) {
                            mRegisterButton.setEnabled(true);
                            try {
                                // Each activation's numeric item_id is turned into a string key
                                // for its date; item_id 12 is stored under "12". A missing field
                                // throws JSONException before startChannelActivity runs, after the
                                // book id and any earlier activations have already been passed to
                                // the book.
                                CouponBook book = new CouponBook(RegistrationActivity.this);
                                book.setBookId(result.getInt("id"));
                                JSONArray activations = result.getJSONArray("activations");
                                for (int i = 0; i < activations.length(); i++) {
                                    JSONObject activation = activations.getJSONObject(i);
                                    book.setActivationDate(Integer.toString(activation.getInt("item_id")), activation.getString("date"));
                                }
                                startChannelActivity();
                            } catch (JSONException e) {
                                // Parse errors are only reported; the user stays on this form.
                                FirebaseCrash.report(e);
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception e) {
                            mRegisterButton.setEnabled(true);
                            // A network or server failure does not block the user: the app goes on
                            // to the channel screen without a coupon book.
                            startChannelActivity();
                        }
                    })
            );
        }
    }

}
