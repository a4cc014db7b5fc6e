/*
 * Holds a getActivityToken method that always returns null.
 */
package com.pelvolia.xdate.Utils.crash;

import android.os.IBinder;

public class ClientTransaction {
    public IBinder getActivityToken() {
        return null;
    }
}
