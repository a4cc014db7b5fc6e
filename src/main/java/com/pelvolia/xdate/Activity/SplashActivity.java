package com.pelvolia.xdate.Activity;

import android.os.Bundle;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.AnimationProxy;
import com.pelvolia.xdate.Utils.CommonUtil;

/**
 * Launcher. A stored session opens the home screen, no session opens the sign-in screen; either
 * way the splash closes so back never returns to it.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Only the presence of a session id is checked; its validity is not tested here.
        if (!CommonUtil.empty(SessionManager.getSessionId())) {
            startNextActivity(this, MainActivity.class, AnimationProxy.ANIMATOR_ORIENTATION_FADE, 0);
        } else {
            startNextActivity(this, SignOrLoginActivity.class, AnimationProxy.ANIMATOR_ORIENTATION_FADE, 0);
        }
        finish();
    }
}
