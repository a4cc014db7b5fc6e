package com.pelvolia.xdate.IMMessage;

import com.pelvolia.xdate.IMMessage.Provider.ChatManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * A one-to-one chat with a peer JID, made by ChatManager. Outgoing messages are addressed to the
 * peer and keep the type the caller set (chat for chat messages, normal for call signals).
 */
public class MyChat {

    private final ChatManager chatManager;
    private final EntityBareJid participant;

    public MyChat(ChatManager chatManager, EntityBareJid participant) {
        this.chatManager = chatManager;
        this.participant = participant;
    }

    public EntityBareJid getParticipant() {
        return participant;
    }

    public void sendMessage(Message message) throws SmackException.NotConnectedException, InterruptedException {
        // The recipient is always overwritten with the participant, so an earlier setTo on the
        // message is lost.
        message.setTo(participant);
        chatManager.sendMessage(message);
    }

    /**
     * Removes this chat only while it is still the one mapped to its participant.
     */
    public void close() {
        chatManager.closeChat(this);
    }
}
