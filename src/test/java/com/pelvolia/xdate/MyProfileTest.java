/*
 * Robolectric tests that drive the signed-in user's own page, the profile editor, the voice-intro
 * recorder and the tag picker through clicks, touches and dialogs, then check both the screens and
 * the profile read back with profileOf. Each test makes a new user, signs in and walks from
 * MainActivity to UserActivity to EditMyProfileActivity, opening every next screen from the intent
 * the previous one started. Posted work only runs when the main looper is idled, so actions are
 * followed by idle() or a waitFor. When a child screen opens, the parent's controller is paused
 * and stopped, then restarted and resumed on return, so the parent can show what the child
 * changed.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.AnswerDitalsActivity;
import com.pelvolia.xdate.Activity.BlockListActivity;
import com.pelvolia.xdate.Activity.EditMyProfileActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.MyTagsActivity;
import com.pelvolia.xdate.Activity.PhotoPagerActivity;
import com.pelvolia.xdate.Activity.SettingActivity;
import com.pelvolia.xdate.Activity.UserActivity;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.Activity.VoiceActivity;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import standin.StandInServers;

/** My page, editing my profile, and my voice intro. */
public class MyProfileTest extends AppTest {

    /**
     * Runs before every test, so each recording test starts from what freshAudioDevice sets up
     * rather than from an earlier test's state.
     */
    @Before
    public void newDevice() throws ReflectiveOperationException {
        freshAudioDevice();
    }

    @Test
    public void myPageShowsMeAndOpensMyScreens() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Cara", 2);
        // Set before the page opens, so the page shows the "VIP member" label checked below.
        StandInServers.setVip(uid, true);
        ActivityController<UserActivity> page = openMyPage(phone);
        UserActivity me = page.get();
        assertEquals("Cara", text(me, R.id.user_name));
        assertEquals("VIP member", text(me, R.id.user_vip));
        me.findViewById(R.id.user_photos).performClick();
        // With no avatar and no album yet, tapping photos only toasts instead of opening the
        // pager.
        assertEquals("You have no photos yet.", ShadowToast.getTextOfLatestToast());

        // a photo added in the profile editor is my avatar when I come back
        me.findViewById(R.id.user_edit_profile).performClick();
        EditMyProfileActivity edit = open(me, EditMyProfileActivity.class).get();
        // Stopping my page while the editor is in front keeps the lifecycle in step; resuming it
        // later is what lets it show the new avatar the wait below expects.
        page.pause().stop();
        waitForProfile(edit);
        ViewGroup album = edit.findViewById(R.id.profile_edit_album);
        // Album slot 0 is the avatar slot, so the picked photo becomes the avatar.
        album.getChildAt(0).performClick();
        pickPhoto(edit);
        waitForPhoto(album, 0);
        edit.findViewById(R.id.back).performClick();
        waitFor("the editor to close", edit::isFinishing);
        page.restart().start().resume();
        ImageView avatar = me.findViewById(R.id.user_avatar);
        waitFor("my avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        me.findViewById(R.id.user_photos).performClick();
        PhotoPagerActivity photos = next(me, PhotoPagerActivity.class);
        // The pager's first image must be the avatar stored in the profile, so the page passes the
        // saved avatar, not a local copy.
        assertEquals(profileOf(uid).getString("avatar"), photos.getIntent().getStringArrayListExtra("images").get(0));

        me.findViewById(R.id.user_vip_upgrade).performClick();
        next(me, VipUpgradeActivity.class);
        me.findViewById(R.id.user_block_list).performClick();
        next(me, BlockListActivity.class);
        me.findViewById(R.id.user_setting).performClick();
        next(me, SettingActivity.class);
    }

    @Test
    public void editingMyProfileSavesItOnTheStandIn() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Dana", 2);
        // Seeded so the editor has a height and a body type to show; body "2" is expected to
        // display as "Athletic".
        StandInServers.setField(uid, "height", "5'5''");
        StandInServers.setField(uid, "body", "2");
        ActivityController<EditMyProfileActivity> editor = openEditor(phone);
        EditMyProfileActivity edit = editor.get();
        assertEquals("Dana", text(edit, R.id.nikename));
        assertEquals("Female", text(edit, R.id.genertxt));
        assertEquals("1995-05-05", text(edit, R.id.birthtxt));
        assertEquals("5'5''", text(edit, R.id.heighttxt));
        assertEquals("Athletic", text(edit, R.id.bodytxt));

