package com.pelvolia.xdate.event;

import com.pelvolia.xdate.Entity.Friend;

/**
 * Posted when a friend was blocked from the chat list; pos is the row to remove.
 */
public class DeleteFriendEvent {

    public Friend friend;
    /**
     * The row index in the chat list at the time the event is posted.
     */
    public int pos;

    public DeleteFriendEvent(Friend friend, int pos) {
        this.friend = friend;
        this.pos = pos;
    }
}
