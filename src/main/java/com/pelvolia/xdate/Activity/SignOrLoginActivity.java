package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.R;

/**
 * Logged-out entry (the launcher's and logout's target). Phone sign-in and sign-up are the same
 * flow, so one button leads into SignUpActivity; the other opens the password reset screen, whose
 * back returns here.
 */
public class SignOrLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_or_login);
        findViewById(R.id.sign_phone_button).setOnClickListener(this);
        findViewById(R.id.sign_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two ids are wired in onCreate. Neither case finishes this screen, and the
        // class relies on reset's back landing here.
        switch (v.getId()) {
            case R.id.sign_phone_button:
                startNextActivity(this, SignUpActivity.class);
                break;
            case R.id.sign_forget_password:
                startNextActivity(this, ForgetPassWordActivity.class);
                break;
        }
    }
}
