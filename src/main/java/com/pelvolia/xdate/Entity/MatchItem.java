/*
 * Serializable holder for one match: three long time values, an int like flag and the matched
 * UserMatch, each with a plain getter and setter. It also has the string constants is_liked,
 * add_time, match_time and time.
 */
package com.pelvolia.xdate.Entity;

import java.io.Serializable;

public class MatchItem implements Serializable{
    /**
     * Read by getTime and written by setTime. No constructor sets it, so it stays 0 until setTime
     * is called.
     */
    private long Time;
    private long addTime;
    private long matchTime;
    private int is_like;
    private UserMatch userInfo;

    public static final String IS_LIKE = "is_liked";
    public static final String ADD_TIME = "add_time";
    public static final String MATCH_TIME = "match_time";
    public static final String TIME = "time";

    public MatchItem(){}

    /**
     * Sets every field except Time.
     */
    public MatchItem(long addTime, long matchTime, int is_like, UserMatch userInfo) {
        this.addTime = addTime;
        this.matchTime = matchTime;
        this.is_like = is_like;
        this.userInfo = userInfo;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(long matchTime) {
        this.matchTime = matchTime;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public UserMatch getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserMatch userInfo) {
        this.userInfo = userInfo;
    }
}
