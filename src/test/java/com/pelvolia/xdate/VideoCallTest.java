/*
 * Tests video calls between the signed-in user and a member matched with them through
 * StandInServers, whose side is played by Peer, an XMPP client that sends and reads the app's
 * video-call extension. Calls go both ways: from the app through the profile's video button,
 * checked by the invite Peer receives, and toward the app through Peer.send, checked through the
 * ringing DialogCall, VideoCallActivity and the chat. Actions 1, 2 and 3 mean invite, refuse and
 * cancel. Screens are reached through profileOf and chatWith, and started activities are built
 * from their intents by waitForNext; tests that open a Peer close it in finally.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.ChatActivity;
import com.pelvolia.xdate.Activity.InvitesVideoCallActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SearchDetialsActivity;
import com.pelvolia.xdate.Activity.VideoCallActivity;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.DialogUtils.DialogCall;
import com.pelvolia.xdate.DialogUtils.DialogVideoCall;
import com.pelvolia.xdate.Fragment.ChatFragment;
import com.pelvolia.xdate.Fragment.LikeFragment;
import com.pelvolia.xdate.Fragment.MatchesFragment;
import com.pelvolia.xdate.OpenTok.ExtensionFile;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandInServers;

/** Video calls between two members (the other side is a plain chat client). */
public class VideoCallTest extends AppTest {

