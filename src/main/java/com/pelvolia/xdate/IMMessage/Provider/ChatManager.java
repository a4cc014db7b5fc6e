package com.pelvolia.xdate.IMMessage.Provider;

import com.pelvolia.xdate.IMMessage.ChatManagerListener;
import com.pelvolia.xdate.IMMessage.MyChat;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One per connection: creates chats with peers and hands incoming chat messages to the chat of
 * their sender (made on first contact, announced to the ChatManagerListeners).
 */
public class ChatManager {

    private static final Map<XMPPConnection, ChatManager> INSTANCES = new WeakHashMap<>();

    private final WeakReference<XMPPConnection> connection;
    private final Map<EntityBareJid, MyChat> chats = new ConcurrentHashMap<>();
    private final Set<ChatManagerListener> chatManagerListeners = new CopyOnWriteArraySet<>();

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
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                Message message = (Message) stanza;
                Jid from = message.getFrom();
                EntityBareJid peer = from == null ? null : from.asEntityBareJidIfPossible();
                if (peer == null) return;
                MyChat chat = chats.get(peer);
                if (chat == null) chat = newChat(peer, false);
                chat.deliver(message);
            }
        }, MessageTypeFilter.CHAT);
    }

    public MyChat createChat(EntityBareJid peer) {
        MyChat chat = chats.get(peer);
        return chat != null ? chat : newChat(peer, true);
    }

    public void addChatListener(ChatManagerListener listener) {
        if (listener != null) chatManagerListeners.add(listener);
    }

    private MyChat newChat(EntityBareJid peer, boolean createdLocally) {
        MyChat chat = new MyChat(this, peer);
        chats.put(peer, chat);
        for (ChatManagerListener listener : chatManagerListeners) {
            listener.chatCreated(chat, createdLocally);
        }
        return chat;
    }

    public void sendMessage(Message message) throws SmackException.NotConnectedException, InterruptedException {
        XMPPConnection con = connection.get();
        if (con == null) throw new SmackException.NotConnectedException();
        con.sendStanza(message);
    }

    public void closeChat(MyChat chat) {
        chats.remove(chat.getParticipant(), chat);
    }
}
