/*
 * Mutable holder for one notification that starts empty and is filled field by field through
 * setters; only the add time and the content can be read back from it.
 */
package com.pelvolia.xdate.Entity;

/**
 * One entry of the server's notification list.
 */
public class NotificationItem {

    private long addTime;
    private int is_read;
    private int reason;
    private String action;
    private String content;
    private String item_id;
    private String type;
    private UserInfo userInfo;

    /**
     * The no-argument constructor leaves every field at its default (0 or null) until the setters
     * fill them.
     */
    public NotificationItem() {
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
