/*
 * A People entry extended with chat state: last message, unread count, lock flag and match time.
 * Every constructor starts it locked with zero unread, and equality needs both id and nickname to
 * match.
 */
package com.pelvolia.xdate.Entity;

import com.pelvolia.xdate.Utils.CommonUtil;

public class Friend extends People {
    public static final String MATCH_TIME = "match_time";

    private ChatMessage lastMessage;
    private int unreadNumber;
    private boolean isLocked;
    private String matchTime;
    
    public Friend() {      
        this.unreadNumber = 0;
        this.isLocked = true;
    }

    /**
     * Leaves the People fields other than id and nickname at their defaults.
     */
    public Friend(String userId, String nickname) {
        this.unreadNumber = 0;
        this.isLocked = true;
        this.setId(userId);
        this.setNickname(nickname);
    }

    public Friend(String userID, String nickname, String headImageName, int gender) {
        super(userID, nickname, headImageName, gender);
        this.unreadNumber = 0;
        this.isLocked = true;
    }

    public void setMatchTime(String time) {
        this.matchTime = time;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setUnreadNumber(int number) {
        this.unreadNumber = number;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ChatMessage getLastMessage() {
        return this.lastMessage;
    }

    /**
     * Stricter than People.equals, which compares id alone: two Friends with the same id but
     * different nicknames are not equal.
     */
    @Override
    public boolean equals(Object object) {
        return object != null
                && CommonUtil.isObjectEquals(this.getId(), ((Friend)object).getId())
                && CommonUtil.isObjectEquals(this.getNickname(), ((Friend)object).getNickname());
    }

    @Override
    public int hashCode() {
        // Sums the hash codes of id and nickname, with a null part adding 0, so Friends with the
        // same id and nickname hash alike.
        int hashCode = 0;
        if (this.getId() != null) {
            hashCode += this.getId().hashCode();
        }

        if (this.getNickname() != null) {
            hashCode += this.getNickname().hashCode();
        }

        return hashCode;
    }
}
