/*
 * Fetches the Firebase instance token off the main thread and posts it to the server's "device"
 * endpoint. sendToken starts an AsyncTask whose background step attaches a completion listener to
 * getInstanceId. When that task completes, the listener sends the resulting token through
 * postTokenToServer. Failures are only logged, and the server response is ignored.
 */
package com.pelvolia.xdate.Manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvolia.xdate.network.NetworkServiceFile;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceTokenManager {
    private static final String TAG = "DeviceTokenManager";

    public static void sendToken(Context context){
        new SendTokenTask().execute(context);
    }

    /**
     * Sends the token as the device_token parameter. Both callbacks are empty, so success and
     * failure are treated the same.
     */
    public static void postTokenToServer(String token, Context context){
        final HashMap<String,String> params = new HashMap<>();
        params.put("device_token", token);
        Log.i(TAG, "send toke to server");
        NetworkServiceFile.getInstance().submitRequest(context, "device", params, "", null, new NetworkServiceFile.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFail(JSONObject errorResponse) {

            }
        }, false);
    }



    private static class SendTokenTask extends AsyncTask<Context, Void, Void>{
        @Override
        protected Void doInBackground(Context... contexts) {
            FirebaseInstanceId.getInstance().getToken();
            // A Task listener added without an executor runs on the main thread once the task
            // finishes, usually after doInBackground has already returned null.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Get instance ID failed", task.getException());
                    return;
                }
                try{
                    String regToken = task.getResult().getToken();
                    // Only the first Context passed to execute is used.
                    postTokenToServer(regToken, contexts[0]);
                }catch (Exception e){
                    Log.e(TAG, "Send device token failed", e);
                }
            });

            return null;
        }
    }
}
