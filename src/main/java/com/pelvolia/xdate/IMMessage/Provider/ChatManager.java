/*
 * Keeps one ChatManager per XMPP connection and one MyChat per peer JID inside it. getInstanceFor
 * finds or builds the manager for a connection, and createChat returns the cached chat for a peer
 * or makes a new one. sendMessage writes the stanza to the connection, and closeChat drops the
 * chat from the cache.
 */
package com.pelvolia.xdate.IMMessage.Provider;

import com.pelvolia.xdate.IMMessage.MyChat;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One per connection: creates chats with peers and sends their messages. Incoming messages are
 * not routed here; MessageStanzaListener handles them.
 */
public class ChatManager {

    /**
     * Weak keys let a connection that nothing else references be collected together with its
     * entry.
     */
    private static final Map<XMPPConnection, ChatManager> INSTANCES = new WeakHashMap<>();

    /**
     * Weakly held so the manager does not keep the connection alive; sendMessage treats a cleared
     * reference as not connected.
     */
    private final WeakReference<XMPPConnection> connection;
    private final Map<EntityBareJid, MyChat> chats = new ConcurrentHashMap<>();

    public static synchronized ChatManager getInstanceFor(XMPPConnection connection) {
        ChatManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new ChatManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private ChatManager(XMPPConnection connection) {
        this.connection = new WeakReference<>(connection);
    }

    public MyChat createChat(EntityBareJid peer) {
        MyChat chat = chats.get(peer);
        if (chat == null) {
            chat = new MyChat(this, peer);
            chats.put(peer, chat);
        }
        return chat;
    }

    public void sendMessage(Message message) throws SmackException.NotConnectedException, InterruptedException {
        XMPPConnection con = connection.get();
        if (con == null) throw new SmackException.NotConnectedException();
        con.sendStanza(message);
    }

    public void closeChat(MyChat chat) {
        // Removes the entry only while the map still holds this exact chat, so closing an older
        // chat object leaves a newer one for the same peer in place.
        chats.remove(chat.getParticipant(), chat);
    }
}