        // photos: one up as the avatar, one into the album, which is then deleted
        ViewGroup album = edit.findViewById(R.id.profile_edit_album);
        // Tapping slot 2 still fills slot 0 first, because the avatar is empty; the second photo
        // then lands in slot 1, the album.
        album.getChildAt(2).performClick();
        pickPhoto(edit);
        waitForPhoto(album, 0);
        album.getChildAt(1).performClick();
        pickPhoto(edit);
        waitForPhoto(album, 1);
        // The avatar is not counted in the album array, so one album photo gives length 1.
        assertEquals(1, profileOf(uid).getJSONArray("album").length());
        album.getChildAt(1).findViewById(R.id.removable_image_delete).performClick();
        // A removed photo's delete button is hidden, which is the signal that the server call has
        // finished.
        waitFor("the album photo to go", () -> album.getChildAt(1).findViewById(R.id.removable_image_delete)
                .getVisibility() == View.GONE);
        assertEquals(0, profileOf(uid).getJSONArray("album").length());
        assertFalse(profileOf(uid).getString("avatar").isEmpty());

        ((EditText) edit.findViewById(R.id.nikename)).setText("Dee");
        click(edit.findViewById(R.id.birth));
        // One row up on the year picker moves 1995 to 1996, as the assert below shows; the month
        // and day stay as they were.
        swipeUp(dialogView(R.id.date_year_pv), 1);
        click(dialogView(R.id.tv_select));
        click(edit.findViewById(R.id.location));
        chooseLocation("United Kingdom", "Scotland", "Glasgow");
        click(edit.findViewById(R.id.height));
        swipeUp(dialogView(R.id.height_pv), 3);
        click(dialogView(R.id.tv_select));
        click(edit.findViewById(R.id.sexual));
        // The saved codes are one more than the list position: position 2 saves orientation 3
        // ("Gay") and position 4 saves body 5 ("Curvy"), as checked after saving.
        chooseListItem(2);
        click(edit.findViewById(R.id.body));
        chooseListItem(4);
        assertEquals("1996-05-05", text(edit, R.id.birthtxt));
        assertEquals("Glasgow", text(edit, R.id.locationtxt));
        assertEquals("4'3''", text(edit, R.id.heighttxt));
        assertEquals("Gay", text(edit, R.id.sexualtxt));
        assertEquals("Curvy", text(edit, R.id.bodytxt));

        // Answers: the first two questions
        ((TabLayout) edit.findViewById(R.id.links_tabs)).getTabAt(1).select();
        idle();
        ListView questions = edit.findViewById(R.id.answer_list);
        click(questions.getChildAt(0).findViewById(R.id.rela));
        editor.pause().stop();
        ActivityController<AnswerDitalsActivity> answering = open(edit, AnswerDitalsActivity.class);
        ListView answers = answering.get().findViewById(R.id.answerlist);
        // Picks answer 2 for the first question; the screen then moves to the next question after
        // a delay, so the looper is run 1500 ms ahead before reading the new question.
        answers.performItemClick(answers.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("How do you spend your weekends?", text(answering.get(), R.id.question));
        answers = answering.get().findViewById(R.id.answerlist);
        // Answer 1 for the second question, which gives {"0":2,"1":1} in the saved answers.
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        idle();
        click(answering.get().findViewById(R.id.back));
        assertTrue(answering.get().isFinishing());
        editor.restart().start().resume();
        idle();
        questions = edit.findViewById(R.id.answer_list);
        // After the editor resumes, the first question's row shows the chosen answer's text.
        assertEquals("New friends", ((TextView) questions.getChildAt(0).findViewById(R.id.answer)).getText().toString());

        // Tags: the four from sign-up, and the way to change them
        ((TabLayout) edit.findViewById(R.id.links_tabs)).getTabAt(2).select();
        idle();
        // The four tags chosen at sign-up are in the grid; the saved labels are expected as
        // [1,2,3,4].
        assertEquals(4, ((GridView) edit.findViewById(R.id.grid_view)).getAdapter().getCount());
        click(edit.findViewById(R.id.edit));
        next(edit, MyTagsActivity.class);

        // Save
        click(edit.findViewById(R.id.back));
        waitFor("the editor to close", edit::isFinishing);
        JSONObject profile = profileOf(uid);
        assertEquals("Dee", profile.getString("nickname"));
        assertEquals("1996-05-05", profile.getString("birthday"));
        assertEquals("Glasgow", profile.getJSONObject("city").getString("name"));
        assertEquals("4'3''", profile.getString("height"));
        assertEquals(3, profile.getInt("orientation"));
        assertEquals(5, profile.getInt("body"));
        JSONObject answered = new JSONObject(profile.getString("answers"));
        assertEquals(2, answered.length());
        assertEquals(2, answered.getInt("0"));
        assertEquals(1, answered.getInt("1"));
        assertEquals(2, profile.getInt("gender"));
        assertEquals("[1,2,3,4]", profile.getJSONArray("labels").toString());
    }

