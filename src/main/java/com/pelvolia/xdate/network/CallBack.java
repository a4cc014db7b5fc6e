/*
 * Declares a no-argument callback with a single process method.
 */
package com.pelvolia.xdate.network;

public interface CallBack {
    public void process();
}
