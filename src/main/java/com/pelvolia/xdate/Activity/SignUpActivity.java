package com.pelvolia.xdate.Activity;

import android.os.Bundle;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

/**
 * Hosts the six sign-up steps (SignUpFirstFragment to SignUpLastFragments) in the nav_sign_up
 * graph; the fragments move on with the action_signUp_* actions and back pops a step.
 */
public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
    }

    @Override
    public void onBackPressed() {
        // super handles the step change first; the message below is then sent on every back press
        // while MyApplication.uid is set, whichever step is left.
        super.onBackPressed();
        // After the code step the user is signed in, so a call may be ringing: back refuses it.
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
