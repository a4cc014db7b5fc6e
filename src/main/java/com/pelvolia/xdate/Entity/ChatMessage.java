package com.pelvolia.xdate.Entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One chat message. Time is "yyyy-MM-dd HH:mm:ss". Type: 1 text, 2 photo, 3 voice, 4 video call.
 * Two messages are the same message when both carry the server's message id and it matches (as
 * DatabaseService.storeMessage skips an id it holds), else when sender, receiver, body and time
 * match (the unique key of the message table), so a message already held is dropped when lists
 * are merged: one received live and again in the history keeps one copy even when its receive
 * time and the server's differ by a second.
 */
public class ChatMessage implements Serializable {

    public enum Status {
        SENDED, READED, SENDED_FAIL
    }

    private long id;
    private String sender;
    private String receiver;
    private String message;
    private String time;
    /**
     * Defaults to 1, so a message built without setType counts as text.
     */
    private int type = 1;
    private int voiceLength;
    private Status status;
    private int unlock;
    private String nick;
    private String headimg;
    /**
     * Starts true; only setSendSucc changes it.
     */
    private boolean sendSucc = true;

    public ChatMessage() {
    }

    public ChatMessage(long id, String sender, String receiver, String message, String time) {
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setUnlock(int unlock) {
        this.unlock = unlock;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public boolean isSendSucc() {
        return sendSucc;
    }

    public void setSendSucc(boolean sendSucc) {
        this.sendSucc = sendSucc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessage)) return false;
        ChatMessage other = (ChatMessage) o;
        // An id of 0 means the server id is not known, and then the time decides. Example: ids 5
        // and 0 with the same sender, receiver, body and time are equal; ids 5 and 6 are not, even
        // at the same time.
        return Objects.equals(sender, other.sender) && Objects.equals(receiver, other.receiver)
                && Objects.equals(message, other.message)
                && (id != 0 && other.id != 0 ? id == other.id : Objects.equals(time, other.time));
    }

    @Override
    public int hashCode() {
        // Hashes only the fields that equals always compares. Id and time are left out because
        // equals uses one or the other, so two equal messages always get the same hash.
        return Objects.hash(sender, receiver, message);
    }
}
