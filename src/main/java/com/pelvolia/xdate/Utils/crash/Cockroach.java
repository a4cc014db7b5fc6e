package com.pelvolia.xdate.Utils.crash;

import android.content.Context;
import android.os.Looper;

/**
 * Crash catcher. Installs an uncaught-exception handler that reports every uncaught exception to
 * the ExceptionHandler. When the main thread's loop dies, the loop is resumed inside a try/catch
 * (safe mode), so later exceptions in the main loop are reported instead of killing the app.
 */
public final class Cockroach {

    private static ExceptionHandler sExceptionHandler;
    private static boolean sInstalled = false;
    private static boolean sSafeMode = false;

    private Cockroach() {
    }

    public static synchronized void install(Context context, ExceptionHandler exceptionHandler) {
        // The handler is replaced on every call, but the thread handler is installed only once.
        sExceptionHandler = exceptionHandler;
        if (sInstalled) return;
        sInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (sExceptionHandler != null) {
                    sExceptionHandler.onUncaughtExceptionHappened(thread, throwable);
                }
                // Only a main-thread death enters safe mode; other threads are only reported and
                // end.
                if (thread == Looper.getMainLooper().getThread()) {
                    if (isLifecycleException(throwable) && sExceptionHandler != null) {
                        sExceptionHandler.onMayBeBlackScreen(throwable);
                    }
                    // safeMode never returns, so this callback goes on running the main loop; the
                    // flag stops a nested entry.
                    if (!sSafeMode) safeMode();
                }
            }
        });
    }

    /**
     * Runs on the main thread after its loop died: keeps looping, catching what the loop throws.
     */
    private static void safeMode() {
        // Set first, so an exception escaping the loop below cannot start a second safe mode.
        sSafeMode = true;
        if (sExceptionHandler != null) {
            sExceptionHandler.onEnterSafeMode();
        }
        // This never exits: each throw ends Looper.loop, and the loop is started again on the same
        // queue.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (isLifecycleException(e) && sExceptionHandler != null) {
                    sExceptionHandler.onMayBeBlackScreen(e);
                }
                if (sExceptionHandler != null) {
                    sExceptionHandler.onBandageExceptionHappened(e);
                }
            }
        }
    }

    /**
     * True when the stack shows an activity being launched, started, resumed, paused or stopped.
     */
    private static boolean isLifecycleException(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            String cls = element.getClassName();
            String method = element.getMethodName();
            // servertransaction classes run activity lifecycle steps on newer Android; older
            // releases run them through these ActivityThread methods.
            if (cls.startsWith("android.app.servertransaction.")
                    || (cls.equals("android.app.ActivityThread")
                    && method.matches("(handle|perform)(Launch|Start|Resume|Pause|Stop)Activity"))) {
                return true;
            }
        }
        return false;
    }
}
