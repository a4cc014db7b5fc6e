package com.pelvolia.xdate;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SignOrLoginActivity;
import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Activity.SplashActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 1: the launcher routes on the stored session. */
public class StartTest extends AppTest {

    @Test
    public void withoutSessionTheLauncherOpensSignIn() {
        SplashActivity splash = start(SplashActivity.class);
        printScreen(next(splash, SignOrLoginActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSignedInUserIsSentToMainAndNextStartGoesStraightThere() {
        String phone = newPhone();
        newUser(phone, "Ann", 2);
        SignUpActivity signUp = signIn(phone);
        next(signUp, MainActivity.class);

        SplashActivity splash = start(SplashActivity.class);
        printScreen(next(splash, MainActivity.class));
    }

    /** What README's run command shows: the first screen's name and the texts it shows. */
    private static void printScreen(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + screen.getClass().getSimpleName() + " " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
