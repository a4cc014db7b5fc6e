/*
 * Holds five unread counters that are filled from a JSON object, set one at a time by type, or
 * zeroed. The TYPE_ constants run from 1 to 5 and, minus one, index TYPE_NAMES, so the JSON keys
 * and setValue share one numbering.
 */
package com.pelvolia.xdate.Entity;

import com.pelvolia.xdate.Utils.CommonUtil;

import org.json.JSONObject;

public class Badge {
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_MATCH = 2;
    public static final int TYPE_VIEW = 3;
    public static final int TYPE_LIKE = 4;
    public static final int TYPE_NOTIFICATION = 5;
    /**
     * The order must follow the TYPE_ constants: TYPE_VIEW = 3 reads TYPE_NAMES[2], which is
     * "view".
     */
    public static final String[] TYPE_NAMES = {"message", "match", "view", "like", "n_t_f"};

    private int newMessageCount;
    private int newMatchCount;
    private int newViewCount;
    private int newLikeCount;
    private int newNotificationCount;

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMatchCount(int newMatchCount) {
        this.newMatchCount = newMatchCount;
    }

    public int getNewMatchCount() {
        return newMatchCount;
    }

    public void setNewViewCount(int newViewCount) {
        this.newViewCount = newViewCount;
    }

    public int getNewViewCount() {
        return newViewCount;
    }

    public void setNewLikeCount(int newLikeCount) {
        this.newLikeCount = newLikeCount;
    }

    public int getNewLikeCount() {
        return newLikeCount;
    }

    public int getNewNotificationCount() {
        return newNotificationCount;
    }

    public void setNewNotificationCount(int newNotificationCount) {
        this.newNotificationCount = newNotificationCount;
    }

    public void initData(JSONObject json) {
        // When CommonUtil.empty reports the object empty, every counter keeps its previous value.
        if (CommonUtil.empty(json)) {
            return;
        }

        // optInt gives 0 for a missing or non-numeric key, so any type absent from a non-empty
        // object is reset to zero.
        newMessageCount = json.optInt(TYPE_NAMES[TYPE_MESSAGE - 1]);
        newMatchCount = json.optInt(TYPE_NAMES[TYPE_MATCH - 1]);
        newViewCount = json.optInt(TYPE_NAMES[TYPE_VIEW - 1]);
        newLikeCount = json.optInt(TYPE_NAMES[TYPE_LIKE - 1]);
        newNotificationCount = json.optInt(TYPE_NAMES[TYPE_NOTIFICATION - 1]);
    }

    /**
     * Zeroes all five counters without reading any JSON.
     */
    public void clear() {
        newMessageCount = 0;
        newMatchCount = 0;
        newNotificationCount = 0;
        newViewCount = 0;
        newLikeCount = 0;
    }

    /**
     * A type outside 1 to 5 matches no case and changes nothing, and the count is stored as given.
     */
    public void setValue(int type, int count) {
        switch (type) {
            case TYPE_MESSAGE:
                newMessageCount = count;
                break;
            case TYPE_MATCH:
                newMatchCount = count;
                break;
            case TYPE_VIEW:
                newViewCount = count;
                break;
            case TYPE_LIKE:
                newLikeCount = count;
                break;
            case TYPE_NOTIFICATION:
                newNotificationCount = count;
                break;
        }
    }
}
