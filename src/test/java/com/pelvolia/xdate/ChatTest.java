/*
 * Drives the app under Robolectric through chat scenarios, with the other member on a plain Smack
 * XMPP client (Peer) that sends and receives stanzas in the app's ext-info format. Each test
 * creates users with AppTest's newPhone and newUser, usually matches them by mutual likes, signs
 * in, and opens a chat from the chat tab's list. It then checks both sides: what the peer
 * receives, and what the chat list rows and message rows show. Helpers poll through waitFor and
 * read views by walking the view tree. StandInServers holds the stored files, VIP flags, reports
 * and tokens that the assertions check.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.ChatActivity;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.CustomView.BaseMessageView;
import com.pelvolia.xdate.CustomView.ChatKeyboard;
import com.pelvolia.xdate.CustomView.ChatMessageView;
import com.pelvolia.xdate.CustomView.PhotoMessageView;
import com.pelvolia.xdate.CustomView.VoiceMessageView;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Fragment.ChatFragment;
import com.pelvolia.xdate.IMMessage.Packet.HistoryMessageItems;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.callback.UserInfoHolder;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import standin.StandInServers;

/** The chat between two members; the other member is a plain chat client (Peer). */
public class ChatTest extends AppTest {

    /** The app's upload client logs whole multipart bodies (the photo's bytes) at INFO. */
    private static final java.util.logging.Logger UPLOAD_LOG = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient");

    static {
        // The static block runs once when the class loads, before any test. Raising this logger to
        // WARNING drops those INFO body lines.
        UPLOAD_LOG.setLevel(java.util.logging.Level.WARNING);
    }

    /**
     * Ann sends all three kinds of message. Each peer.next() takes the oldest received message, so
     * the assertions rely on the sends arriving in the order made.
     */
    @Test
    public void aMemberSendsTextPhotoAndVoiceFromTheChatList() throws Exception {
        // The phone is kept because signIn takes the phone, not the user id that newUser returns.
        String phone = newPhone();
        String ann = newUser(phone, "Ann", 2);
        String bob = newUser(newPhone(), "Bob", 1);
        match(ann, bob);
        try (Peer peer = new Peer(bob)) {
            ChatActivity chat = openChat(next(signIn(phone), MainActivity.class), "Bob");
            ChatKeyboard keyboard = chat.findViewById(R.id.chat_message_keyboard);

            keyboard.getEditText().setText("Hi Bob");
            // Sending plain text must reach the peer as msg_type "1" with unlock "0".
            keyboard.button.performClick();
            Message text = peer.next();
            assertEquals("Hi Bob", text.getBody());
            assertEquals("1", ext(text, "msg_type"));
            assertEquals("0", ext(text, "unlock"));

            // The photo button starts a picker for result; answerPicker answers it. The message
            // body then names the uploaded file, found under "<sender id>/im/<body>.jpg".
            keyboard.picbtn.performClick();
            answerPicker(chat);
            Message photo = peer.next();
            assertEquals("2", ext(photo, "msg_type"));
            assertNotNull(StandInServers.file(ann + "/im/" + photo.getBody() + ".jpg"));

            // Both permissions are granted before the press, so the recorder is not blocked by a
            // permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TimeZone zone = TimeZone.getDefault();
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour off UTC
            Message voice;
            try {
                // A press and a release on voiceup bound the recording. At least 1000 ms of wall
                // time passes in between, so voice_length must be between 1 and 59.
                touch(keyboard.voiceup, MotionEvent.ACTION_DOWN);
                Instant pressed = Instant.now();
                waitFor("a second of talking", () -> Duration.between(pressed, Instant.now()).toMillis() >= 1000);
                touch(keyboard.voiceup, MotionEvent.ACTION_UP);
                voice = peer.next();
            } finally {
                // Restored in finally, so a failed wait does not leave later tests in the changed
                // default zone.
                TimeZone.setDefault(zone);
            }
            assertEquals("3", ext(voice, "msg_type"));
            String seconds = ext(voice, "voice_length");
            assertTrue(seconds, Integer.parseInt(seconds) >= 1 && Integer.parseInt(seconds) < 60);
            assertNotNull(StandInServers.file(ann + "/im/" + voice.getBody() + ".amr"));

            // Rows follow the send order: text, photo, voice.
            List<BaseMessageView> rows = rows(chat);
            assertEquals(3, rows.size());
            assertTrue(rows.get(0) instanceof ChatMessageView);
            assertTrue(texts(rows.get(0)).contains("Hi Bob"));
            assertTrue(rows.get(1) instanceof PhotoMessageView);
            // The photo row must not show its body (the file name) as text.
            assertFalse(texts(rows.get(1)).contains(photo.getBody()));
            assertTrue(rows.get(2) instanceof VoiceMessageView);
            // The voice row shows the length followed by a double quote; for example, 2 seconds
            // shows as 2".
            assertTrue(texts(rows.get(2)).contains(seconds + "\""));
            // a send is confirmed at once; an unconfirmed one would be marked "!" after 3 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // After the looper clock has moved past 3 s, no row carries the failure mark.
            for (BaseMessageView row : rows(chat)) assertFalse(texts(row).contains("!"));
        }
    }

