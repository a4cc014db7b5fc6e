package com.pelvolia.xdate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Manager.SessionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/**
 * Base of the app's tests: the stand-in servers run once per JVM (stubs/server); each test gets a fresh
 * Robolectric application, and the app's own static session is dropped before it.
 */
@RunWith(XdateTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    @BeforeClass
    public static void startServers() {
        StandInServers.start();
    }

    @Before
    public void dropSession() {
        SessionManager.deleteSession();
    }

    /** A phone number the stand-in has not seen in this run (7 digits, which the sign-up step accepts). */
    protected static String newPhone() {
        return String.valueOf(7000000 + PHONES.incrementAndGet());
    }

    /** Runs the main looper (where the app's HTTP and chat callbacks land) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Creates a complete user on the stand-in; returns its user id. */
    protected static String newUser(String phone, String nickname, int gender) {
        return StandInServers.createUser(phone, "1", nickname, gender, "1995-05-05", "1,2,3,4");
    }

    /**
     * Signs in through the app's own first sign-up step (phone, SMS code from the stand-in, login) and
     * returns that step's activity.
     */
    protected static SignUpActivity signIn(String phone) {
        MyApplication.curFragmentTag = "+1";
        SignUpActivity signUp = start(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.phone_number)).setText(phone);
        signUp.findViewById(R.id.code_get).performClick();
        waitFor("the SMS code", () -> StandInServers.lastSmsCode(phone) != null);
        ((EditText) signUp.findViewById(R.id.code)).setText(StandInServers.lastSmsCode(phone));
        signUp.findViewById(R.id.next_button).performClick();
        waitFor("the session", () -> SessionManager.getSessionId() != null && !SessionManager.getSessionId().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return signUp;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
