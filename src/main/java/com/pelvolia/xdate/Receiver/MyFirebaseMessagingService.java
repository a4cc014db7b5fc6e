/*
 * Receives Firebase Cloud Messaging data messages and registration tokens. A new token is passed
 * straight to DeviceTokenManager.postTokenToServer. For each message, the data map is wrapped in a
 * JSONObject and its "alert" entry is parsed as a nested JSON object. Type, body and uid are read
 * from that object and handed to the application's notification manager, together with a tap
 * Intent chosen by getRelativeIntent. A JSONException at any step is printed, and no notification
 * is posted.
 */
package com.pelvolia.xdate.Receiver;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.NotificationActivity;
import com.pelvolia.xdate.Manager.DeviceTokenManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.ProfileHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
    {
        private static final String TAG = "MyFirebaseMessaging";
        public static final String ALERT = "alert";
        public static final String BODY = "body";
        public static final String UID = "uid";
        public static final String TYPE = "type";


        @Override
        public void onCreate()
            {
                super.onCreate();
                Log.i(TAG, "onCreate" );
            }

        @Override
        public void onDestroy()
            {
                super.onDestroy();
                Log.i(TAG, "onDestroy" );
            }

        @Override
         public void onNewToken(String token) {
            Log.d("onNewToken", "Refreshed token: " + token);
            // The service itself serves as the Context for the upload.
            DeviceTokenManager.postTokenToServer(token, this);

        }

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage)
            {
                JSONObject jsonResponse = new JSONObject(remoteMessage.getData());
                Log.d(TAG, "Refreshed data: " + jsonResponse.toString());

                try
                {
                    // getString throws JSONException when "alert" is absent, so a message without
                    // it ends in the catch below.
                    String jsonstr = jsonResponse.getString(ALERT);
                    Log.d(TAG, "jsonstrtemp: " + jsonstr);
                    JSONObject extra = new JSONObject(jsonstr);
                    String type = extra.optString(TYPE);
                    String body = extra.optString(BODY);
                    // optInt gives 0 for a missing or non-numeric uid and converts numeric
                    // strings; for example, "42" becomes 42 and then "42" again, while a missing
                    // uid becomes "0".
                    int uids = extra.optInt(UID);
                    String uid = ""+uids;

                    MyApplication.getNotificationManager().Notification(body, getRelativeIntent(type, uid, ""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        @Override
        public void onDeletedMessages()
            {
                super.onDeletedMessages();
            }

        /**
         * Recognises match, like, view, message, album and avatar. Any other type returns a blank
         * Intent with no component. Only like and view are accepted here, not the liked_me and
         * viewed_me forms.
         */
        private Intent getRelativeIntent(String type, String uid, String moment_id) {
            Intent intent = new Intent();
            switch (type) {
                case "match":
                    intent = new Intent(MyApplication.getContext(), MainActivity.class);
                    intent.putExtra("init_type", 2);
                    intent.putExtra("initIndex", 2);
                    break;
                case "like":
                    intent = new Intent(MyApplication.getContext(), MainActivity.class);
                    intent.putExtra("init_type", 0);
                    intent.putExtra("initIndex", 2);

                    break;
                case "view":
                    intent = new Intent(MyApplication.getContext(), MainActivity.class);
                    intent.putExtra("init_type", 1);
                    intent.putExtra("initIndex", 2);

                    break;
                case "message":
                    intent = new Intent(MyApplication.getContext(), MainActivity.class);
                    intent.putExtra("initIndex", 0);

                    break;
                case "album":
                    // The album and avatar cases also refresh the profile overview while the
                    // Intent is being built, so this refresh happens as soon as such a message is
                    // handled.
                    ProfileHelper.getOverview();
                    intent = new Intent(MyApplication.getContext(), NotificationActivity.class);
                    break;
                case "avatar":
                    ProfileHelper.getOverview();
                    intent = new Intent(MyApplication.getContext(), NotificationActivity.class);
                    break;
            }
            return intent;
        }

    }
