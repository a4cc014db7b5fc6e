/*
 * Walks SignUpActivity, whose steps are fragments in a navigation host, from the entry screen to
 * MainActivity. It then checks the profile the server holds, the token and profile saved locally,
 * and the chat login. The other tests cover a wrong SMS code, which leaves the flow on the first
 * step with no session, and an empty nickname, which keeps the second step on show. Helpers find
 * the current step, click list rows, tap wheel rows with synthesized touch events and gather
 * on-screen texts. Waits and idling of the main looper let posted work and server replies land
 * before each check.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pelvolia.xdate.Activity.AreaSelectActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SignOrLoginActivity;
import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.CustomView.ExTextInputLayout;
import com.pelvolia.xdate.Entity.AreaPhoneBean;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Entity.Profile;
import com.pelvolia.xdate.Fragment.SignUpFirstFragment;
import com.pelvolia.xdate.Fragment.SignUpFiveFragment;
import com.pelvolia.xdate.Fragment.SignUpFourFragment;
import com.pelvolia.xdate.Fragment.SignUpLastFragments;
import com.pelvolia.xdate.Fragment.SignUpSecondFragment;
import com.pelvolia.xdate.Fragment.SignUpThirdFragment;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.Utils.TimeUtil;
import com.pelvolia.xdate.loopview.LoopView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;

/** A new phone number signs up through the six steps; the code and nickname rules. */
public class SignUpTest extends AppTest {

