/*
 * Holds the session token in a static field backed by the "profile" preference group. The field is
 * filled lazily from that group when empty and written through on every set. deleteSession drops
 * the token and clears three preference groups.
 */
package com.pelvolia.xdate.Manager;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.SharedPreferenceUtils;

/*
This class is to Manage App session
 */
public class SessionManager {

    private  static SessionManager instance = null;
    private static String sessionId;

    private SessionManager(){

    }

    public static SessionManager getInstance(){
        if(instance == null)
            instance = new SessionManager();

        return instance;
    }

    public static String getSessionId(){
        // falls back to the token stored in the profile preferences
        if(CommonUtil.empty(sessionId)){
            SharedPreferenceUtils shared = MyApplication.getSharedPreferenceUtils();
            sessionId = shared.getStringData("profile", "token");
        }
        return sessionId;
    }

    /**
     * Updates memory first and then the persisted copy, so getSessionId returns the new token
     * without a preference read.
     */
    public static void setSessionId(String sid){
        sessionId = sid;
        MyApplication.getSharedPreferenceUtils();
        SharedPreferenceUtils.updatePreference("profile", "token", sessionId);
    }


    /**
     * Clearing "profile" also removes the stored token, along with the other two groups.
     */
    public static void deleteSession(){
        sessionId = null;
        SharedPreferenceUtils shared = MyApplication.getSharedPreferenceUtils();
        shared.clearPreferences("profile");
        shared.clearPreferences("history_mark");
        shared.clearPreferences("match_play_limit");
    }

}
