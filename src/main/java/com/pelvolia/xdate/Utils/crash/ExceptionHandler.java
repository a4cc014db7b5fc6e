package com.pelvolia.xdate.Utils.crash;

/**
 * Callbacks of Cockroach, the crash catcher.
 */
public abstract class ExceptionHandler {

    /**
     * An exception nobody caught, on any thread (for the main thread, before its loop is resumed).
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * An exception caught in the resumed main loop (safe mode).
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * The main loop crashed and is resumed inside the catcher from now on.
     */
    protected abstract void onEnterSafeMode();

    /**
     * The main-thread exception came from an activity lifecycle step, so that screen may be blank.
     */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
