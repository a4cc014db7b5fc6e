/*
 * Callback contract for receiving a Smack Message together with its MyChat.
 */
package com.pelvolia.xdate.IMMessage;

import org.jivesoftware.smack.packet.Message;

public interface ChatMessageListener {

    void processMessage(MyChat chat, Message message);

}
