/*
 * Drives the app under Robolectric through the conversation with friend id "1", which the chat
 * list shows as "Xdate Team". A ChatTest.Peer opened for that id sends a welcome message, and the
 * test opens the inbox from the list and then the feedback screen. Results are read from views,
 * from the latest toast and from the feedback records in StandInServers that feedbacksOf filters
 * by user id.
 */
package com.pelvolia.xdate;

import static com.pelvolia.xdate.ChatTest.chatList;
import static com.pelvolia.xdate.ChatTest.row;
import static com.pelvolia.xdate.ChatTest.rowText;
import static com.pelvolia.xdate.ChatTest.rows;
import static com.pelvolia.xdate.ChatTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvolia.xdate.Activity.FeedbackActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.XdateTeamActivity;
import com.pelvolia.xdate.ChatTest.Peer;
import com.pelvolia.xdate.CustomView.BaseMessageView;
import com.pelvolia.xdate.callback.UserInfoHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServers;

/** The team's conversation (friend "1") and the feedback sent from it. */
public class TeamInboxTest extends AppTest {

    /**
     * Friend id whose chat-list row is labelled "Xdate Team" and whose history flag the inbox test
     * waits on.
     */
    private static final String TEAM = "1";

    @Test
    public void theTeamsConversationOpensTheInboxWhoseFeedbackIsSent() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        try (Peer team = new Peer(TEAM)) {
            MainActivity main = next(signIn(phone), MainActivity.class);
            RecyclerView list = chatList(main);
            // Sent only once MainActivity is up; the row is then polled with waitFor instead of
            // checked at once.
            team.send(me, "Welcome to Xdate!", 1, 1);
            waitFor("the team's message", () -> "Welcome to Xdate!".equals(rowText(list, "Xdate Team", R.id.messagecontent)));

            row(list, "Xdate Team").findViewById(R.id.item).performClick();
            XdateTeamActivity inbox = next(main, XdateTeamActivity.class);
            assertEquals("Xdate Team", text(inbox, R.id.title));
            // isMessageHistoryLoad returns a String, hence the comparison with "true"; rows are
            // read only after the history for TEAM has loaded.
            waitFor("the team's history", () -> "true".equals(UserInfoHolder.getInstance().isMessageHistoryLoad(TEAM)));
            // Moves the main looper one second of virtual time so posted list updates run before
            // the rows are counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<BaseMessageView> rows = rows(inbox);
            // Exactly one row: the welcome message must not appear twice in the inbox.
            assertEquals(1, rows.size());
            assertTrue(texts(rows.get(0)).contains("Welcome to Xdate!"));

            FeedbackActivity feedback = feedback(inbox);
            ((EditText) feedback.findViewById(R.id.feedback_input)).setText("The map is slow");
            // The counter shows the typed length: "The map is slow" is 15 characters.
            assertEquals("15", text(feedback, R.id.feedback_count));
            ((EditText) feedback.findViewById(R.id.feedback_contact_info)).setText("ann@example.com");
            // Tapping the first image slot asks for a photo, which pickPhoto answers so one
            // screenshot goes with the feedback.
            feedback.findViewById(R.id.feedback_image_take_1).performClick();
            pickPhoto(feedback);
            feedback.findViewById(R.id.rightbtn).performClick();
            // Sending ends with the activity finishing, so the test polls isFinishing before
            // checking the toast.
            waitFor("the feedback sent", feedback::isFinishing);
            assertEquals(feedback.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());

            // The first record for this user; the send must have stored one, or get(0) throws.
            Map<String, Object> sent = feedbacksOf(me).get(0);
            assertEquals("The map is slow", sent.get("content"));
            assertEquals("ann@example.com", sent.get("email"));
            // The one screenshot is listed as file1, and the files map must give that name a
            // positive Integer.
            assertEquals("file1", sent.get("screen_shots"));
            assertTrue((Integer) ((Map<?, ?>) sent.get("files")).get("file1") > 0);
        }
    }

    @Test
    public void feedbackNeedsTextAndAContactEmail() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        MainActivity main = next(signIn(phone), MainActivity.class);
        RecyclerView list = chatList(main);
        row(list, "Xdate Team").findViewById(R.id.item).performClick();
        FeedbackActivity feedback = feedback(next(main, XdateTeamActivity.class));

        // With nothing typed, sending stops at feedback_empty.
        feedback.findViewById(R.id.rightbtn).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("Hello team");
        // Text without a contact email stops at email_empty.
        feedback.findViewById(R.id.rightbtn).performClick();
        assertEquals(feedback.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        // Runs queued main-looper work so a finish set off by either click would show before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(feedback.isFinishing());
        // Neither refused send left a feedback record for this user.
        assertTrue(feedbacksOf(me).isEmpty());
    }

    /**
     * Taps the inbox's feedback button and returns the FeedbackActivity it starts.
     */
    private static FeedbackActivity feedback(XdateTeamActivity inbox) {
        inbox.findViewById(R.id.feedback).performClick();
        return next(inbox, FeedbackActivity.class);
    }

    /**
     * Every feedback record whose user_id equals userId, in the order StandInServers.feedbacks()
     * lists them; empty when none match.
     */
    private static List<Map<String, Object>> feedbacksOf(String userId) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> f : StandInServers.feedbacks()) {
            if (userId.equals(f.get("user_id"))) mine.add(f);
        }
        return mine;
    }
}