    /**
     * The app's own connection is dropped while the peer's stays up. The send must fail visibly,
     * and the app must open a new session on its own.
     */
    @Test
    public void aMessageSentWhileTheChatIsDownShowsAsFailedAndTheChatReconnects() throws Exception {
        String phone = newPhone();
        String ann = newUser(phone, "Ann", 2);
        String bob = newUser(newPhone(), "Bob", 1);
        match(ann, bob);
        try (Peer peer = new Peer(bob)) {
            ChatActivity chat = openChat(next(signIn(phone), MainActivity.class), "Bob");
            // The reference is kept so the later wait can tell a new connection from this dropped
            // one.
            AbstractXMPPConnection dropped = XmppConnection.getInstance().getConnection();
            dropped.disconnect();

            ChatKeyboard keyboard = chat.findViewById(R.id.chat_message_keyboard);
            keyboard.getEditText().setText("Anyone there?");
            keyboard.button.performClick();
            List<BaseMessageView> rows = rows(chat);
            assertEquals(1, rows.size());
            assertTrue(texts(rows.get(0)).contains("Anyone there?"));
            // The failure mark shows at once; no timeout is awaited.
            assertTrue(texts(rows.get(0)).contains("!"));
            // Back means a different connection object that is also authenticated. Reconnecting
            // the same object would not satisfy this.
            waitFor("the chat back", () -> XmppConnection.getInstance().getConnection() != dropped
                    && XmppConnection.getInstance().getConnection() != null
                    && XmppConnection.getInstance().getConnection().isAuthenticated());
            // By the time the chat is back, the failed message still has not reached the peer.
            assertTrue(peer.received.isEmpty());
        }
    }

    /**
     * Bob is the app user here and Ann the peer, so the test checks the receiving side: unread
     * counts, row previews, storage, and what the chat shows.
     */
    @Test
    public void incomingMessagesAreStoredCountedListedAndShown() throws Exception {
        String phone = newPhone();
        String bob = newUser(phone, "Bob", 1);
        String ann = newUser(newPhone(), "Ann", 2);
        match(ann, bob);
        try (Peer peer = new Peer(ann)) {
            MainActivity main = next(signIn(phone), MainActivity.class);
            RecyclerView list = chatList(main);
            // Ann's row exists before any message because the match makes her a contact.
            waitFor("Ann's row", () -> row(list, "Ann") != null);

            peer.send(bob, "Hello Bob", 1, 0);
            // The num view holds the unread count; each wait ties one send to one count step.
            waitFor("one unread", () -> "1".equals(rowText(list, "Ann", R.id.num)));
            assertEquals("Hello Bob", rowText(list, "Ann", R.id.messagecontent));
            // A type 2 message previews as the localized photo text, not as its body.
            peer.send(bob, "1797000000001", 2, 0);
            waitFor("two unread", () -> "2".equals(rowText(list, "Ann", R.id.num)));
            assertEquals(main.getString(R.string.photo_msg), rowText(list, "Ann", R.id.messagecontent));
            // Each incoming message is stored once in both the database and the in-memory
            // conversation, so there are two of each.
            assertEquals(2, MyApplication.getDatabaseService().getChatMessageHistory(ann).size());
            assertEquals(2, AppChatManager.getInstance().getConversation(ann).getMessageList().size());

            row(list, "Ann").findViewById(R.id.item).performClick();
            // Opening the chat from the row's item view starts ChatActivity.
            ChatActivity chat = next(main, ChatActivity.class);
            // the chat asks for the history too: the messages it already holds are kept once
            waitFor("the history", () -> "true".equals(UserInfoHolder.getInstance().isMessageHistoryLoad(ann)));
            // This moves the main looper's clock three seconds ahead, so delayed posts run before
            // the rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // both came within a second: the chat orders by the second, so either may show first
            List<BaseMessageView> rows = rows(chat);
            // Two rows, not four: the history reply did not duplicate the messages already held.
            assertEquals(2, rows.size());
            assertTrue(texts(rows.get(0)).contains("Hello Bob") || texts(rows.get(1)).contains("Hello Bob"));
            assertTrue(rows.get(0) instanceof PhotoMessageView || rows.get(1) instanceof PhotoMessageView);
            // Opening the chat clears the count, and rowText gives null while the num view is
            // hidden.
            waitFor("the count cleared", () -> row(list, "Ann") != null && rowText(list, "Ann", R.id.num) == null);

            // while the chat is open a message shows at once and is not counted
            peer.send(bob, "Still there?", 1, 0);
            // A message arriving while the chat is open becomes a row without reopening the chat.
            waitFor("the third row", () -> rows(chat).size() == 3);
            // Neither the conversation nor the list row counts it.
            assertEquals(0, AppChatManager.getInstance().getConversation(ann).getUnreadMessageNumber());
            assertNull(rowText(list, "Ann", R.id.num));
        }
    }

