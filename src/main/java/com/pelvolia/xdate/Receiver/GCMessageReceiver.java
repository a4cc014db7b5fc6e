/*
 * Handles incoming GCM push messages. It parses the bundle's "alert" string as JSON and reads
 * body, user_id, type and item_id from it, using optString, which gives "" for any missing key. It
 * then calls process, which decides whether to notify and fires side effects per type. When
 * process returns true, the application's notification manager posts the body with a tap Intent
 * built by getRelativeIntent. Any exception while parsing or notifying is logged, and the message
 * is then dropped without a notification.
 */
package com.pelvolia.xdate.Receiver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.NotificationActivity;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.event.MatchEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GCMessageReceiver extends GcmListenerService {
    private static final String TAG = "GCMessageReceiver";
    public static final String ALERT = "alert";
    public static final String BODY = "body";

    public static final int TYPE_MOMENT = 0;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_MATCH = 3;



    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i(TAG, "New notification received from " + from + " content: " + data.toString());

        String jsonstr = data.getString(ALERT);
        try {
            // If the alert value is not a valid JSON object, this constructor throws and the catch
            // below logs it, so nothing is shown.
            JSONObject extra = new JSONObject(jsonstr);
            String body = extra.optString(BODY);
            String uid = extra.optString("user_id");
            String type = extra.optString("type");
            String item_id = extra.optString("item_id");
            // A missing user_id or body arrives as "", which makes process return false and
            // suppresses the notification.
            if (process(uid, body, type)) {
                MyApplication.getNotificationManager().sendNotification(body, getRelativeIntent(type, uid, item_id));
            }
        }
        catch (Exception ee) {
            Log.e(TAG, "Sent notification failed.", ee);
        }
    }

    /**
     * Returns false when uid or body is empty or when a side effect throws, and true otherwise,
     * even for types it does not know. For example, type "moment" gets code 1, falls to default
     * and returns true, so a notification is still sent; getRelativeIntent has no "moment" case,
     * so its Intent is empty.
     */
    private boolean process(String uid, String body, String type) {
        if (CommonUtil.empty(uid) || CommonUtil.empty(body)) {
            return false;
        }
        // -1 marks any type string not listed below; like code 1, it reaches the default branch
        // and has no side effect.
        int typeCode = -1;
        try {
            switch (type) {
                case "match":
                    typeCode = 0;
                    break;
                case "moment":
                    typeCode = 1;
                    break;
                case "liked_me":
                    typeCode = 2;
                    break;
                case "viewed_me":
                    typeCode = 3;
                    break;
                case "notification":
                    typeCode = 4;
                    break;
                case "follow":
                    typeCode = 5;
                    break;
            }
            switch (typeCode) {
                case 0:
                    // Only "match" posts an event; the MatchEvent goes to the default EventBus and
                    // carries the sender's uid.
                    EventBus.getDefault().post(new MatchEvent(uid));
                    break;
                // likes, views, notifications and follows refresh the profile overview
                case 2:
                case 3:
                case 4:
                case 5:
                    ProfileHelper.getOverview();
                    break;
                default:
                    break;
            }
            return true;
        }
        catch (Exception ee) {
            Log.e(TAG, "Process incoming notification failed, uid=" + uid
                    + ", message=" + body
                    + ", type=" + type, ee);
            return false;
        }
    }

    /**
     * The type strings here differ from those in process: "like", "view", "message" and "n_t_f"
     * are matched here, and "notification" is matched there. "match", "liked_me" and
     * "viewed_me" appear in both. An unmatched type yields an empty Intent with no component.
     */
    private Intent getRelativeIntent(String type, String uid, String moment_id) {
        Intent intent = new Intent();
        switch (type) {
            case "match":
                intent = new Intent(MyApplication.getContext(), MainActivity.class);
                // The match, like and view cases all set initIndex 2 and differ only in init_type
                // (2, 0 and 1); the message case sets initIndex 0 and no init_type.
                intent.putExtra("init_type", 2);
                intent.putExtra("initIndex", 2);
                break;
            case "like":
            case "liked_me":
                intent = new Intent(MyApplication.getContext(), MainActivity.class);
                intent.putExtra("init_type", 0);
                intent.putExtra("initIndex", 2);
                break;
            case "view":
            case "viewed_me":
                intent = new Intent(MyApplication.getContext(), MainActivity.class);
                intent.putExtra("init_type", 1);
                intent.putExtra("initIndex", 2);

                break;
            case "message":
                intent = new Intent(MyApplication.getContext(), MainActivity.class);
                intent.putExtra("initIndex", 0);
                break;
            case "n_t_f":
                intent = new Intent(MyApplication.getContext(), NotificationActivity.class);
                break;
        }
        return intent;
    }

}
