/*
 * Tracks the app's activities by counting started ones, listing the ones created but not yet
 * destroyed, and remembering the one resumed most recently. When the count rises from zero,
 * meaning the app comes to the foreground, and a session exists, it refreshes profile data,
 * uploads the location and starts the message service. If UserInfoHolder's hold-online flag is
 * set, it clears that flag instead of starting the service. SplashActivity is skipped on both
 * start and stop, so increments and decrements stay paired.
 */
package com.pelvolia.xdate.Manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pelvolia.xdate.Activity.SplashActivity;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.ProfileHelper;
import com.pelvolia.xdate.callback.UserInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LifecycleCallback";
    /**
     * Number of started minus stopped non-splash activities; zero means no app activity is
     * visible.
     */
    private int runningCount = 0;
    List<Activity> activityList =new ArrayList<>();
    /**
     * Set on every resume and not cleared on pause or destroy.
     */
    Activity topActivity;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof SplashActivity) {
            return;
        }

        if (runningCount == 0) {
            if (!CommonUtil.empty(SessionManager.getSessionId())) {
                ProfileHelper.getOverview();
                ProfileHelper.loadData();
                CommonUtil.uploadGPS();

                Log.i(TAG, "Make XMPP connection active.");
                // The hold-online flag is used up here: it skips one service start and is reset
                // for the next foreground transition.
                if (!UserInfoHolder.getInstance().isHoldOnline()) {
                    MyApplication.getMessageService().start();
                }else {
                    UserInfoHolder.getInstance().setHoldOnline(false);
                }
            }
        }

        runningCount++;
        Log.d(TAG, activity.getLocalClassName() + " started, running count=" + runningCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity=activity;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof SplashActivity) {
            return;
        }

        runningCount--;
        // Checks for <= 0 rather than == 0 because the count can be read at or below zero. On
        // reaching it, this branch only writes a log line.
        if (runningCount <= 0) {
            if (!CommonUtil.empty(SessionManager.getSessionId())) {
                Log.i(TAG, "App go backend, stop message service");
            }
        }

        Log.d(TAG, activity.getLocalClassName() + " stopped, running count=" + runningCount);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
    }

    public int getRunningCount() {
        return runningCount;
    }

    public List<Activity> getApplicationActivityList() {
        return activityList;
    }
    public Activity getTopActivity() {
        return topActivity;
    }
}