    /**
     * The two members talk through plain clients before the app signs in. The app's first view of
     * the conversation can then come only from the server's history.
     */
    @Test
    public void theHistoryBringsTheConversationBackAfterAFreshInstallAndIsKeptOnce() throws Exception {
        String phone = newPhone();
        String bob = newUser(phone, "Bob", 1);
        String ann = newUser(newPhone(), "Ann", 2);
        match(ann, bob);
        // Try-with-resources closes both clients before sign-in, so the app's session is Bob's
        // only one afterwards.
        try (Peer annPeer = new Peer(ann); Peer bobElsewhere = new Peer(bob)) {
            annPeer.send(bob, "Are you free tonight?", 1, 0);
            // Each side waits for delivery before replying, so the two messages are archived one
            // after the other.
            bobElsewhere.next();
            bobElsewhere.send(ann, "Yes, at eight", 1, 0);
            annPeer.next();
        }
        MainActivity main = next(signIn(phone), MainActivity.class);
        ChatActivity chat = openChat(main, "Ann");
        // Both rows come from the history request, since nothing was stored locally.
        waitFor("the history", () -> rows(chat).size() == 2);
        // The texts of both rows are pooled, so the check does not depend on which message shows
        // first.
        List<String> shown = new ArrayList<>(texts(rows(chat).get(0)));
        shown.addAll(texts(rows(chat).get(1)));
        assertTrue(shown.contains("Are you free tonight?"));
        assertTrue(shown.contains("Yes, at eight"));
        // The history is written to the database too, once per message.
        waitFor("the history stored", () -> MyApplication.getDatabaseService().getChatMessageHistory(ann).size() == 2);

        // the next visit reads the stored history and merges it with the one already shown
        chat.findViewById(R.id.back).performClick();
        // Reopening the chat reads the stored history and merges it with the one fetched again.
        ChatActivity again = openChat(main, "Ann");
        // A single idle, without a wait, so the rows are checked as soon as queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(again).size());
        // Still two rows and two stored messages after the merge: nothing is kept twice.
        assertEquals(2, MyApplication.getDatabaseService().getChatMessageHistory(ann).size());
    }

