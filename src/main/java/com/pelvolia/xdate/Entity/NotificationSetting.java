/*
 * Holds three on/off switches for match, message and topic notifications. The JSON form reads 1 as
 * on. It stores each result as a "true" or "false" string in the notification_setting preferences,
 * which is the form the Map initData reads back.
 */
package com.pelvolia.xdate.Entity;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;

import java.util.Map;

import org.json.JSONObject;

public class NotificationSetting {
    public final static String NEW_MATCH_NOTIFICATION = "match";
    public final static String NEW_MESSAGE_NOTIFICATION = "message";
    public final static String NEW_TOPIC_NOTIFICATION = "moment";

    private boolean isNewMatchNotification;
    private boolean isNewMessageNotification;
    private boolean isNewTopicNotification;

    /**
     * All three switches start on until data is loaded.
     */
    public NotificationSetting() {
        isNewMatchNotification = true;
        isNewMessageNotification = true;
        isNewTopicNotification = true;
    }

    public void setNewMatchNotification(boolean isNewMatchNotification) {
        this.isNewMatchNotification = isNewMatchNotification;
    }

    public boolean isNewMatchNotification() {
        return isNewMatchNotification;
    }

    public void setNewMessageNotification(boolean isNewMessageNotification) {
        this.isNewMessageNotification = isNewMessageNotification;
    }

    public boolean isNewMessageNotification() {
        return isNewMessageNotification;
    }

    public void setNewTopicNotification(boolean isNewTopicNotification) {
        this.isNewTopicNotification = isNewTopicNotification;
    }

    public boolean isNewTopicNotification() {
        return isNewTopicNotification;
    }

    public void initData(Map<String, ?> map){
        // A null or empty map leaves the current values. Otherwise only the exact string "true"
        // turns a switch on, so a missing key or a Boolean value turns it off.
        if (map != null && map.size() > 0) {
            this.isNewMatchNotification = "true".equals(map.get(NEW_MATCH_NOTIFICATION));
            this.isNewMessageNotification = "true".equals(map.get(NEW_MESSAGE_NOTIFICATION));
            this.isNewTopicNotification = "true".equals(map.get(NEW_TOPIC_NOTIFICATION));
        }
    }

    public void initData(JSONObject json) {
        // When CommonUtil.empty reports the object empty, neither the fields nor the stored
        // preferences change.
        if (CommonUtil.empty(json)) {
            return;
        }

        // optInt defaults a missing key to 0, so only the value 1 turns a switch on. A value of 2
        // or an absent key both give false and store "false".
        this.isNewMatchNotification = json.optInt(NEW_MATCH_NOTIFICATION, 0) == 1 ? true : false;
        MyApplication.getSharedPreferenceUtils().updatePreference(
                "notification_setting",
                NEW_MATCH_NOTIFICATION,
                isNewMatchNotification ? "true" : "false");

        this.isNewMessageNotification = json.optInt(NEW_MESSAGE_NOTIFICATION, 0) == 1 ? true : false;
        MyApplication.getSharedPreferenceUtils().updatePreference(
                "notification_setting",
                NEW_MESSAGE_NOTIFICATION,
                isNewMessageNotification ? "true" : "false");

        this.isNewTopicNotification = json.optInt(NEW_TOPIC_NOTIFICATION, 0) == 1 ? true : false;
        MyApplication.getSharedPreferenceUtils().updatePreference(
                "notification_setting",
                NEW_TOPIC_NOTIFICATION,
                isNewTopicNotification ? "true" : "false");
    }

    /**
     * Turns every switch off, unlike the constructor, and leaves the stored preferences untouched.
     */
    public void clear() {
        this.isNewMatchNotification = false;
        this.isNewMessageNotification = false;
        this.isNewTopicNotification = false;
    }
}
