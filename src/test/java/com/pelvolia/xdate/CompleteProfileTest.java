package com.pelvolia.xdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvolia.xdate.Activity.CompleteActivity;
import com.pelvolia.xdate.Activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServers;

/** The profile completion wizard, opened from the Search tab's prompt. */
public class CompleteProfileTest extends AppTest {

    @Before
    public void newDevice() throws ReflectiveOperationException {
        freshAudioDevice();
    }

    @Test
    public void theWizardFillsTheProfileOnTheStandIn() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Ann", 2);
        MainActivity main = next(signIn(phone), MainActivity.class);
        CompleteActivity wizard = openWizard(main);

        // photos: the first goes up as the avatar, the next into the album
        ViewGroup album = wizard.findViewById(R.id.edit_album);
        album.getChildAt(3).performClick();
        pickPhoto(wizard);
        waitForPhoto(album, 0);
        album.getChildAt(1).performClick();
        pickPhoto(wizard);
        waitForPhoto(album, 1);
        JSONObject profile = profileOf(uid);
        assertNotNull(StandInServers.file(profile.getString("avatar")));
        assertEquals(1, profile.getJSONArray("album").length());
        tap(wizard.findViewById(R.id.next_button));

        chooseHeight(wizard, 2);
        tap(wizard.findViewById(R.id.next_button));
        tap(wizard.findViewById(R.id.Straight));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(wizard.findViewById(R.id.text3));
        waitFor("the voice step", () -> wizard.findViewById(R.id.yuyin) != null);

        profile = profileOf(uid);
        assertEquals("4'2''", profile.getString("height"));
        assertEquals(1, profile.getInt("orientation"));
        assertEquals(3, profile.getInt("body"));
        // what sign-up gave stays as it was
        assertEquals(2, profile.getInt("gender"));
        assertEquals("1995-05-05", profile.getString("birthday"));
        assertEquals("[1,2,3,4]", profile.getJSONArray("labels").toString());

        byte[] sound = holdToRecord(wizard.findViewById(R.id.yuyin), 5500);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.play_pause).getVisibility());
        tap(wizard.findViewById(R.id.save));
        waitFor("the way on to Main", () -> {
            Intent started = shadowOf(wizard).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });
        profile = profileOf(uid);
        assertEquals(5, profile.getInt("voice_time"));
        assertArrayEquals(sound, StandInServers.file(profile.getString("voice_intro")));

        // on to Main, where the prompt is gone
        MainActivity home = next(wizard, MainActivity.class);
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.completesteps).getVisibility());
    }

    @Test
    public void eachStepWaitsForItsAnswer() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Bea", 2);
        CompleteActivity wizard = openWizard(next(signIn(phone), MainActivity.class));

        tap(wizard.findViewById(R.id.next_button));
        assertNotNull("no photo yet: still the photo step", wizard.findViewById(R.id.edit_album));
        ViewGroup album = wizard.findViewById(R.id.edit_album);
        album.getChildAt(0).performClick();
        pickPhoto(wizard);
        waitForPhoto(album, 0);
        // the only photo deleted: no way on again until there is another
        album.getChildAt(0).findViewById(R.id.removable_image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor("the photo to go", () -> profileOf(uid).optString("avatar").isEmpty());
        idle();
        tap(wizard.findViewById(R.id.next_button));
        assertNotNull("no photo left: still the photo step", wizard.findViewById(R.id.edit_album));
        album.getChildAt(0).performClick();
        pickPhoto(wizard);
        waitForPhoto(album, 0);
        tap(wizard.findViewById(R.id.next_button));

        tap(wizard.findViewById(R.id.next_button));
        assertNotNull("no height yet: still the height step", wizard.findViewById(R.id.loopView));
        chooseHeight(wizard, 3);
        tap(wizard.findViewById(R.id.next_button));
        tap(wizard.findViewById(R.id.back));
        assertNotNull("back from orientation: the height step", wizard.findViewById(R.id.loopView));
        chooseHeight(wizard, 3);
        tap(wizard.findViewById(R.id.next_button));
        tap(wizard.findViewById(R.id.Gay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("nothing is sent before the body type", "", profileOf(uid).getString("height"));
        tap(wizard.findViewById(R.id.text8));
        waitFor("the voice step", () -> wizard.findViewById(R.id.yuyin) != null);
        assertEquals("4'3''", profileOf(uid).getString("height"));
        assertEquals(3, profileOf(uid).getInt("orientation"));

        // no Save until there is a recording
        assertEquals(View.GONE, wizard.findViewById(R.id.save).getVisibility());
        assertEquals("", profileOf(uid).getString("voice_intro"));
    }

    private static CompleteActivity openWizard(MainActivity main) {
        View prompt = main.findViewById(R.id.completesteps);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        CompleteActivity wizard = next(main, CompleteActivity.class);
        idle();
        return wizard;
    }

    /** Taps the height wheel on the row that many below the middle, so the wheel settles there. */
    private static void chooseHeight(CompleteActivity wizard, int rows) {
        View wheel = wizard.findViewById(R.id.loopView);
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f, y, 0);
            wheel.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger tap in the middle of the view (which, unlike performClick, needs it clickable). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
