// Stand-in for the app's chat server: in-memory store of the chat messages it routed (history, last
// message, unread marks) and of the messages waiting for offline users.
package standin.xmpp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.AbstractOfflineStorageProvider;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

class ChatArchive {

    static final class Entry {
        final long id;
        final String sender, receiver, body, msgType, voiceLength, time;
        /** the sender's ext-info <unlock> was not "0" (a VIP sender unlocks the conversation) */
        final boolean unlock;
        volatile boolean unread = true;

        Entry(long id, String sender, String receiver, String body, String msgType, String voiceLength, boolean unlock) {
            this.id = id;
            this.sender = sender;
            this.receiver = receiver;
            this.body = body;
            this.msgType = msgType;
            this.voiceLength = voiceLength;
            this.unlock = unlock;
            this.time = format("yyyy-MM-dd HH:mm:ss", new Date());
        }

        boolean between(String a, String b) {
            return (sender.equals(a) && receiver.equals(b)) || (sender.equals(b) && receiver.equals(a));
        }
    }

    // Ids stay unique across restarts of the stand-in while the app's database lives on.
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    /** GMT, the form the app's DateTimeUtil.gmtToLocal / formatGMTTime parse. */
    static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    Entry record(String sender, String receiver, String body, String msgType, String voiceLength, boolean unlock) {
        Entry e = new Entry(ids.incrementAndGet(), sender, receiver, body, msgType, voiceLength, unlock);
        entries.add(e);
        return e;
    }

    /** The last count messages between a and b, oldest first. */
    List<Entry> history(String a, String b, int count) {
        List<Entry> all = new ArrayList<>();
        for (Entry e : entries) {
            if (e.between(a, b)) all.add(e);
        }
        return all.size() > count ? all.subList(all.size() - count, all.size()) : all;
    }

    Entry last(String a, String b) {
        List<Entry> h = history(a, b, 1);
        return h.isEmpty() ? null : h.get(0);
    }

    void clear(String a, String b) {
        entries.removeAll(history(a, b, Integer.MAX_VALUE));
    }

    /** The reader has read the messages from sender: one id, or all when messageId is null. */
    void markRead(String reader, String sender, String messageId) {
        for (Entry e : entries) {
            if (e.sender.equals(sender) && e.receiver.equals(reader)
                    && (messageId == null || Long.toString(e.id).equals(messageId))) {
                e.unread = false;
            }
        }
    }

    boolean unlockedBy(String sender, String receiver) {
        for (Entry e : entries) {
            if (e.unlock && e.sender.equals(sender) && e.receiver.equals(receiver)) return true;
        }
        return false;
    }

    /**
     * Chat and normal messages for a user who is not connected, given out on the user's next
     * available presence with a <delay> stamp (the app then takes the send time from it). Vysper's
     * own MemoryOfflineStorageProvider would leave a non-daemon thread running.
     */
    static final class OfflineStore extends AbstractOfflineStorageProvider {
        private final Map<String, List<Stanza>> waiting = new HashMap<>();

        @Override
        protected void storeStanza(Stanza stanza) {
            Stanza stamped = StanzaBuilder.createClone(stanza, true, null)
                    .startInnerElement("delay", "urn:xmpp:delay")
                    .addAttribute("from", XmppStandIn.DOMAIN)
                    .addAttribute("stamp", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Date()))
                    .endInnerElement().build();
            synchronized (waiting) {
                waiting.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), k -> new ArrayList<>())
                        .add(stamped);
            }
        }

        @Override
        public Collection<Stanza> getStanzasForBareJID(String bareJID) {
            synchronized (waiting) {
                List<Stanza> list = waiting.remove(bareJID);
                return list == null ? Collections.emptyList() : list;
            }
        }
    }
}
