/*
 * Stand-in for the Facebook SDK 3's LoginButton, part of a sign-in service: a plain button whose
 * tap opens a session (see Session), reported to the screen's UiLifecycleHelper. See README.md,
 * "Stand-ins".
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {
    private Fragment mFragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(59, 89, 152));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.openActiveSession(mFragment.getActivity(), true, null);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
}
