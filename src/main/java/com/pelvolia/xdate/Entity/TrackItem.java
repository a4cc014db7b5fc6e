/*
 * Pairs a UserInfo with a long timestamp of when it was added; the no-argument constructor leaves
 * addTime at 0 and userInfo null until the setters run.
 */
package com.pelvolia.xdate.Entity;

public class TrackItem {

    public static final String ADD_TIME = "add_time";

    private long addTime;
    private UserInfo userInfo;

    public TrackItem() {
    }

    public TrackItem(long addTime, UserInfo userInfo) {
        this.addTime = addTime;
        this.userInfo = userInfo;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