    /**
     * Bob and Ann are not matched. Ann's first message arrives locked and is unlocked later by one
     * she sends with unlock set to 1.
     */
    @Test
    public void aNonVipsMessagesStayLockedUntilAVipMessageUnlocksThem() throws Exception {
        String phone = newPhone();
        String bob = newUser(phone, "Bob", 1);
        String ann = newUser(newPhone(), "Ann", 2);
        try (Peer peer = new Peer(ann)) {
            MainActivity main = next(signIn(phone), MainActivity.class);
            RecyclerView list = chatList(main);
            peer.send(bob, "My secret", 1, 0);
            waitFor("Ann's row", () -> row(list, "Ann") != null);
            // While locked, the list preview shows the generic new-message text instead of the
            // body.
            assertEquals(main.getString(R.string.new_message), rowText(list, "Ann", R.id.messagecontent));

            row(list, "Ann").findViewById(R.id.item).performClick();
            ChatActivity chat = next(main, ChatActivity.class);
            BaseMessageView locked = rows(chat).get(0);
            // The locked row shows no part of the body.
            assertFalse(texts(locked).toString().contains("secret"));
            // a tap on the locked bubble (the unlock hint's bubble) offers VIP
            ((View) locked.findViewById(R.id.chat_text_unlock).getParent().getParent()).performClick();
            // The tap starts the VIP upgrade screen.
            next(chat, VipUpgradeActivity.class);

            // Ann is made VIP on the server first; her next message then carries unlock 1.
            StandInServers.setVip(ann, true);
            peer.send(bob, "Now you can read", 1, 1);
            // Both rows must end up readable, with the earlier locked message first.
            waitFor("the unlocked rows", () -> rows(chat).size() == 2
                    && texts(rows(chat).get(0)).contains("My secret"));
            assertTrue(texts(rows(chat).get(1)).contains("Now you can read"));
            // The friend record for Ann is no longer marked locked in the database.
            assertFalse(MyApplication.getDatabaseService().getFriend(ann).isLocked());
        }
    }

    /**
     * Blocking goes through the chat's right button, the report-or-block dialog, and a confirm
     * dialog. It must close the chat and remove Bob everywhere.
     */
    @Test
    public void blockingFromTheChatClosesItAndDropsTheConversation() throws Exception {
        String phone = newPhone();
        String ann = newUser(phone, "Ann", 2);
        String bob = newUser(newPhone(), "Bob", 1);
        match(ann, bob);
        MainActivity main = next(signIn(phone), MainActivity.class);
        RecyclerView list = chatList(main);
        ChatActivity chat = openChat(main, "Bob");

        chat.findViewById(R.id.rightbtn).performClick();
        // Each step opens a new dialog, so the latest dialog is read again for each click.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_report_block_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        waitFor("the chat to close", chat::isFinishing);
        // The list is fetched before the chat opens, so its row can be watched after the chat
        // closes.
        waitFor("Bob's row gone", () -> row(list, "Bob") == null);
        // The server's block list is read as Ann; its first item must be Bob.
        JSONArray blocked = post(ann, "block_list", "page=1&per_page=20").getJSONArray("items");
        assertEquals(bob, blocked.getJSONObject(0).getJSONObject("user").getString("user_id"));
        // The friendship is removed on the server and from the local database.
        waitFor("the friendship dropped", () -> !StandInServers.directory().friendsOf(ann).contains(bob));
        assertFalse(MyApplication.getDatabaseService().isFriend(bob));
    }