    @Test
    public void myVoiceIntroIsRecordedPlayedAndUploaded() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Eve", 2);
        ActivityController<EditMyProfileActivity> editor = openEditor(phone);
        EditMyProfileActivity edit = editor.get();
        // The playable voice row stays hidden until a clip has been uploaded.
        assertEquals(View.GONE, edit.findViewById(R.id.profile_edit_voice).getVisibility());
        click(edit.findViewById(R.id.profile_edit_voice_intro));
        editor.pause().stop();
        VoiceActivity voice = open(edit, VoiceActivity.class).get();

        TimeZone zone = TimeZone.getDefault();
        // Recording runs with the default zone half an hour off UTC, so the "0:05s" check also
        // covers a non-whole-hour offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour off UTC
        byte[] sound;
        try {
            sound = holdToRecord(voice.findViewById(R.id.yuyin), 5500);
        } finally {
            // Restoring in finally puts the zone back even when recording throws, so later tests
            // run in the original zone.
            TimeZone.setDefault(zone);
        }
        assertEquals(View.VISIBLE, voice.findViewById(R.id.play_pause).getVisibility());
        // 5500 ms held shows as whole seconds: 5500 / 1000 = 5, shown as "0:05s".
        assertEquals("0:05s", text(voice, R.id.voice_time));

        File clip = com.pelvolia.xdate.Utils.FileUtils.getLocalFile("audio_rec.amr", voice);
        // Registers the clip's path with a 5500 ms length and no preparation delay, so the shadow
        // player can play it and reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5500, 0));
        click(voice.findViewById(R.id.vioceplay));
        assertEquals(R.mipmap.voice_pause, shadowOf(((ImageView) voice.findViewById(R.id.vioceplay)).getDrawable()).getCreatedFromResId());
        // Six seconds is past the 5500 ms clip, so playback completes and the icon returns to
        // play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.mipmap.vioceplay, shadowOf(((ImageView) voice.findViewById(R.id.vioceplay)).getDrawable()).getCreatedFromResId());

        click(voice.findViewById(R.id.save));
        waitFor("the voice upload", voice::isFinishing);
        JSONObject profile = profileOf(uid);
        // The saved length is whole seconds (5 from 5500 ms), and the uploaded bytes must match
        // the recorded ones exactly.
        assertEquals(5, profile.getInt("voice_time"));
        assertArrayEquals(sound, StandInServers.file(profile.getString("voice_intro")));

