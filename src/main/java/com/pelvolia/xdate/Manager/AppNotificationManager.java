/*
 * Posts app notifications on a single channel under one fixed ID, so each new notification
 * replaces the one before it instead of stacking. The constructor registers the channel on Android
 * O and later, where a channel is required for notifications to appear. createNotification builds
 * a notification that opens the given intent when tapped and is removed once tapped.
 */
package com.pelvolia.xdate.Manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.pelvolia.xdate.R;

public class AppNotificationManager {
    public static final String CHANNEL_ID = "channel_xdate";
    public static final int NOTIFICATION_ID = 99050;
    private Context mContext;
    /**
     * The user-visible channel name is the same string as the channel ID.
     */
    private String channelName = CHANNEL_ID;
    private NotificationManager notificationManager;

    public AppNotificationManager(Context context){
        this.mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Uses the new_message_coming string resource as the title and the given message as the text.
     */
    public void sendNotification(String message, Intent intent){
        notificationManager.notify(NOTIFICATION_ID, createNotification(mContext.getResources().getString(R.string.new_message_coming), message, intent));
    }

    /**
     * Uses the fixed title "New Notification" with the given text as the content.
     */
    public void Notification(String title, Intent intent){
        notificationManager.notify(NOTIFICATION_ID, createNotification("New Notification", title, intent));
    }

    public Notification createNotification(String title, String content, Intent intent){
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that match by action, data and
        // component share one PendingIntent, whose extras are replaced by the latest intent. The
        // same PendingIntent is also set as a non-high-priority full-screen intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_round))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setFullScreenIntent(pendingIntent, false)
                .setContentIntent(pendingIntent);
        // The channel ID is set only on Android O and later, matching the version check in the
        // constructor.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }


}