    /**
     * A report is filed from the chat. The camera is started and cancelled, the gallery is started
     * and cancelled, then the gallery returns a file. Only the last answer fills the image slot.
     */
    @Test
    public void aReportFromTheChatTakesAGalleryPhotoAndLeavesThePictureAsItWas() throws Exception {
        String phone = newPhone();
        String ann = newUser(phone, "Ann", 2);
        String bob = newUser(newPhone(), "Bob", 1);
        match(ann, bob);
        ChatActivity chat = openChat(next(signIn(phone), MainActivity.class), "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.rightbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_report_block_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.feedback_input)).setText("Asked me for money");
        ((GridView) report.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        // A 1600x1200 JPEG in the app's Pictures folder plays the gallery's file. Its bytes are
        // kept to prove the report does not write to it.
        File picture = new File(chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "beach.jpg");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        byte[] original = Files.readAllBytes(picture.toPath());

        // the camera and the gallery, each left without a picture, then the gallery's picture
        int[] options = {R.id.photo_options_take, R.id.photo_options_choose, R.id.photo_options_choose};
        // Each round opens the photo options from the first image slot and chooses one. It then
        // answers the activity that choice started.
        for (int i = 0; i < options.length; i++) {
            report.findViewById(R.id.feedback_image_take_1).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(options[i]).performClick();
            // The started-for-result request is answered with its own intent, so the result
            // reaches the handler that asked.
            ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
            // Only the last round picks a file. The delete button stays GONE after each cancel and
            // turns VISIBLE after the pick.
            boolean picked = i == options.length - 1;
            shadowOf(chat).receiveResult(asked.intent, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    picked ? new Intent().setData(Uri.fromFile(picture)) : null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(picked ? View.VISIBLE : View.GONE, report.findViewById(R.id.feedback_image_del_1).getVisibility());
        }
        // The count before submitting gives the new report's index in the list.
        int before = StandInServers.reports().size();
        report.findViewById(R.id.submitbtn).performClick();
        waitFor("the report", () -> StandInServers.reports().size() > before);
        Map<String, Object> held = StandInServers.reports().get(before);
        assertEquals(bob, held.get("report_uid"));
        assertEquals("Spam or scam", held.get("type"));
        // The photo field names the upload part "file1". The files map must give a positive value
        // for that part.
        assertEquals("file1", held.get("photo"));
        assertTrue((Integer) ((Map<?, ?>) held.get("files")).get("file1") > 0);
        // The source picture is compared byte for byte after the upload.
        assertArrayEquals("the gallery's picture is unchanged", original, Files.readAllBytes(picture.toPath()));
    }

    // ------------------------------------------------------------------ the other member

    /** A member on a plain Smack client, speaking the app's message format (AppChatManager.sendMessage). */
    static final class Peer implements AutoCloseable {
        /**
         * The member's user id; it is both the login name and the local part of its chat address.
         */
        final String id;
        final XMPPTCPConnection connection;
        /**
         * Filled by Smack's listener thread and drained by next() on the test thread;
         * LinkedBlockingQueue is thread-safe.
         */
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        /**
         * Connects with TLS required, then logs in with the password StandInServers holds for this
         * id. Only after that does it start queuing messages.
         */
        Peer(String id) throws Exception {
            this.id = id;
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHostAddress(InetAddress.getByName("im.chat-service.example")).setPort(5222)
                    .setXmppDomain("im.chat-service.example").setResource("peer")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.connect();
            connection.login(id, StandInServers.imPassword(id));
            // The listener is added after login, so only chat-type messages that arrive from then
            // on are queued. The filter makes the Message cast hold.
            connection.addAsyncStanzaListener(s -> received.add((Message) s), MessageTypeFilter.CHAT);
        }

        /** The next chat message this member received (the app's looper runs meanwhile). */
        Message next() {
            waitFor("a chat message to " + id, () -> !received.isEmpty());
            // poll() cannot return null here, because the queue was non-empty and only this thread
            // takes from it.
            return received.poll();
        }

        void send(String to, String body, int type, int unlock) throws Exception {
            // This builds a chat message to "<to>@<chat domain>", matching the app's addressing.
            Message message = new Message(JidCreate.entityBareFrom(to + "@im.chat-service.example"), Message.Type.chat);
            message.setBody(body);
            // The ext-info element carries msg_type and unlock as child values; ext() reads them
            // back on the receiving side.
            DefaultExtensionElement ext = new DefaultExtensionElement("ext-info", "");
            ext.setValue("msg_type", String.valueOf(type));
            ext.setValue("unlock", String.valueOf(unlock));
            message.addExtension(ext);
            connection.sendStanza(message);
        }

        /** This member's archived conversation with another, by the app's history IQ. */
        List<ChatMessage> history(String with) {
            // An anonymous IQ that sends the app's history query: with names the other member, and
            // count asks for up to 500 items.
            IQ iq = new IQ("history", "urn:xmpp:archive") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.attribute("with", with);
                    xml.attribute("count", "500");
                    // The query carries only attributes, so its child element is written empty.
                    xml.setEmptyElement();
                    return xml;
                }
            };
            try {
                List<ChatMessage> messages =
                        ((HistoryMessageItems) connection.createStanzaCollectorAndSend(iq).nextResultOrThrow()).getMessages();
                // A reply without messages gives an empty list, so callers can size or loop over
                // it.
                return messages == null ? new ArrayList<>() : messages;
            } catch (Exception e) {
                // Any failure becomes an AssertionError that wraps the cause and fails the calling
                // test.
                throw new AssertionError(e);
            }
        }

        @Override
        public void close() {
            // Disconnecting ends the member's session; try-with-resources in the tests calls this.
            connection.disconnect();
        }
    }

    static String ext(Message message, String name) {
        // Gives the text of the named child of ext-info, or null when either element is missing.
        // For example, a received msg_type of "1" gives "1".
        StandardExtensionElement info = message.getExtension("ext-info", "jabber:client");
        StandardExtensionElement child = info == null ? null : info.getFirstElement(name);
        return child == null ? null : child.getText();
    }

    // ------------------------------------------------------------------ shared steps

    static void match(String a, String b) {
        // Likes in both directions make the two users a match, which puts each in the other's chat
        // list.
        StandInServers.like(a, b);
        StandInServers.like(b, a);
    }

    /** The chat tab's list, once the app's chat session is up. */
    static RecyclerView chatList(MainActivity main) {
        // The chat tab is opened only once the app's XMPP session is authenticated.
        waitFor("the chat login", () -> XmppConnection.getInstance().getConnection() != null
                && XmppConnection.getInstance().getConnection().isAuthenticated());
        ((TabLayout) main.findViewById(R.id.home_foot_tabs)).getTabAt(0).select();
        // Selecting the tab switches fragments. The wait also needs the fragment's view to exist
        // before the list is looked up.
        waitFor("the chat tab", () -> main.getActiveFragment() instanceof ChatFragment
                && main.getActiveFragment().getView() != null);
        RecyclerView list = main.getActiveFragment().getView().findViewById(R.id.recyclerView);
        // the team's row comes from the contact IQ, sent once the session listens
        waitFor("the contact list", () -> row(list, "Xdate Team") != null);
        return list;
    }

    /** The chat list's row of this name, or null. */
    static View row(RecyclerView list, String name) {
        // Only children laid out at the moment are searched, so a row scrolled out of view is not
        // found. contentEquals compares the shown text to the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.name);
            if (n != null && name.contentEquals(n.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static ChatActivity openChat(MainActivity main, String name) {
        RecyclerView list = chatList(main);
        // The row is waited for, because contacts can arrive after the list is first shown.
        waitFor(name + "'s row", () -> row(list, name) != null);
        row(list, name).findViewById(R.id.item).performClick();
        return next(main, ChatActivity.class);
    }

    /** The message rows the chat's list shows. */
    static List<BaseMessageView> rows(Activity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        // The looper is idled first, so pending list updates are laid out before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<BaseMessageView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each list child holds its message view under message_list_item.
            rows.add(list.getChildAt(i).findViewById(R.id.message_list_item));
        }
        return rows;
    }

    /** Every shown text under the view. */
    static List<String> texts(View view) {
        // A view that is not visible contributes nothing, and neither do its children. Empty texts
        // are kept.
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Answers the photo picker the activity started with a real JPEG, as the gallery would. */
    static void answerPicker(Activity host) throws Exception {
        // nanoTime keeps the name distinct for each call; the file lives in the app's cache.
        File photo = new File(host.getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        image.setRGB(60, 45, 0xff3366);
        ImageIO.write(image, "jpg", photo);
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        // Null means nothing was started for a result since the last read, so the test fails with
        // a message.
        if (picker == null) fail("no photo picker was started");
        // The result carries a file Uri, as a gallery pick would.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A REST call of the stand-in as the user (form POST with the user's token). */
    static JSONObject post(String userId, String path, String form) throws Exception {
        // A form POST to the API path; the body is "token=<token>&" + form, for example
        // "token=T&page=1&per_page=20".
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.sample-host.example/r_v_1/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("token=" + StandInServers.tokenOf(userId) + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed call fails the test.
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String text(View view, int id) {
        // The view found by the id is cast to TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A text of the chat list's row of this name as shown (null: no such row, or hidden). */
    static String rowText(RecyclerView list, String name, int id) {
        View row = row(list, name);
        // Null also covers a hidden view. The unread num view is hidden when nothing is unread,
        // which is why the tests expect null once the count clears.
        return row == null || row.findViewById(id).getVisibility() != View.VISIBLE ? null : text(row, id);
    }

    static void touch(View view, int action) {
        // A bare event at (0,0) with zero times; the idle lets the handlers that react to it run
        // before the caller continues.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
