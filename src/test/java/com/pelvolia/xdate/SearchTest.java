package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;

import com.pelvolia.xdate.Activity.FiltersActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.ReportActivity;
import com.pelvolia.xdate.CustomView.DoubleSeekBar;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.DialogUtils.DialogBlock;
import com.pelvolia.xdate.DialogUtils.DialogMatch;
import com.pelvolia.xdate.DialogUtils.DialogVideoCall;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.Entity.LocationNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StandInServers;

/** The Search tab (search, swipe, block, video-call gate) and its filters. */
public class SearchTest extends AppTest {

    @Test
    public void searchListsOthersAndOnlyAMutualLikeOpensTheMatchDialog() {
        String me = newPhone();
        String meId = newUser(me, "Adam", 1);
        String beth = "Beth" + me, cara = "Cara" + me;
        String bethId = newUser(newPhone(), beth, 2);
        String caraId = newUser(newPhone(), cara, 2);
        StandInServers.like(bethId, meId);
        LRecyclerView list = searchTab(me);

        View caraRow = waitForRow(list, cara);
        caraRow.findViewById(R.id.like).performClick();
        waitFor("Cara's heart filled", () -> heart(caraRow) == R.mipmap.search_liked);
        assertFalse(shown(DialogMatch.class));
        assertTrue("the stand-in holds the like", StandInServers.like(caraId, meId));

        View bethRow = row(list, beth);
        bethRow.findViewById(R.id.like).performClick();
        waitFor("the match dialog", () -> shown(DialogMatch.class));
        assertEquals(R.mipmap.search_liked, heart(bethRow));
    }

    @Test
    public void theRowMenuReportsAndUnlikeAndBlockTakeTheUserOutOfTheList() {
        String me = newPhone();
        String meId = newUser(me, "Adam", 1);
        String beth = "Beth" + me, cara = "Cara" + me;
        String bethId = newUser(newPhone(), beth, 2);
        String caraId = newUser(newPhone(), cara, 2);
        StandInServers.like(meId, bethId);
        LRecyclerView list = searchTab(me);

        menu(waitForRow(list, cara), R.id.report);
        assertEquals(caraId, next(home.get(), ReportActivity.class).getIntent().getStringExtra("uid"));
        menu(row(list, beth), R.id.remove);
        waitFor("Beth gone", () -> row(list, beth) == null);
        assertFalse("the stand-in dropped the like", StandInServers.like(bethId, meId));

        menu(row(list, cara), R.id.block);
        Dialog block = ShadowDialog.getLatestDialog();
        assertTrue(block instanceof DialogBlock);
        block.findViewById(R.id.block).performClick();
        waitFor("Cara gone", () -> row(list, cara) == null);
        list.refresh();
        waitFor("Beth back after a new search", () -> row(list, beth) != null);
        assertNull("a blocked user stays out of the search", row(list, cara));
    }

