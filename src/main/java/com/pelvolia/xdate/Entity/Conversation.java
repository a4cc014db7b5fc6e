/*
 * Keeps one chat's message list, unread count and lock state on top of a Friend, and mirrors some
 * changes onto that Friend. Adding a single message also records it as the Friend's last message.
 * addAllMessages merges a batch with the current list, drops duplicates and re-sorts by time,
 * oldest first. The unread counter is copied to the Friend on set and on increment, and unlock
 * also writes through the database service.
 */
package com.pelvolia.xdate.Entity;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class Conversation {
    private Friend friend; // This id is user id.
    private List<ChatMessage> messageList;
    private int unreadMessageNumber; // 未読メッセージ数
    private boolean isChating;

    /**
     * Starts with the Friend's own unread count when a friend is given.
     */
    public Conversation(Friend friend) {
        this.messageList = new ArrayList<ChatMessage>();
        this.unreadMessageNumber = 0;
        this.isChating = false;
        this.friend = friend;
        if (friend != null) {
            this.unreadMessageNumber = friend.getUnreadNumber();
        }
    }

    /**
     * Builds a bare Friend that has only the id, so it starts locked with zero unread.
     */
    public Conversation(String userId) {
        this.messageList = new ArrayList<ChatMessage>();
        this.unreadMessageNumber = 0;
        this.isChating = false;
        this.friend = new Friend();
        friend.setId(userId);
    }

    public String getUserId() {
        return this.friend.getId();
    }

    public List<ChatMessage> getMessageList() {
        return messageList;
    }

    public void addMessage(ChatMessage newMessage) {
        if(newMessage != null) {
            this.messageList.add(newMessage);
            this.friend.setLastMessage(newMessage);
        }
    }

    public void addMessageFriend(ChatMessage newMessage) {
        if (newMessage != null) {
            this.friend.setLastMessage(newMessage);
        }
    }

    /**
     * Unlike the single-argument add, this does not update the Friend's last message. The index
     * must be between 0 and the list size.
     */
    public void addMessage(int index, ChatMessage newMessage)
    {
        if(newMessage != null)
            this.messageList.add(index, newMessage);
    }

    public void ClearMessage(int index)
    {
        this.messageList.remove(index);
    }

    public void addAllMessages(List<ChatMessage> messageList)
    {
        if(messageList != null) {
            setAndSortMessages(messageList);
        }
    }

    private void setAndSortMessages(List<ChatMessage> allMessageList) {
        // The caller's list is extended with the current messages, so this call changes it.
        allMessageList.addAll(messageList);
        // The set drops duplicates using ChatMessage's equals and hashCode but loses order, which
        // the sort below restores.
        HashSet<ChatMessage> messageSet = new HashSet<ChatMessage>(allMessageList);
        ArrayList<ChatMessage> temp = new ArrayList<ChatMessage>(messageSet);

        Collections.sort(temp, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage message1, ChatMessage message2) {
                String time1 = message1.getTime();
                String time2 = message2.getTime();
                Date date1 = DateTimeUtil.parseTimeString(time1);
                Date date2 = DateTimeUtil.parseTimeString(time2);
                long dataTime1 = 0;
                long dataTime2 = 0;
                // If parsing yields null, getTime throws and the catch leaves 0. A null first date
                // makes both values 0 and the pair equal, while a null second date makes message1
                // sort after.
                try {
                    dataTime1 = date1.getTime();
                    dataTime2 = date2.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dataTime1 == dataTime2) {
                    return 0;
                } else if (dataTime2 > dataTime1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // The same list object is refilled, so references already returned by getMessageList see
        // the merged result.
        this.messageList.clear();
        this.messageList.addAll(temp);
    }

    public void clearMessages()
    {
        this.messageList.clear();
    }

    public void setUnreadMessageNumber(int number)
    {
        this.unreadMessageNumber = number;
        this.friend.setUnreadNumber(number);
    }

    public void addUnreadMessageNumber()
    {
        this.unreadMessageNumber++;
        this.friend.setUnreadNumber(unreadMessageNumber);
    }

    /**
     * Only this counter is reset; the Friend's unread number keeps its old value.
     */
    public void markAllMessagesRead()
    {
        this.unreadMessageNumber = 0;
    }

    /**
     * The counter never goes below zero.
     */
    public void markSingleMessageRead()
    {
        if(this.unreadMessageNumber > 0)
            this.unreadMessageNumber--;
    }

    public int getUnreadMessageNumber()
    {
        return unreadMessageNumber;
    }

    /**
     * A null friend keeps the current unread count.
     */
    public void setFriend(Friend friend) {
        this.friend = friend;
        if (friend != null) {
            this.unreadMessageNumber = friend.getUnreadNumber();
        }
    }

    public Friend getFriend() {
        return friend;
    }

    public void setChating(boolean isChating) {
        this.isChating = isChating;
    }

    public boolean isChating() {
        return isChating;
    }

    /**
     * A conversation with no friend counts as locked.
     */
    public boolean isLocked() {
        if (friend == null) {
            return true;
        }
        return friend.isLocked();
    }

    /**
     * Besides clearing the flag in memory, the change is passed to the database service, whereas
     * lock changes memory only.
     */
    public void unlock() {
        if (friend != null) {
            friend.setLocked(false);
            MyApplication.getDatabaseService().unlockFriend(friend.getId());
        }
    }

    public void lock() {
        if (friend != null) {
            friend.setLocked(true);
        }
    }
}
