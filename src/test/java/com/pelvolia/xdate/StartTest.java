package com.pelvolia.xdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SignOrLoginActivity;
import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Activity.SplashActivity;

import org.junit.Test;

/** Job 1: the launcher routes on the stored session. */
public class StartTest extends AppTest {

    @Test
    public void withoutSessionTheLauncherOpensSignIn() {
        SplashActivity splash = start(SplashActivity.class);
        next(splash, SignOrLoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSignedInUserIsSentToMainAndNextStartGoesStraightThere() {
        String phone = newPhone();
        newUser(phone, "Ann", 2);
        SignUpActivity signUp = signIn(phone);
        next(signUp, MainActivity.class);

        SplashActivity splash = start(SplashActivity.class);
        next(splash, MainActivity.class);
    }
}