    @Test
    public void aVipCallsAMemberFromTheirProfile() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = match(me, "Tom");
        // Only the caller needs VIP here; without it the video button shows the upgrade dialog, as
        // the last test checks.
        StandInServers.setVip(me, true);
        Peer peer = new Peer(tom);
        try {
            SearchDetialsActivity profile = profileOf(next(signIn(phone), MainActivity.class), "Tom");
            profile.findViewById(R.id.video).performClick();

            // waitForNext rather than next, since the profile may start permission requests before
            // the waiting screen.
            InvitesVideoCallActivity waiting = waitForNext(profile, InvitesVideoCallActivity.class);
            assertEquals("Tom", text(waiting, R.id.invite_name));
            // Waits for the invite Peer receives: action 1, with the caller's nickname, birthday
            // and VIP status as attributes.
            StandardExtensionElement invite = peer.nextVideoCall();
            assertEquals("1", invite.getFirstElement("action").getText());
            assertEquals("Mia", invite.getAttributeValue("nickname"));
            assertEquals("1995-05-05", invite.getAttributeValue("birthday"));
            assertEquals("1", invite.getAttributeValue("vipStatus"));
            // Tom answering over REST gets back the same v_session the waiting screen was launched
            // with, so both ends share one session.
            assertEquals(waiting.getIntent().getStringExtra("v_session"),
                    post(tom, "video/answer", "answer_user_id=" + me).getString("v_session"));
        } finally {
            // Disconnects even when an assertion fails, so one test's connection does not carry
            // into the next.
            peer.close();
        }
    }

    @Test
    public void anIncomingCallRingsAnsweringOpensTheCallAndHangingUpShowsItsLengthInTheChat() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = match(me, "Tom");
        // Tom places the call this time, so he is the one given VIP.
        StandInServers.setVip(tom, true);
        Peer peer = new Peer(tom);
        try {
            ChatActivity chat = chatWith(next(signIn(phone), MainActivity.class), "Tom");
            // The REST call opens the session; Peer's invite stanza then makes the app ring, and
            // the call screen must carry that session.
            String session = post(tom, "video/call", "call_user_id=" + me).getString("v_session");
            peer.send(me, 1, "Tom", "1990-03-01");

            DialogCall ringing = waitForCallDialog();
            assertEquals("Tom", ((TextView) ringing.findViewById(R.id.name)).getText().toString());
            // The age is the current year minus the birth year alone, after a comma; the expected
            // value computes it the same way, ignoring month and day.
            assertEquals("," + (Calendar.getInstance().get(Calendar.YEAR) - 1990),
                    ((TextView) ringing.findViewById(R.id.age)).getText().toString());
            ringing.findViewById(R.id.callup).performClick();

            VideoCallActivity call = waitForNext(chat, VideoCallActivity.class);
            assertEquals(session, call.getIntent().getStringExtra("v_session"));
            assertEquals("Tom", text(call, R.id.video_call_name));
            // Opening the call dismisses the ringing dialog.
            assertFalse(ringing.isShowing());
            assertEquals("00:00", text(call, R.id.video_call_time));
            // 65.5 s of virtual time moves the timer from 00:00 to 01:05; checking only the 01:0
            // prefix tolerates a tick either way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
            assertTrue(text(call, R.id.video_call_time).startsWith("01:0"));
            call.findViewById(R.id.video_call_hangup).performClick();
            // Hang-up finishes the call screen at once; idling then lets the chat list take the
            // new row.
            assertTrue(call.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();

            ListView messages = chat.findViewById(R.id.chat_message_list);
            View last = messages.getChildAt(messages.getChildCount() - 1);
            // The last list child is the call record, its length shown as Duration 01:05 for the
            // 65 whole seconds elapsed.
            assertEquals("Duration 01:05", ((TextView) last.findViewById(R.id.chat_message_video_length)).getText().toString());
        } finally {
            peer.close();
        }
    }

    @Test
    public void refusingEndsTheCallOnBothSides() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = match(me, "Tom");
        StandInServers.setVip(me, true);
        Peer peer = new Peer(tom);
        try {
            SearchDetialsActivity profile = profileOf(next(signIn(phone), MainActivity.class), "Tom");
            peer.send(me, 1, "Tom", "1990-03-01");
            DialogCall ringing = waitForCallDialog();
            // Refusing hides the dialog at once and sends action 2 back to Peer.
            ringing.findViewById(R.id.calldown).performClick();
            assertFalse(ringing.isShowing());
            assertEquals("2", peer.nextVideoCall().getFirstElement("action").getText());

            // Then the other way round: the app invites (1), Peer refuses (2) and the waiting
            // screen finishes.
            profile.findViewById(R.id.video).performClick();
            InvitesVideoCallActivity waiting = waitForNext(profile, InvitesVideoCallActivity.class);
            assertEquals("1", peer.nextVideoCall().getFirstElement("action").getText());
            peer.send(me, 2, "Tom", "1990-03-01");
            waitFor("the waiting screen to close", waiting::isFinishing);
        } finally {
            peer.close();
        }
    }

    @Test
    public void cancellingEndsTheCallOnBothSides() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        String tom = match(me, "Tom");
        StandInServers.setVip(me, true);
        Peer peer = new Peer(tom);
        try {
            SearchDetialsActivity profile = profileOf(next(signIn(phone), MainActivity.class), "Tom");
            peer.send(me, 1, "Tom", "1990-03-01");
            DialogCall ringing = waitForCallDialog();
            // Peer cancels with action 3; the dialog closes when that stanza arrives, so the test
            // polls.
            peer.send(me, 3, "Tom", "1990-03-01");
            waitFor("the incoming call to close", () -> !ringing.isShowing());

            profile.findViewById(R.id.video).performClick();
            InvitesVideoCallActivity waiting = waitForNext(profile, InvitesVideoCallActivity.class);
            assertEquals("1", peer.nextVideoCall().getFirstElement("action").getText());
            // Cancelling on the waiting screen finishes it at once and sends action 3 to Peer.
            waiting.findViewById(R.id.invite_cancel).performClick();
            assertTrue(waiting.isFinishing());
            assertEquals("3", peer.nextVideoCall().getFirstElement("action").getText());
        } finally {
            peer.close();
        }
    }

    @Test
    public void withoutVipTheCallButtonOffersTheUpgrade() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        match(me, "Tom");
        SearchDetialsActivity profile = profileOf(next(signIn(phone), MainActivity.class), "Tom");
        // Without setVip, the same button shows a DialogVideoCall instead of starting an invite.
        profile.findViewById(R.id.video).performClick();

        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof DialogVideoCall && upsell.isShowing());
        // Its upgrade button must open VipUpgradeActivity.
        upsell.findViewById(R.id.dialog_video_call_upgrade).performClick();
        next(profile, VipUpgradeActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** A member who has matched with the given one; returns its user id. */
    private static String match(String userId, String nickname) {
        // A like in each direction through StandInServers makes the two a match, so the new member
        // shows in Matches and in the chat list.
        String other = newUser(newPhone(), nickname, 1);
        StandInServers.like(userId, other);
        StandInServers.like(other, userId);
        return other;
    }

    /** From the Chat tab, the conversation with the friend of that nickname. */
    private static ChatActivity chatWith(MainActivity main, String name) {
        ((TabLayout) main.findViewById(R.id.home_foot_tabs)).getTabAt(0).view.performClick();
        // Idling lets the tab change attach its fragments before ChatFragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View root = find(main.getSupportFragmentManager(), ChatFragment.class).getView();
        View[] row = new View[1];
        // The one-element array carries the found row out of the lambda; the search is retried
        // until the list shows the friend.
        waitFor(name + " in the chat list", () -> (row[0] = rowOf(root, name)) != null);
        row[0].performClick();
        return next(main, ChatActivity.class);
    }

    /** The R.id.item row that holds a R.id.name showing that text. */
    private static View rowOf(View view, String name) {
        // Depth-first: the view itself is tested before its children, children go in index order,
        // and the first match is returned; null when none.
        if (view.getId() == R.id.item && view instanceof ViewGroup) {
            TextView nick = view.findViewById(R.id.name);
            if (nick != null && name.contentEquals(nick.getText())) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), name);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** The incoming-call dialog, once it shows (the device can play the ringtone). */
    private static DialogCall waitForCallDialog() {
        // Gives every ringtone source an empty MediaInfo, since ShadowMediaPlayer cannot prepare a
        // source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());
        // Both checks matter: the latest dialog may be of another kind or already dismissed.
        waitFor("the incoming call", () -> ShadowDialog.getLatestDialog() instanceof DialogCall
                && ShadowDialog.getLatestDialog().isShowing());
        return (DialogCall) ShadowDialog.getLatestDialog();
    }

    /** A request to the REST stand-in as that user's app would make it. */
    private static JSONObject post(String userId, String path, String form) throws Exception {
        // Goes straight to the api as userId, outside the app: StandInServers.tokenOf supplies
        // that user's token, sent ahead of the given form fields.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sample-host.example/r_v_1/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // For example, form answer_user_id=<id> becomes the body
            // token=<token>&answer_user_id=<id>.
            out.write(("token=" + StandInServers.tokenOf(userId) + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole reply is read as UTF-8 and parsed as one JSON object; an error status
            // makes getInputStream throw and fail the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** From the Like tab's Matches list, the profile of the match with that nickname. */
    private static SearchDetialsActivity profileOf(MainActivity main, String name) {
        ((TabLayout) main.findViewById(R.id.home_foot_tabs)).getTabAt(2).view.performClick();
        // Footer tab 2 must be attached before LikeFragment is searched for; the same holds for
        // its own tab 2 and MatchesFragment below.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment likes = find(main.getSupportFragmentManager(), LikeFragment.class);
        ((TabLayout) likes.getView().findViewById(R.id.like_tabs)).getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = find(main.getSupportFragmentManager(), MatchesFragment.class).getView()
                .findViewById(R.id.recyclerView);
        View[] card = new View[1];
        // Each poll scans the RecyclerView's attached children; with several matches the last one
        // is kept.
        waitFor(name + " in Matches", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView nick = list.getChildAt(i).findViewById(R.id.name);
                if (nick != null && name.contentEquals(nick.getText())) card[0] = list.getChildAt(i);
            }
            return card[0] != null;
        });
        // The click goes to the card inside the row, not to the row itself.
        card[0].findViewById(R.id.card).performClick();
        SearchDetialsActivity profile = next(main, SearchDetialsActivity.class);
        // the name shows from the launch extras at once; the call button acts only once the
        // profile has loaded (its spinner gone)
        waitFor(name + "'s profile", () -> text(profile, R.id.name).contains(name)
                && profile.findViewById(R.id.load).getVisibility() == View.GONE);
        return profile;
    }

    /**
     * Depth-first through each fragment and its child fragment manager; returns the first instance
     * of type, or null.
     */
    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Waits for the activity the given one starts (passing over the permission requests it makes). */
    private static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
        // Each poll drains every intent started from the activity, keeping one whose component
        // names expected and dropping others such as permission requests.
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        // Robolectric records started activities without launching them, so the test builds this
        // one from that intent; setup takes it through create to a resumed, visible state.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The other member: a chat client speaking the app's video-call stanzas. */
    private static final class Peer {
        final XMPPTCPConnection connection;
        /**
         * Filled on Smack's listener thread and drained by nextVideoCall on the test thread, hence
         * a concurrent queue.
         */
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        Peer(String userId) throws Exception {
            // Logs in as userId with the password StandInServers holds for it, TLS required, on
            // port 5222 of the chat host.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(userId, StandInServers.imPassword(userId))
                    .setXmppDomain("im.chat-service.example")
                    .setHostAddress(InetAddress.getByName("im.chat-service.example"))
                    .setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .build());
            connection.connect().login();
            // The filter passes only Message stanzas, which is why the cast to Message holds.
            connection.addAsyncStanzaListener(p -> received.add((Message) p), StanzaTypeFilter.MESSAGE);
        }

        /** The next video-call element that reaches this member. */
        StandardExtensionElement nextVideoCall() {
            StandardExtensionElement[] call = new StandardExtensionElement[1];
            waitFor("a video-call message", () -> {
                // Each try removes one queued message; any without the video-call extension is
                // discarded, not kept for later.
                Message m = received.poll();
                if (m != null && m.getExtension("video-call", "jabber:client") != null) {
                    call[0] = (StandardExtensionElement) m.getExtension("video-call", "jabber:client");
                }
                return call[0] != null;
            });
            return call[0];
        }

        /** Sends a video-call action (1 invite, 2 refuse, 3 cancel) as the app does. */
        void send(String to, int action, String nickname, String birthday) throws Exception {
            // Addressed to the bare JID of userId at the chat domain, type normal, carrying the
            // given action, nickname and birthday, with VIP status always 1.
            Message message = new Message(JidCreate.entityBareFrom(to + "@im.chat-service.example"));
            message.setType(Message.Type.normal);
            ExtensionFile call = new ExtensionFile();
            call.setAction(action);
            call.setAvatar("");
            call.setNickname(nickname);
            call.setBirthday(birthday);
            call.setVipStatus("1");
            message.addExtension(call);
            connection.sendStanza(message);
        }

        void close() {
            connection.disconnect();
        }
    }
}
