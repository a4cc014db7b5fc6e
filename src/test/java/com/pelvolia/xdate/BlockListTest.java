/*
 * Drives the block list screen end to end against StandInServers. A user with 21 blocked users
 * opens the list from their own page, sees a first page of 20, and scrolls to load the 21st. They
 * then open one blocked profile and unblock it, and find 20 rows both on return and in a freshly
 * started list. A second test checks that with nothing blocked the empty view shows and there are
 * no rows.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvolia.xdate.Activity.BlockListActivity;
import com.pelvolia.xdate.Activity.SearchDetialsActivity;
import com.pelvolia.xdate.Activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServers;

/** The block list, page by page, and unblocking from the profile it opens. */
public class BlockListTest extends AppTest {

    @Test
    public void theBlockListLoadsPageByPageAndUnblockingTakesTheUserOff() {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        // Twenty-one blocked users is one more than the first page of 20 the test waits for, so a
        // second load is needed to show the last one.
        for (int i = 1; i <= 21; i++) {
            StandInServers.block(me, newUser(newPhone(), "Blocked " + i, 1));
        }
        UserActivity user = openMe(phone);
        user.findViewById(R.id.user_block_list).performClick();
        // Built by hand rather than with next so the controller is kept; the screen is later
        // paused, stopped and restarted as if the profile had covered it.
        ActivityController<BlockListActivity> screen = Robolectric.buildActivity(BlockListActivity.class,
                shadowOf(user).getNextStartedActivity()).setup();
        BlockListActivity blocks = screen.get();
        RecyclerView list = blocks.findViewById(R.id.recyclerView);
        waitFor("the first page", () -> rows(list) == 20);
        // Scrolling to the last adapter position, the footer, starts the next-page load; idleFor
        // then lets a second of looper time run the smooth scroll's posted frames.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the second page", () -> rows(list) == 21);

        // With a header at 0 and a footer last, 21 users give 23 items, so 23 minus 2 is position
        // 21, the last user row.
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView;
        String name = ((TextView) row.findViewById(R.id.nickname)).getText().toString();
        assertTrue(name.startsWith("Blocked "));
        // The time shows a capitalised three-letter month, a two-digit day, a comma and a
        // four-digit year.
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("[A-Z][a-z]{2} \\d{2}, \\d{4}"));
        row.findViewById(R.id.lin).performClick();
        // Pause and stop put the list in the background while the profile is on top; the restart
        // and resume below then run its return path, which must drop the unblocked user.
        screen.pause().stop();
        SearchDetialsActivity profile = next(blocks, SearchDetialsActivity.class);
        assertEquals(name, text(profile, R.id.name));
        profile.findViewById(R.id.rightbtn).performClick();
        TextView unblock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.block);
        assertEquals("UnBlock", unblock.getText().toString());
        unblock.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        // The profile finishing is the sign that the unblock went through.
        waitFor("the unblock", profile::isFinishing);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Twenty rows means 21 minus the unblocked user; the same count is checked again on a
        // newly started list.
        assertEquals(20, rows(list));
        assertNull(row(list, name));
        RecyclerView again = start(BlockListActivity.class).findViewById(R.id.recyclerView);
        waitFor("the list again", () -> rows(again) == 20);
    }

    @Test
    public void anEmptyBlockListShowsItsEmptyView() {
        String phone = newPhone();
        newUser(phone, "Ann", 2);
        UserActivity user = openMe(phone);
        user.findViewById(R.id.user_block_list).performClick();
        BlockListActivity blocks = next(user, BlockListActivity.class);
        waitFor("the empty view", () -> blocks.findViewById(R.id.noblock).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(blocks.findViewById(R.id.recyclerView)));
    }

    // ---------------------------------------------------------------- helpers

    /** Rows in the list, without its refresh header and footer. */
    private static int rows(RecyclerView list) {
        // The header and footer are items too, so for example 20 users give an item count of 22.
        return list.getAdapter().getItemCount() - 2;
    }

    /** The laid-out row of that user, or null. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = list.getChildAt(i).findViewById(R.id.nickname);
            // contentEquals compares against the CharSequence directly; children without a
            // nickname view are skipped.
            if (nick != null && name.contentEquals(nick.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
