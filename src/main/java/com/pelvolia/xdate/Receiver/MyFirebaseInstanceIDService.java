/*
 * Runs when Firebase refreshes this app instance's ID token. It reads the current token and sends
 * it to the server as "device_token" through NetworkServiceFile's "device" request. Both response
 * callbacks return without doing anything, so this code neither logs nor retries a failed upload.
 */
package com.pelvolia.xdate.Receiver;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.network.NetworkServiceFile;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
    {
        @Override
        public void onTokenRefresh()
            {
                super.onTokenRefresh();
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                postTokenToServer(refreshedToken, MyApplication.getContext());
                Log.d("onTokenRefresh",refreshedToken );
            }

        /**
         * The map holds the single key "device_token"; the request uses the application context
         * obtained in onTokenRefresh, not the service itself.
         */
        private static void postTokenToServer(String token, Context context)
            {
                HashMap<String, String> map = new HashMap<>();
                map.put("device_token", token);
                Log.i("device_token", "send toke to server: " + token);
                NetworkServiceFile.getInstance().submitRequest(context, "device", map, "", null, new NetworkServiceFile.OnResponseCallBack()
                {
                    @Override
                    public void onFail(JSONObject ret)
                        {
                            return;
                        }

                    @Override
                    public void onSuccess(JSONObject ret)
                        {
                            return;
                        }
            }, false);
    }
}
