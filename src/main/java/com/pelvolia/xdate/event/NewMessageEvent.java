package com.pelvolia.xdate.event;

/**
 * Posted when a chat message arrives (or, without a sender, when the message list should refresh).
 */
public class NewMessageEvent {

    public long messageId;
    public String sender;
    public String message;
    public String time;
    public int type;
    public int voiceLength;

    /**
     * This leaves sender null, which marks the event as a request to refresh the message list
     * only.
     */
    public NewMessageEvent() {
    }

    public NewMessageEvent(long messageId, String sender, String message, String time, int type, int voiceLength) {
        this.messageId = messageId;
        this.sender = sender;
        this.message = message;
        this.time = time;
        this.type = type;
        this.voiceLength = voiceLength;
    }
}
