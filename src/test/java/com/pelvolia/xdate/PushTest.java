package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.NotificationActivity;
import com.pelvolia.xdate.Receiver.GCMessageReceiver;
import com.pelvolia.xdate.Receiver.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

/** Pushes become notifications that open the right screen; the push token reaches the server. */
public class PushTest extends AppTest {

    @Test
    public void theTokenReachesTheServerAndALikePushOpensLikedMe() {
        String phone = newPhone();
        String me = newUser(phone, "Mia", 2);
        signIn(phone);
        MyFirebaseMessagingService fcm = fcmService();
        fcm.onNewToken("fcm-token-" + me);
        waitFor("the token on the server", () -> ("fcm-token-" + me).equals(StandInServers.deviceToken(me)));

        fcm.onMessageReceived(fcm("like", "Tom liked you"));
        Notification shown = shownNotification();
        assertEquals("New Notification", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tom liked you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertOpensLikeTab(shown, 0);
    }

    @Test
    public void eachFcmPushTypeOpensItsScreen() {
        String phone = newPhone();
        newUser(phone, "Mia", 2);
        signIn(phone);
        MyFirebaseMessagingService fcm = fcmService();

        fcm.onMessageReceived(fcm("match", "You matched with Tom"));
        assertOpensLikeTab(shownNotification(), 2);

        fcm.onMessageReceived(fcm("view", "Tom viewed you"));
        assertOpensLikeTab(shownNotification(), 1);

        fcm.onMessageReceived(fcm("message", "Tom sent you a message"));
        assertEquals(0, selectedTab(start(MainActivity.class, target(shownNotification())), R.id.home_foot_tabs));

        for (String type : new String[]{"album", "avatar"}) {
            fcm.onMessageReceived(fcm(type, "Your photo was approved"));
            assertEquals(NotificationActivity.class.getName(), target(shownNotification()).getComponent().getClassName());
        }
    }

    @Test
    public void eachGcmPushTypeOpensItsScreenAndAPushWithoutSenderShowsNothing() {
        String phone = newPhone();
        newUser(phone, "Mia", 2);
        signIn(phone);

        gcm("match", "1002", "You matched with Tom");
        assertOpensLikeTab(shownNotification(), 2);

        gcm("like", "1002", "Tom liked you");
        assertOpensLikeTab(shownNotification(), 0);

        gcm("view", "1002", "Tom viewed you");
        assertOpensLikeTab(shownNotification(), 1);

        gcm("liked_me", "1002", "Tom liked you");
        assertOpensLikeTab(shownNotification(), 0);

        gcm("viewed_me", "1002", "Tom viewed you");
        assertOpensLikeTab(shownNotification(), 1);

        gcm("message", "1002", "Tom sent you a message");
        assertEquals(0, selectedTab(start(MainActivity.class, target(shownNotification())), R.id.home_foot_tabs));

        gcm("n_t_f", "1002", "You have a new notification");
        assertEquals(NotificationActivity.class.getName(), target(shownNotification()).getComponent().getClassName());

        notifications().cancelAll();
        GCMessageReceiver handled = gcm("like", "", "Someone liked you");
        waitFor("the push handled", () -> shadowOf(handled).isStoppedBySelf());
        assertNull(shadowOf(notifications()).getNotification(99050));
    }

    // ---------------------------------------------------------------- helpers

    /** The service the manifest declares for Firebase messaging events, started. */
    private static MyFirebaseMessagingService fcmService() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), declared.serviceInfo.name);
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage fcm(String type, String body) {
        return new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("alert", "{\"type\":\"" + type + "\",\"body\":\"" + body + "\",\"uid\":1002}").build();
    }

    /** Delivers a GCM push (extras: from, alert) to the service the manifest declares for it. */
    private static GCMessageReceiver gcm(String type, String userId, String body) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", "1234567890")
                .putExtra("alert", "{\"type\":\"" + type + "\",\"user_id\":\"" + userId + "\",\"body\":\"" + body
                        + "\",\"item_id\":\"7\"}");
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(push, 0);
        assertEquals(GCMessageReceiver.class.getName(), declared.serviceInfo.name);
        return Robolectric.buildService(GCMessageReceiver.class, push).create().startCommand(0, 1).get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the app's notification (one id: each replaces the last), then takes it away. */
    private static Notification shownNotification() {
        Notification[] shown = new Notification[1];
        waitFor("the notification", () -> (shown[0] = shadowOf(notifications()).getNotification(99050)) != null);
        notifications().cancelAll();
        return shown[0];
    }

    /** The screen a tap on the notification opens. */
    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A tap on the notification opens the Like tab on that sub-tab (0 likes, 1 visitors, 2 matches). */
    private static void assertOpensLikeTab(Notification notification, int likeTab) {
        MainActivity main = start(MainActivity.class, target(notification));
        assertEquals(2, selectedTab(main, R.id.home_foot_tabs));
        assertEquals(likeTab, selectedTab(main, R.id.like_tabs));
    }

    private static int selectedTab(Activity activity, int tabsId) {
        return ((TabLayout) activity.findViewById(tabsId)).getSelectedTabPosition();
    }
}
