package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.util.Log;

import com.pelvolia.xdate.MyApplication;

/**
 * Uncaught-exception handler: logs the crash, then hands it to the handler that was installed
 * before it (the crash catcher); with none, the app shuts down cleanly.
 */
public class UnCEHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "UnCEHandler";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public UnCEHandler(Context context) {
        mContext = context;
        // This is the handler in place when this object is created, not when it is installed, and
        // that is the one delegated to.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged before delegating, so the trace is kept whatever the next handler does.
        Log.e(TAG, "Uncaught exception in " + thread.getName() + " (" + mContext.getPackageName() + ")", ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().finishOnCrash();
        }
    }
}
