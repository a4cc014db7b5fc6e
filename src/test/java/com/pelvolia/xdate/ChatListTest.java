/*
 * Exercises the chat list on the main screen using live chat peers from ChatTest. Messages from
 * two matched users produce rows ordered newest first, under a Notification row and above the team
 * row, each showing the last message and an unread count. The Notification row opens a list of
 * like and match notices. The second test clears one conversation, which removes the local history
 * and the peer's archive. It deletes another, which removes the row, the local friend and the
 * server friendship, then checks that showing the tab again neither brings the deleted friend back
 * nor lists anyone twice.
 */
package com.pelvolia.xdate;

import static com.pelvolia.xdate.ChatTest.chatList;
import static com.pelvolia.xdate.ChatTest.match;
import static com.pelvolia.xdate.ChatTest.row;
import static com.pelvolia.xdate.ChatTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.NotificationActivity;
import com.pelvolia.xdate.ChatTest.Peer;
import com.pelvolia.xdate.Entity.Friend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.StandInServers;

/** The chat list, its delete and clear actions, and its notification header. */
public class ChatListTest extends AppTest {

    @Test
    public void theListShowsNewestFirstWithLastMessageAndUnreadAndItsHeaderOpensTheNotifications() throws Exception {
        String phone = newPhone();
        String bob = newUser(phone, "Bob", 1);
        String ann = newUser(newPhone(), "Ann", 2);
        String cat = newUser(newPhone(), "Cat", 2);
        // Matching makes Ann and Cat friends of Bob, so their messages land in his list; it also
        // creates the like and match notices counted below.
        match(ann, bob);
        match(cat, bob);
        // Both peers are closed by try-with-resources even when an assertion fails.
        try (Peer annPeer = new Peer(ann); Peer catPeer = new Peer(cat)) {
            MainActivity main = next(signIn(phone), MainActivity.class);
            RecyclerView list = chatList(main);

            annPeer.send(bob, "From Ann", 1, 0);
            waitFor("Ann's message", () -> "1".equals(rowText(list, "Ann", R.id.num)));
            // message times count in seconds
            long second = Instant.now().getEpochSecond();
            // Waiting for the epoch second to tick over gives Cat's messages a strictly later time
            // than Ann's, so newest-first ordering is decided rather than tied.
            waitFor("the next second", () -> Instant.now().getEpochSecond() > second);
            catPeer.send(bob, "From Cat", 1, 0);
            catPeer.send(bob, "Are you there?", 1, 0);
            // An unread count of 2 covers both of Cat's messages, so waiting on it also ensures
            // the second one has arrived.
            waitFor("Cat's messages", () -> "2".equals(rowText(list, "Cat", R.id.num)));

            // The order is the Notification header, then Cat as the newest, then Ann, then the
            // team row.
            assertEquals(List.of("Notification", "Cat", "Ann", "Xdate Team"), names(list));
            assertEquals("From Ann", rowText(list, "Ann", R.id.messagecontent));
            assertEquals("1", rowText(list, "Ann", R.id.num));

            row(list, "Notification").findViewById(R.id.item).performClick();
            NotificationActivity notifications = next(main, NotificationActivity.class);
            ListView shown = notifications.findViewById(R.id.notification_list);
            // Four notices: a like and a match for each of Ann and Cat, newest first as listed
            // below.
            waitFor("the notifications", () -> shown.getAdapter().getCount() == 4);
            List<String> contents = new ArrayList<>();
            for (int i = 0; i < shown.getAdapter().getCount(); i++) {
                // getView with a null convertView inflates each row afresh, so all four are read
                // even if the ListView has not laid them out.
                contents.add(((TextView) shown.getAdapter().getView(i, null, shown)
                        .findViewById(R.id.notification_content)).getText().toString());
            }
            assertEquals(List.of("You matched with Cat.", "Cat liked you.", "You matched with Ann.", "Ann liked you."),
                    contents);
        }
    }

    @Test
    public void clearingEmptiesTheHistoryEverywhereAndDeletingDropsTheFriendship() throws Exception {
        String phone = newPhone();
        String bob = newUser(phone, "Bob", 1);
        String ann = newUser(newPhone(), "Ann", 2);
        String cat = newUser(newPhone(), "Cat", 2);
        match(ann, bob);
        match(cat, bob);
        try (Peer annPeer = new Peer(ann); Peer catPeer = new Peer(cat)) {
            MainActivity main = next(signIn(phone), MainActivity.class);
            RecyclerView list = chatList(main);
            annPeer.send(bob, "Hi from Ann", 1, 0);
            catPeer.send(bob, "Hi from Cat", 1, 0);
            waitFor("both messages", () -> "Hi from Ann".equals(rowText(list, "Ann", R.id.messagecontent))
                    && "Hi from Cat".equals(rowText(list, "Cat", R.id.messagecontent)));
            // Waits for the local database as well, so the clear below has a stored message to
            // remove.
            waitFor("both stored", () -> MyApplication.getDatabaseService().getChatMessageHistory(ann).size() == 1
                    && MyApplication.getDatabaseService().getChatMessageHistory(cat).size() == 1);

            // The peer's archive holds the message before clearing, so its later emptiness shows
            // the clear reached the server.
            assertEquals(1, annPeer.history(bob).size());
            row(list, "Ann").findViewById(R.id.contact_list_item_clear_btn).performClick();
            // The row stays but its last-message text becomes empty.
            waitFor("Ann's row emptied", () -> "".equals(rowText(list, "Ann", R.id.messagecontent)));
            assertTrue(MyApplication.getDatabaseService().getChatMessageHistory(ann).isEmpty());
            waitFor("the archive cleared", () -> annPeer.history(bob).isEmpty());

            row(list, "Cat").findViewById(R.id.contact_list_item_delete_btn).performClick();
            // Delete asks for confirmation first, and the positive button confirms it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("Cat's row gone", () -> row(list, "Cat") == null);
            assertFalse(MyApplication.getDatabaseService().isFriend(cat));
            waitFor("the friendship dropped", () -> !StandInServers.directory().friendsOf(bob).contains(cat));

            // the contact list is asked again when the tab shows again: Cat stays gone, no friend twice
            TabLayout tabs = main.findViewById(R.id.home_foot_tabs);
            tabs.getTabAt(1).select();
            tabs.getTabAt(0).select();
            waitFor("Ann's row again", () -> row(list, "Ann") != null);
            assertNull(row(list, "Cat"));
            // A duplicate would make the set smaller than the list; for example, Ann stored twice
            // gives two ids but a set of one.
            List<String> ids = new ArrayList<>();
            for (Friend f : MyApplication.getDatabaseService().getAllFriends()) ids.add(f.getId());
            assertEquals(new HashSet<>(ids).size(), ids.size());
            assertTrue(ids.contains(ann));
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off screen are missed; children
        // without a name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