    @Test
    public void aNewNumberSignsUpThroughEveryStepToMain() throws Exception {
        SignOrLoginActivity entry = start(SignOrLoginActivity.class);
        entry.findViewById(R.id.sign_phone_button).performClick();
        // follow builds the sign-up screen from the intent actually started, and keeps its
        // controller so the test can pause and resume it.
        ActivityController<SignUpActivity> controller = follow(entry, SignUpActivity.class);
        SignUpActivity signUp = controller.get();

        // The country prefix opens the picker; its pick shows when the step comes back.
        signUp.findViewById(R.id.number_country).performClick();
        // Pausing here lets the resume below go through the step's resume path, as a real return
        // from the picker would.
        controller.pause();
        AreaSelectActivity area = next(signUp, AreaSelectActivity.class);
        AdapterView<?> areas = area.findViewById(R.id.area_list);
        clickItem(areas, indexOf(areas, "United Kingdom"));
        // The area picker finishes itself as soon as a row is clicked.
        assertTrue(area.isFinishing());
        controller.resume();
        assertEquals("+44", text(signUp, R.id.number_country));

        String phone = newPhone();
        ((EditText) signUp.findViewById(R.id.phone_number)).setText(phone);
        signUp.findViewById(R.id.code_get).performClick();
        // The code is looked up under country code "44", matching the prefix picked above.
        waitFor("the SMS code", () -> StandInServers.lastSmsCode("44", phone) != null);
        // Both the server record and the success toast are awaited, so the code screen is past its
        // sending state before the code is typed.
        waitFor("the sent toast", () -> "Security code send successful!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) signUp.findViewById(R.id.code)).setText(StandInServers.lastSmsCode("44", phone));
        signUp.findViewById(R.id.next_button).performClick();
        waitFor("the nickname step", () -> step(signUp) instanceof SignUpSecondFragment);

        ((ExTextInputLayout) signUp.findViewById(R.id.nikename)).setInputText("Rosa_M");
        // Only the main looper has to run for the nickname step to move on, so idling it stands in
        // for a wait.
        clickThenIdle(signUp, R.id.next_button);
        assertTrue(step(signUp) instanceof SignUpThirdFragment);

        // Picking a gender moves to the next step by itself, without the next button.
        clickThenIdle(signUp, R.id.female);
        assertTrue(step(signUp) instanceof SignUpFourFragment);

        // The year wheel starts at the youngest allowed year; a tap two rows up picks two years earlier.
        LoopView years = signUp.findViewById(R.id.loopView_year);
        // row is an estimate, in pixels, of one wheel row's height: 18sp scaled by 2.2. A tap at
        // the centre minus two rows lands two rows above the selection.
        float row = 2.2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                signUp.getResources().getDisplayMetrics());
        tap(years, years.getHeight() / 2f - 2 * row);
        // The expected birthday is stored as year-month-day without zero padding, here twenty
        // years back from today's date.
        String birthday = (TimeUtil.getTimeInt("yyyy") - 20) + "-" + TimeUtil.getTimeInt("M") + "-"
                + TimeUtil.getTimeInt("d");
        assertEquals(birthday, PreferenceUtil.getSharedPreference("birthday"));
        // the 31st of January, then February: the day becomes February's last
        LoopView months = signUp.findViewById(R.id.loopView_mooth), days = signUp.findViewById(R.id.loopView_day);
        // Taps one row above the centre until the stored month reads 1; the bound of 12 ends the
        // loop even if it never does.
        for (int i = 0; i < 12 && !birthdayPart(1).equals("1"); i++) tap(months, months.getHeight() / 2f - row);
        // Taps one row below the centre until the stored day reads 31, at most 31 times.
        for (int i = 0; i < 31 && !birthdayPart(2).equals("31"); i++) tap(days, days.getHeight() / 2f + row);
        // One row below January selects February, where the stored day can only be 28.
        tap(months, months.getHeight() / 2f + row);
        birthday = (TimeUtil.getTimeInt("yyyy") - 20) + "-2-28";
        assertEquals(birthday, PreferenceUtil.getSharedPreference("birthday"));
        clickThenIdle(signUp, R.id.next_button);
        assertTrue(step(signUp) instanceof SignUpFiveFragment);

        signUp.findViewById(R.id.location).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Country, state and city are picked in that order, each row found by its label.
        pick(picker, R.id.tv_country_list, "United Kingdom");
        pick(picker, R.id.tv_state_list, "England");
        pick(picker, R.id.tv_city_list, "London");
        picker.findViewById(R.id.tv_select).performClick();
        // After the selection is confirmed, the location field shows the city name.
        assertEquals("London", text(signUp, R.id.location));
        clickThenIdle(signUp, R.id.next_button);
        assertTrue(step(signUp) instanceof SignUpLastFragments);

        // The last step greets the user by the nickname typed earlier.
        assertEquals("Hey,Rosa_M", text(signUp, R.id.name));
        AdapterView<?> tags = signUp.findViewById(R.id.grid_view);
        for (int position : new int[] {0, 2, 16, 17}) clickItem(tags, position);
        signUp.findViewById(R.id.next_button).performClick();
        // Waits for any start; next then asserts that it is MainActivity.
        waitFor("home", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        next(signUp, MainActivity.class);

        String userId = StandInServers.userIdOfPhone(phone);
        JSONObject held = profileOf(userId);
        assertEquals("Rosa_M", held.getString("nickname"));
        assertEquals(2, held.getInt("gender"));
        assertEquals(birthday, held.getString("birthday"));
        // The four grid positions clicked above are expected to reach the server as the labels
        // [1,3,18,19].
        assertEquals("[1,3,18,19]", held.getJSONArray("labels").toString());
        assertEquals("United Kingdom", held.getJSONObject("country").getString("name"));
        assertEquals("England", held.getJSONObject("state").getString("name"));
        assertEquals("London", held.getJSONObject("city").getString("name"));
        // The server keeps the country code picked at the first step.
        assertEquals("44", held.getString("country_code"));

        // The token saved under the "profile" preferences must be the one the server issued to
        // this user.
        assertEquals(StandInServers.tokenOf(userId),
                MyApplication.getSharedPreferenceUtils().getStringData("profile", "token"));
        Profile saved = new Profile();
        // The Profile is rebuilt from the stored preferences, checking that sign-up saved it
        // locally and not just on the server.
        ProfileHelper.initProfile(saved, MyApplication.getSharedPreferenceUtils().getData("profile"));
        assertEquals("Rosa_M", saved.getNickname());
        assertEquals(birthday, saved.getBirthday());
        assertEquals("London", saved.getCity().name);
        // The chat login completes in the background, so it is awaited; its user local part must
        // equal the new user id.
        waitFor("the chat login", () -> XmppConnection.getInstance().getConnection() != null
                && XmppConnection.getInstance().getConnection().isAuthenticated());
        assertEquals(userId, XmppConnection.getInstance().getConnection().getUser().getLocalpart().toString());
    }

    @Test
    public void aWrongCodeShowsItsErrorAndTheRightOneStillSignsIn() {
        // The prefix "+1" is put in MyApplication.curFragmentTag before the activity is created,
        // since this test starts SignUpActivity directly rather than through the entry screen.
        MyApplication.curFragmentTag = "+1";
        SignUpActivity signUp = start(SignUpActivity.class);
        String phone = newPhone();
        ((EditText) signUp.findViewById(R.id.phone_number)).setText(phone);
        signUp.findViewById(R.id.code_get).performClick();
        waitFor("the sent toast", () -> "Security code send successful!".equals(ShadowToast.getTextOfLatestToast()));
        String code = StandInServers.lastSmsCode(phone);

        ((EditText) signUp.findViewById(R.id.code)).setText(code.equals("1000") ? "1001" : "1000");
        // Clearing the toasts keeps the earlier send toast from ending the wait for the error.
        ShadowToast.reset();
        signUp.findViewById(R.id.next_button).performClick();
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        // The error toast joins the login_fail and CODE_NOT_MATCH strings with ": ".
        assertEquals(signUp.getString(R.string.login_fail) + ": " + signUp.getString(R.string.CODE_NOT_MATCH),
                ShadowToast.getTextOfLatestToast());
        assertTrue(step(signUp) instanceof SignUpFirstFragment);
        // A refused code must leave no session, whether the id is null or empty.
        assertTrue(SessionManager.getSessionId() == null || SessionManager.getSessionId().isEmpty());

        ((EditText) signUp.findViewById(R.id.code)).setText(code);
        signUp.findViewById(R.id.next_button).performClick();
        // The same screen still accepts the right code after a refusal.
        waitFor("the nickname step", () -> step(signUp) instanceof SignUpSecondFragment);
    }

    @Test
    public void anEmptyNicknameIsRefusedOnItsStep() {
        // signIn leaves a new number's sign-up on the nickname step.
        SignUpActivity signUp = signIn(newPhone());
        assertTrue(step(signUp) instanceof SignUpSecondFragment);
        clickThenIdle(signUp, R.id.next_button);
        assertTrue(step(signUp) instanceof SignUpSecondFragment);
        // The refusal shows as text somewhere in the window rather than as a toast.
        assertTrue(screenTexts(signUp).contains(signUp.getString(R.string.nick_empty)));
        // An empty nickname is never stored.
        assertEquals("", PreferenceUtil.getSharedPreference("nickname"));
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so a later next or follow sees
        // the start after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the new screen through create, start and resume with the intent's extras in
        // place.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The sign-up step on show. */
    private static Fragment step(SignUpActivity signUp) {
        NavHostFragment host = (NavHostFragment) signUp.getSupportFragmentManager()
                .findFragmentById(R.id.sign_up_nav_host);
        // The primary navigation fragment of the host's child manager is the step currently on
        // show.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void clickThenIdle(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are either LocationNode, matched by name, or AreaPhoneBean, matched by en_name;
            // any other item type throws ClassCastException.
            String name = item instanceof LocationNode ? ((LocationNode) item).name
                    : ((AreaPhoneBean) item).en_name;
            if (label.equals(name)) return i;
        }
        // A missing label fails the test, so callers never click a position of -1.
        throw new AssertionError(label + " is not in the list");
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The row view comes straight from the adapter, so the click reaches the item listener
        // even when the list was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static void pick(Dialog dialog, int listId, String label) {
        AdapterView<?> list = dialog.findViewById(listId);
        clickItem(list, indexOf(list, label));
    }

    /** A tap at height y on the wheel, then the time its settling takes. */
    /** Year, month or day (0, 1, 2) of the birthday the sign-up has stored so far. */
    private static String birthdayPart(int part) {
        // The stored birthday has the form year-month-day, so splitting on "-" gives the three
        // parts in order.
        return PreferenceUtil.getSharedPreference("birthday").split("-")[part];
    }

    private static void tap(View view, float y) {
        // Both events share one down time and one point at mid-width, so the wheel sees a 50 ms
        // press with no movement, a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
        // The main looper clock is advanced 500 ms so that the wheel's settling, and whatever it
        // stores, is done before the caller reads the birthday.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the whole window starting at the decor view.
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Visibility is not checked, so texts of hidden views are gathered as well.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in order, depth first, so texts appear in view-tree order.
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
