package com.pelvolia.xdate.event;

/**
 * Posted when a conversation with a friend gets unlocked by a VIP sender.
 */
public class UnlockMessageEvent {

    /**
     * The id of the friend whose conversation was unlocked.
     */
    public String friendId;

    public UnlockMessageEvent(String friendId) {
        this.friendId = friendId;
    }
}
