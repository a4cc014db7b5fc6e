package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SearchDetialsActivity;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.DialogUtils.DialogMatch;
import com.pelvolia.xdate.Fragment.LikeFragment;
import com.pelvolia.xdate.Fragment.LikeMeFragment;
import com.pelvolia.xdate.Fragment.LikesFragment;
import com.pelvolia.xdate.Fragment.MatchesFragment;
import com.pelvolia.xdate.Fragment.MyLikeFragment;
import com.pelvolia.xdate.Fragment.VisitorsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

import standin.StandInServers;

/** The Like tab's lists: Liked me, My likes, Visitors, Matches. */
public class LikesTest extends AppTest {

    @Test
    public void likedMeListsWhoLikedMeAndClearsTheLikeBadge() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        // One like from Tom makes the like badge 1 before the app has shown anything.
        StandInServers.like(newUser(newPhone(), "Tom", 1), me);
        assertEquals(1, badge(me, "like"));

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        // Liked me is the sub-tab shown when the Like tab opens, so no subTab call is needed here.
        View card = waitForCard(main, LikeMeFragment.class, "Tom");
        assertEquals("Liked me on " + today(), text(card, R.id.time));
        // Polled, because the badge changes on the server only after the list has been loaded.
        waitFor("the like badge cleared", () -> badge(me, "like") == 0);
    }

    @Test
    public void myLikesListsWhomILikedAndScrollingLoadsTheNextPage() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        // Twelve likes; since the count after scrolling must be exactly rows plus 2, the first
        // load has to show all but two of them.
        for (int i = 1; i <= 12; i++) StandInServers.like(me, newUser(newPhone(), "Fan" + i, 1));

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        // My likes is tab 1 of LikesFragment's connections_tabs.
        subTab(main, LikesFragment.class, R.id.connections_tabs, 1);
        View card = waitForCard(main, MyLikeFragment.class, "Fan");
        assertEquals("i liked on " + today(), text(card, R.id.time));
        RecyclerView list = list(main, MyLikeFragment.class);
        // Taken once the first page is in, so scrollDown must add exactly two items.
        int rows = list.getAdapter().getItemCount();

        scrollDown(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == rows + 2);
    }

    @Test
    public void visitorsListsWhoViewedMeAndClearsTheViewBadge() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        StandInServers.visit(newUser(newPhone(), "Tom", 1), me);
        assertEquals(1, badge(me, "view"));

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        // Visitors and Matches sit under LikeFragment's like_tabs, at indexes 1 and 2.
        subTab(main, LikeFragment.class, R.id.like_tabs, 1);
        View card = waitForCard(main, VisitorsFragment.class, "Tom");
        assertEquals("Visited me on " + today(), text(card, R.id.time));
        waitFor("the view badge cleared", () -> badge(me, "view") == 0);
    }

    @Test
    public void matchesListsMyMatchesAndACardOpensTheProfile() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = newUser(newPhone(), "Tom", 1);
        // Likes in both directions make a match, which sets the match badge to 1.
        StandInServers.like(me, tom);
        StandInServers.like(tom, me);
        assertEquals(1, badge(me, "match"));

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        subTab(main, LikeFragment.class, R.id.like_tabs, 2);
        View card = waitForCard(main, MatchesFragment.class, "Tom");
        assertEquals("Matched on " + today(), text(card, R.id.time));
        waitFor("the match badge cleared", () -> badge(me, "match") == 0);

        card.findViewById(R.id.card).performClick();
        SearchDetialsActivity profile = next(main, SearchDetialsActivity.class);
        // The profile is opened with the matched user's id in the uid extra.
        assertEquals(tom, profile.getIntent().getStringExtra("uid"));
        // The name fills in only after the profile request returns, hence the wait.
        waitFor("Tom's profile", () -> text(profile, R.id.name).contains("Tom"));
    }

    @Test
    public void withoutVipLikedMeAndVisitorsStayBehindTheUpsell() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = newUser(newPhone(), "Tom", 1);
        // Tom both likes and visits Mia, so he appears in Liked me and in Visitors; Mia is not set
        // as VIP.
        StandInServers.like(tom, me);
        StandInServers.visit(tom, me);

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        View liker = waitForCard(main, LikeMeFragment.class, "Tom");
        // Without VIP, toumd is visible on the card, and clicking it starts VipUpgradeActivity
        // instead of the profile.
        assertEquals(View.VISIBLE, liker.findViewById(R.id.toumd).getVisibility());
        liker.findViewById(R.id.toumd).performClick();
        next(main, VipUpgradeActivity.class);

        subTab(main, LikeFragment.class, R.id.like_tabs, 1);
        View visitor = waitForCard(main, VisitorsFragment.class, "Tom");
        // unlocklike is looked up across the whole activity, not within the card.
        assertEquals(View.VISIBLE, main.findViewById(R.id.unlocklike).getVisibility());
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.toumd).getVisibility());
        // In Visitors even the card itself leads to the upgrade screen rather than the profile.
        visitor.findViewById(R.id.card).performClick();
        next(main, VipUpgradeActivity.class);
    }

    @Test
    public void aVipSeesLikedMeAndVisitorsOpen() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = newUser(newPhone(), "Tom", 1);
        StandInServers.like(tom, me);
        StandInServers.visit(tom, me);
        // Set before sign-in, so the session the app starts already sees Mia as VIP.
        StandInServers.setVip(me, true);

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        View liker = waitForCard(main, LikeMeFragment.class, "Tom");
        // With VIP, toumd is GONE and the card opens Tom's profile.
        assertEquals(View.GONE, liker.findViewById(R.id.toumd).getVisibility());
        liker.findViewById(R.id.card).performClick();
        assertEquals(tom, next(main, SearchDetialsActivity.class).getIntent().getStringExtra("uid"));

        subTab(main, LikeFragment.class, R.id.like_tabs, 1);
        View visitor = waitForCard(main, VisitorsFragment.class, "Tom");
        assertEquals(View.GONE, main.findViewById(R.id.unlocklike).getVisibility());
        assertEquals(View.GONE, visitor.findViewById(R.id.toumd).getVisibility());
        visitor.findViewById(R.id.card).performClick();
        assertEquals(tom, next(main, SearchDetialsActivity.class).getIntent().getStringExtra("uid"));
    }

    @Test
    public void likingBackFromLikedMeMakesAMatch() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = newUser(newPhone(), "Tom", 1);
        StandInServers.like(tom, me);
        StandInServers.setVip(me, true);

        MainActivity main = next(signIn(phone), MainActivity.class);
        likeTab(main);
        ImageView heart = waitForCard(main, LikeMeFragment.class, "Tom").findViewById(R.id.like);
        heart.performClick();
        // Both checks are needed: until the reply arrives, the latest dialog may be another dialog
        // or not yet showing.
        waitFor("the match dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogMatch
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_match_message)).getText().toString().contains("Tom"));
        // getCreatedFromResId shows which resource the heart's drawable came from, proving it
        // switched to the liked icon.
        assertEquals(R.mipmap.liked, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The match is also confirmed in the server's directory, not just in the UI.
        assertTrue(StandInServers.directory().isMatch(me, tom));
    }

    // ---------------------------------------------------------------- helpers

    private static void likeTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.home_foot_tabs)).getTabAt(2).view.performClick();
        // Idling runs the tab switch's fragment work, so the Like fragments exist before any
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a tab of the tab bar (by id) inside the shown fragment of that class. */
    private static void subTab(FragmentActivity activity, Class<? extends Fragment> host, int tabsId, int index) {
        // Scoping the lookup to the host fragment's view picks that fragment's tab bar rather than
        // the first view with that id in the activity.
        TabLayout tabs = fragment(activity, host).getView().findViewById(tabsId);
        tabs.getTabAt(index).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment fragment = find(activity.getSupportFragmentManager(), type);
        // Fails with the class name when no such fragment is attached, rather than with a later
        // NullPointerException.
        assertNotNull(type.getSimpleName() + " is not shown", fragment);
        return fragment;
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        // Depth-first through each fragment and then its child fragments; the first match in
        // getFragments order wins.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView().findViewById(R.id.recyclerView);
    }

    /** Waits until the list of that fragment shows a card of a user whose nickname starts so. */
    private static View waitForCard(FragmentActivity activity, Class<? extends Fragment> type, String name) {
        RecyclerView list = list(activity, type);
        // A one-element array lets the lambda record the card, because captured locals must be
        // effectively final.
        View[] card = new View[1];
        waitFor(name + " in " + type.getSimpleName(), () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView nick = list.getChildAt(i).findViewById(R.id.name);
                // The scan does not stop at a hit, so with several matches the last laid-out one
                // is kept; the prefix test lets "Fan" match Fan1 to Fan12.
                if (nick != null && nick.getText().toString().startsWith(name)) card[0] = list.getChildAt(i);
            }
            return card[0] != null;
        });
        return card[0];
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // A missing view gives an empty string, so assertEquals fails with a readable difference.
        return text == null ? "" : text.getText().toString();
    }

    /** A finger drags the list up, slowly, well past its end, and lifts. */
    private static void scrollDown(RecyclerView list) {
        long down = SystemClock.uptimeMillis();
        // The finger starts horizontally centred and 10 px above the list's bottom edge.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves of 100 px, one second apart, drag the finger 4000 px up, so the gesture
        // reads as a slow drag rather than a fling.
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        }
        // The finger lifts at the last move's position, 41 seconds after the press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 41 * 1000, MotionEvent.ACTION_UP, x, y - 4000, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String today() {
        // Gives a three-letter US month and a two-digit day for the JVM's default time zone.
        return new SimpleDateFormat("MMM dd", Locale.US).format(new Date(Instant.now().toEpochMilli()));
    }

    /** The user's badge count of that kind as the stand-in holds it (its home/index reply). */
    private static int badge(String userId, String kind) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.sample-host.example/r_v_1/home/index").openConnection();
            // setDoOutput alone turns an HttpURLConnection request into a POST, which is why no
            // method is set.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("token=" + StandInServers.tokenOf(userId)).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Reads user.badge.<kind> from the reply; for example, kind "like" gives the like
                // badge.
                return new JSONObject(reply).getJSONObject("user").getJSONObject("badge").getInt(kind);
            }
        } catch (Exception e) {
            // Any I/O or JSON failure becomes an AssertionError, so the calling test, or the
            // waitFor polling it, fails at once.
            throw new AssertionError(e);
        }
    }
}
