/*
 * Handles what follows sign-in, runs logout, and keeps the phone number and country code used for
 * authentication. onAuthenticated starts the message service only when the network check passes.
 * onLogout can notify the server, then always wipes the session, conversations, database, user
 * info and preferences, stops the message service, and opens the sign-in screen as a fresh task
 * unless a sign-in or sign-up screen is already on top. The auth token is kept in memory and in
 * shared preferences under "auth_token", and getAuthToken loads it lazily.
 */
package com.pelvolia.xdate.Manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.SignOrLoginActivity;
import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.AuthToken;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.ClearPreference;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.network.NetworkService;
import com.pelvolia.xdate.network.NetworkStatusManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthenManager implements AppStatusHandler {
    private Context mContext;

    /**
     * Null until it is saved or loaded from preferences; doLogout sets it back to null.
     */
    private AuthToken authToken;

    public AuthenManager(Context context){
        this.mContext = context;
    }

    public void onAuthenticated() {
        if(NetworkStatusManager.getInstance().checkNetWork()){
            Log.i("XdateApp", "Starting message service.");
            MyApplication.getMessageService().start();
        }
    }

    /**
     * The token is read into the request before doLogout deletes the session. The request is
     * asynchronous and doLogout runs right after it is submitted, so local data is already gone
     * when the callbacks fire. On success the loader is hidden and a BaseActivity context is
     * finished. On failure only the loader is hidden.
     */
    public void onLogout(Context context, boolean notifyServer, LottieAnimationView load) {
        if(notifyServer){
            RequestParams params = new RequestParams();
            params.put("token", SessionManager.getSessionId());
            NetworkService.getInstance().submitRequest(context, "home/log_out", params, new NetworkService.OnJsonHttpResponseCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (load!=null){
                        load.setVisibility(View.GONE);
                        load.pauseAnimation();
                    }
                    if(context != null && context instanceof BaseActivity){
                        ((BaseActivity)context).finish();
                    }
                }

                @Override
                public void onFail(JSONObject errorResponse) {
                    if (load!=null){
                        load.setVisibility(View.GONE);
                        load.pauseAnimation();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        }
        doLogout();


    }

    /**
     * Keeps the token in memory and also saves it as a map under "auth_token", so getAuthToken can
     * rebuild it after a restart.
     */
    public void saveAuthToken(String phoneNumber, String countryCode){
        authToken = new AuthToken(phoneNumber, countryCode);
        Map map = new HashMap<>();
        map.put("phone", phoneNumber);
        map.put("country_code", countryCode);
        MyApplication.getSharedPreferenceUtils().savePreference("auth_token", map);
    }

    /**
     * Preferences are read only while the cached token is null. The result stays null when no map
     * has been saved.
     */
    public AuthToken getAuthToken(){
        if(authToken == null){
            Map map = MyApplication.getSharedPreferenceUtils().getData("auth_token");
            if(!CommonUtil.empty(map)){
                authToken = new AuthToken((String) map.get("phone"), (String) map.get("country_code"));
            }
        }
        return authToken;
    }

    private void doLogout() {
        SessionManager.deleteSession();

        AppChatManager.getInstance().clearAllConversations();

        MyApplication.getDatabaseService().clearDatabase();

        UserInfoHolder.getInstance().clear();

        ClearPreference.clear();

        authToken = null;

        Log.i("XdateApp", "Stopping message service.");
        MyApplication.getMessageService().stop();

        if(!(MyApplication.getTopActivity() instanceof SignOrLoginActivity)
                && !(MyApplication.getTopActivity() instanceof SignUpActivity)){
            Intent intent = new Intent(mContext, SignOrLoginActivity.class);
            // NEW_TASK lets the activity be started from a context that may not be an activity,
            // and CLEAR_TASK removes the old back stack so the user cannot navigate back into the
            // signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }

    }

}