        editor.restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.profile_edit_voice).getVisibility());
        // Back in the editor the voice row appears, with the length written as 5 followed by a
        // double quote.
        assertEquals("5\"", text(edit, R.id.profile_edit_voice_intro_length));
    }

    @Test
    public void aClipShorterThanFiveSecondsIsRefused() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Fay", 2);
        EditMyProfileActivity edit = openEditor(phone).get();
        click(edit.findViewById(R.id.profile_edit_voice_intro));
        VoiceActivity voice = open(edit, VoiceActivity.class).get();

        // A 300 ms hold is refused with a dialog; the record button stays and save stays hidden.
        holdToRecord(voice.findViewById(R.id.yuyin), 300);
        assertEquals(voice.getString(R.string.voice_too_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.yuyin).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.save).getVisibility());

        // leaving does not offer to save it
        click(voice.findViewById(R.id.back));
        assertTrue(voice.isFinishing());
        // Nothing was uploaded, so the profile's voice_intro stays an empty string.
        assertEquals("", profileOf(uid).getString("voice_intro"));
    }

    @Test
    public void aDeletedClipIsNotUploaded() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Ida", 2);
        EditMyProfileActivity edit = openEditor(phone).get();
        click(edit.findViewById(R.id.profile_edit_voice_intro));
        VoiceActivity voice = open(edit, VoiceActivity.class).get();

        holdToRecord(voice.findViewById(R.id.yuyin), 5500);
        // Deleting the clip leaves nothing to save, so the save offered on leaving only toasts.
        click(voice.findViewById(R.id.delvoice));
        click(voice.findViewById(R.id.back));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        assertEquals("Please record first !", ShadowToast.getTextOfLatestToast());
        // The upload spinner never shows, which confirms no upload started.
        assertEquals(View.GONE, voice.findViewById(R.id.load).getVisibility());
        assertEquals("", profileOf(uid).getString("voice_intro"));
    }

    @Test
    public void exactlyFourTagsAreKept() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Gia", 2);
        ActivityController<EditMyProfileActivity> editor = openEditor(phone);
        EditMyProfileActivity edit = editor.get();
        ((TabLayout) edit.findViewById(R.id.links_tabs)).getTabAt(2).select();
        idle();
        click(edit.findViewById(R.id.edit));
        editor.pause().stop();
        MyTagsActivity tags = open(edit, MyTagsActivity.class).get();
        GridView grid = tags.findViewById(R.id.my_tags_grid);

        // Four tags are already chosen, so a fifth (position 5) is refused with a toast.
        tapItem(grid, 5);
        assertEquals("You can choose four tags at most.", ShadowToast.getTextOfLatestToast());
        // Tapping a chosen tag deselects it, leaving three, which save refuses until a fourth is
        // chosen.
        tapItem(grid, 0);
        click(tags.findViewById(R.id.my_tags_save));
        assertEquals("Please choose four tags.", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());
        // Position 5 is now accepted; position 5 saves as label 6 and position 0's label 1 is
        // gone, giving [2,3,4,6].
        tapItem(grid, 5);
        click(tags.findViewById(R.id.my_tags_save));
        assertTrue(tags.isFinishing());

        editor.restart().start().resume();
        idle();
        GridView shown = edit.findViewById(R.id.grid_view);
        assertEquals(4, shown.getAdapter().getCount());
        click(edit.findViewById(R.id.back));
        waitFor("the editor to close", edit::isFinishing);
        assertEquals("[2,3,4,6]", profileOf(uid).getJSONArray("labels").toString());
    }

    @Test
    public void aNewGenderDropsTheTagsAndAsksForNewOnes() throws Exception {
        String phone = newPhone();
        String uid = newUser(phone, "Hal", 2);
        ActivityController<EditMyProfileActivity> editor = openEditor(phone);
        EditMyProfileActivity edit = editor.get();
        // Set after the editor opens, so only the gender change below can clear it.
        PreferenceUtil.putSharedPreference("FilterLable", "5,6"); // tags chosen earlier in the search filters

        TabLayout tabs = edit.findViewById(R.id.links_tabs);
        click(edit.findViewById(R.id.gender));
        // Position 1 is the current gender (Female, code 2), so the four tags stay.
        chooseListItem(1);
        tabs.getTabAt(2).select();
        idle();
        assertEquals("the same gender keeps them", 4, ((GridView) edit.findViewById(R.id.grid_view)).getAdapter().getCount());
        tabs.getTabAt(0).select();
        idle();

        click(edit.findViewById(R.id.gender));
        // Position 0 is Male, code 1; a real change clears the tags and the search's tag filter.
        chooseListItem(0);
        assertEquals("Male", text(edit, R.id.genertxt));
        assertEquals("the search's tag filter goes too", "", PreferenceUtil.getSharedPreference("FilterLable"));
        tabs.getTabAt(2).select();
        idle();
        assertEquals(0, ((GridView) edit.findViewById(R.id.grid_view)).getAdapter().getCount());

        // saving first asks for the new gender's tags
        click(edit.findViewById(R.id.back));
        // With no tags for the new gender, back shows a dialog instead of saving; its ok button
        // opens the tag picker.
        assertFalse(edit.isFinishing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        editor.pause().stop();
        MyTagsActivity tags = open(edit, MyTagsActivity.class).get();
        GridView grid = tags.findViewById(R.id.my_tags_grid);
        // Positions 0 to 3 of the new gender's grid are expected to save as labels 101 to 104.
        for (int i = 0; i < 4; i++) tapItem(grid, i);
        click(tags.findViewById(R.id.my_tags_save));
        editor.restart().start().resume();
        idle();

        click(edit.findViewById(R.id.back));
        waitFor("the editor to close", edit::isFinishing);
        JSONObject profile = profileOf(uid);
        assertEquals(1, profile.getInt("gender"));
        assertEquals("[101,102,103,104]", profile.getJSONArray("labels").toString());
    }

    /** Signs in and opens my page with the avatar button in the Search tab. */
    private static ActivityController<UserActivity> openMyPage(String phone) {
        // signIn's result is passed to next, which here yields the MainActivity it started; the
        // avatar button there opens my page.
        MainActivity main = next(signIn(phone), MainActivity.class);
        main.findViewById(R.id.image).performClick();
        return open(main, UserActivity.class);
    }

    /** Signs in, opens my page and there the profile editor, once it has loaded my profile. */
    private static ActivityController<EditMyProfileActivity> openEditor(String phone) {
        // Fully signs in each time, so each editor opened here belongs to the phone's own user.
        UserActivity me = openMyPage(phone).get();
        me.findViewById(R.id.user_edit_profile).performClick();
        ActivityController<EditMyProfileActivity> editor = open(me, EditMyProfileActivity.class);
        waitForProfile(editor.get());
        return editor;
    }

    /** Waits until the editor has loaded my profile: its own spinner (the Basic tab has another) is gone. */
    private static void waitForProfile(EditMyProfileActivity edit) {
        // Only the direct children of the layout root are searched, so the first spinner with id
        // load found there is the editor's own and not the one nested in the Basic tab; if none is
        // found, the test fails at once.
        ViewGroup screen = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View spinner = screen.getChildAt(i);
            if (spinner.getId() == R.id.load) {
                waitFor("my profile", () -> spinner.getVisibility() == View.GONE);
                return;
            }
        }
        fail("the editor has no spinner");
    }

    /** The activity the given one started last, created and shown, with its lifecycle controller. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Takes the next intent recorded on the starting activity, so each started screen is
        // opened once, in start order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Short-circuits on null before reading the component; fail throws, so a wrong or missing
        // start stops the test with the intent in its message.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // setup() runs the activity from create through resume and makes it visible; idling then
        // lets its posted loading work run.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }

    private static View dialogView(int id) {
        // Only the most recently shown dialog is searched, so each picker must be the latest one
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /** Picks a row of the open single-choice list. */
    private static void chooseListItem(int position) {
        ListView list = (ListView) dialogView(R.id.dialogplus_list);
        // A fresh row view is built from the adapter, so the row need not be laid out on screen;
        // the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void chooseLocation(String country, String state, String city) {
        // Each level is picked in order, country, then state, then city, because each list is
        // filled from the choice above it; tv_select confirms all three.
        click(dialogView(R.id.tv_country));
        chooseByName((ListView) dialogView(R.id.tv_country_list), country);
        click(dialogView(R.id.tv_state));
        chooseByName((ListView) dialogView(R.id.tv_state_list), state);
        click(dialogView(R.id.tv_city));
        chooseByName((ListView) dialogView(R.id.tv_city_list), city);
        click(dialogView(R.id.tv_select));
    }

    private static void chooseByName(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Scans linearly and takes the first node whose name matches exactly; no match fails
            // the test.
            if (name.equals(((LocationNode) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail(name + " is not in the list");
    }

    private static void tapItem(AdapterView<?> grid, int position) {
        // Same fresh-row approach as chooseListItem, so grid positions off screen can be tapped.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** A finger swipe up on a picker by that many of its five visible rows. */
    private static void swipeUp(View picker, int rows) {
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        // Each visible row is a fifth of the height; with a 500 px picker and rows = 3, the finger
        // moves from y = 250 to 250 - 300 = -50.
        float to = y - rows * picker.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at 0, 50 and 60 ms make one short drag; all three are recycled after
        // dispatch.
        MotionEvent[] events = {MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, to, 0),
                MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, to, 0)};
        for (MotionEvent event : events) {
            picker.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static void click(View view) {
        // Every click is followed by idling, so its handlers' posted work has run before the next
        // check.
        view.performClick();
        idle();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; delayed ones need idleFor, as the answer
        // and playback steps use.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