    @Test
    public void theVideoCallButtonOffersVipToANonVipUser() {
        String me = newPhone();
        newUser(me, "Adam", 1);
        String beth = "Beth" + me;
        newUser(newPhone(), beth, 2);
        LRecyclerView list = searchTab(me);

        waitForRow(list, beth).findViewById(R.id.video).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof DialogVideoCall);
        upsell.findViewById(R.id.dialog_video_call_upgrade).performClick();
        next((MainActivity) list.getContext(), VipUpgradeActivity.class);
    }

    @Test
    public void filtersAreSavedAndEachSearchSendsThem() {
        placeDevice(-0.1276, 51.5072); // London
        String me = newPhone();
        newUser(me, "Adam", 1);
        String dora = person("Dora" + me, 25, "5'5''", 51.50), hana = person("Hana" + me, 33, "5'6''", 51.52);
        String ella = person("Ella" + me, 45, "5'5''", 51.51), fay = person("Fay" + me, 30, "6'3''", 51.51);
        String gina = person("Gina" + me, 30, "5'5''", 53.48); // Manchester, about 260 km away
        LRecyclerView list = searchTab(me);
        MainActivity main = (MainActivity) list.getContext();
        for (String name : new String[]{dora, hana, ella, fay, gina}) waitForRow(list, name);

        main.findViewById(R.id.setting).performClick();
        FiltersActivity filters = next(main, FiltersActivity.class);
        drag(filters, R.id.search_filter_age_seekbar, 18, 99, 99, 40);
        drag(filters, R.id.search_filter_hight_seekbar, 122, 210, 210, 180);
        ((SeekBar) filters.findViewById(R.id.search_filter_distance_seekbar)).setProgress(50);
        assertEquals("18-40", text(filters, R.id.search_filter_age_range_text));
        assertEquals("4'0''-5'11''", text(filters, R.id.search_filter_hight_text));
        assertEquals("50km", text(filters, R.id.search_filter_distance_text));
        filters.findViewById(R.id.search).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Arrays.asList(dora, hana), names(comeBack(main, list), me));

        // reopened, the screen shows the saved ranges, and moving one end keeps the other
        main.findViewById(R.id.setting).performClick();
        filters = next(main, FiltersActivity.class);
        assertEquals("18-40", text(filters, R.id.search_filter_age_range_text));
        assertEquals("4'0''-5'11''", text(filters, R.id.search_filter_hight_text));
        assertEquals("50km", text(filters, R.id.search_filter_distance_text));
        drag(filters, R.id.search_filter_age_seekbar, 18, 99, 18, 30);
        assertEquals("30-40", text(filters, R.id.search_filter_age_range_text));
        filters.findViewById(R.id.search).performClick();
        assertEquals(Arrays.asList(hana), names(comeBack(main, list), me));

        // Reset clears every filter
        main.findViewById(R.id.setting).performClick();
        filters = next(main, FiltersActivity.class);
        filters.findViewById(R.id.right).performClick();
        assertEquals("18-99", text(filters, R.id.search_filter_age_range_text));
        assertEquals("4'0''-6'11''", text(filters, R.id.search_filter_hight_text));
        assertEquals("100+km", text(filters, R.id.search_filter_distance_text));
        filters.findViewById(R.id.search).performClick();
        assertEquals(new HashSet<>(Arrays.asList(dora, hana, ella, fay, gina)), new HashSet<>(names(comeBack(main, list), me)));
    }

    @Test
    public void locationAndTagFiltersAreForVipOnly() {
        String me = newPhone();
        newUser(me, "Adam", 1);
        FiltersActivity filters = openFilters(me);
        assertEquals("18-99", text(filters, R.id.search_filter_age_range_text));
        assertEquals("4'0''-6'11''", text(filters, R.id.search_filter_hight_text));
        assertEquals("100+km", text(filters, R.id.search_filter_distance_text));

        filters.findViewById(R.id.search_filter_location).performClick();
        next(filters, VipUpgradeActivity.class);
        GridView tags = filters.findViewById(R.id.grid_view);
        tags.performItemClick(null, 0, 0);
        next(filters, VipUpgradeActivity.class);
        assertFalse(((GridViewInfo) tags.getAdapter().getItem(0)).isChecked());
        assertEquals("", text(filters, R.id.address));
    }

    @Test
    public void aVipFiltersByLocationAndTags() {
        String me = newPhone();
        StandInServers.setVip(newUser(me, "Adam", 1), true);
        String ivy = placed("Ivy" + me, "9", "1,2,3,4"), jo = placed("Jo" + me, "9", "5,6,7,8");
        String kim = placed("Kim" + me, "10", "1,2,3,4"); // Manchester
        FiltersActivity filters = openFilters(me);
        for (String name : new String[]{ivy, jo, kim}) assertNotNull(row(list, name));

        filters.findViewById(R.id.search_filter_location).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        pick(selector, R.id.tv_country_list, "United Kingdom");
        pick(selector, R.id.tv_state_list, "England");
        pick(selector, R.id.tv_city_list, "London");
        selector.findViewById(R.id.tv_select).performClick();
        assertEquals("London", text(filters, R.id.address));
        GridView tags = filters.findViewById(R.id.grid_view);
        GridViewInfo first = (GridViewInfo) tags.getAdapter().getItem(0);
        assertEquals(1, first.getId());
        tags.performItemClick(null, 0, 0);
        assertTrue(first.isChecked());
        filters.findViewById(R.id.search).performClick();
        MainActivity main = (MainActivity) list.getContext();
        assertEquals(Arrays.asList(ivy), names(comeBack(main, list), me));

        // with one tag saved, another can still be added
        main.findViewById(R.id.setting).performClick();
        tags = next(main, FiltersActivity.class).findViewById(R.id.grid_view);
        tags.performItemClick(null, 1, 1);
        assertTrue(((GridViewInfo) tags.getAdapter().getItem(1)).isChecked());
    }

    // ------------------------------------------------------------------ helpers

    private LRecyclerView list;

    /** Signs in and opens the filters from the Search tab's title bar. */
    private FiltersActivity openFilters(String phone) {
        list = searchTab(phone);
        MainActivity main = (MainActivity) list.getContext();
        main.findViewById(R.id.setting).performClick();
        return next(main, FiltersActivity.class);
    }

    /** A complete woman in the United Kingdom, England and this city, with these tags. */
    private static String placed(String nickname, String city, String labels) {
        String id = StandInServers.createUser(newPhone(), "44", nickname, 2, "1995-05-05", labels);
        StandInServers.setField(id, "country", "2");
        StandInServers.setField(id, "state", "4");
        StandInServers.setField(id, "city", city);
        return nickname;
    }

    /** Taps the row of this name in one of the location selector's lists. */
    private static void pick(Dialog selector, int listId, String name) {
        ListView names = selector.findViewById(listId);
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (name.equals(((LocationNode) names.getAdapter().getItem(i)).name)) {
                names.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    /** A complete woman of this age and height on the stand-in, at this latitude in London's longitude. */
    private static String person(String nickname, int age, String height, double lat) {
        String id = StandInServers.createUser(newPhone(), "1", nickname, 2,
                LocalDate.now().minusYears(age).minusDays(1).toString(), "1,2,3,4");
        StandInServers.setField(id, "height", height);
        StandInServers.setLocation(id, -0.1276, lat);
        return nickname;
    }

    /** The user goes back to the main screen (which resumes) and its new search has loaded. */
    private LRecyclerView comeBack(MainActivity main, LRecyclerView list) {
        home.pause().resume();
        waitFor("the new search", () -> main.findViewById(R.id.loadshow).getVisibility() == View.GONE);
        return list;
    }

    /** The nicknames the list shows, in order; only this test's users (their names end in its phone number). */
    private static List<String> names(RecyclerView list, String phone) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.name);
            if (name != null && name.getText().toString().endsWith(phone)) names.add(name.getText().toString());
        }
        return names;
    }

    /** Drags a range slider's thumb from one value to another, as a finger would. */
    private static void drag(FiltersActivity filters, int id, int min, int max, int from, int to) {
        DoubleSeekBar bar = filters.findViewById(id);
        float thumb = 11 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + thumb, right = bar.getWidth() - bar.getPaddingRight() - thumb;
        assertTrue("the slider is laid out", right > left);
        float x0 = left + (right - left) * (from - min) / (max - min), x1 = left + (right - left) * (to - min) / (max - min);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** Opens the row's "..." menu and taps the item. */
    private static void menu(View row, int item) {
        row.findViewById(R.id.delete).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen the sign-in opened. */
    private ActivityController<MainActivity> home;

    /** Signs in as this (complete) user and returns the Search tab's list with its first page loaded. */
    private LRecyclerView searchTab(String phone) {
        home = signInToSearch(phone);
        return home.get().findViewById(R.id.recyclerView);
    }

    /** Signs in; the main screen the sign-in opened (its controller), the Search tab's first page loaded. */
    static ActivityController<MainActivity> signInToSearch(String phone) {
        Intent intent = shadowOf(signIn(phone)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = home.get();
        waitFor("the first search page", () -> main.findViewById(R.id.loadshow).getVisibility() == View.GONE);
        return home;
    }

    static View waitForRow(RecyclerView list, String nickname) {
        View[] found = new View[1];
        waitFor(nickname + " in the search list", () -> (found[0] = row(list, nickname)) != null);
        return found[0];
    }

    /** The list's row of this nickname, scrolled into view; null when the list has none. */
    static View row(RecyclerView list, String nickname) {
        return row(list, R.id.name, nickname);
    }

    /** The list's row whose text view nameId shows this nickname, scrolled into view; null when none does. */
    static View row(RecyclerView list, int nameId, String nickname) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(nameId);
            if (name != null && nickname.equals(name.getText().toString())) return holder.itemView;
        }
        return null;
    }

    /** Whether a dialog of this class is showing. */
    static boolean shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return true;
        return false;
    }

    static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }
}
