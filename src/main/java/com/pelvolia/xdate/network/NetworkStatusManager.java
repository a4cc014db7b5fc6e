/*
 * Tracks whether the device has a connected network and mirrors the answer into
 * MyApplication.networkCon. init builds the single instance from the application context. The
 * constructor records the current state and registers a receiver for connectivity broadcasts. Each
 * broadcast re-checks the network, and only when the result differs from the last recorded one
 * does it update the flag and call the listener's connect or disconnect method. checkNetWork can
 * be called at any time for a fresh answer.
 */
package com.pelvolia.xdate.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvolia.xdate.MyApplication;

/**
 * Watches connectivity. The listener hears when the device goes online or offline (changes only,
 * not the state at start); checkNetWork tells whether a network is usable now.
 */
public class NetworkStatusManager {

    public interface NetworkStatusListener {
        void onNetworkConnect();

        void onNetworkDisconnect();
    }

    private static NetworkStatusManager instance;

    private final Context mContext;
    private NetworkStatusListener listener;
    private boolean connected;

    /**
     * Each call builds a new instance, which registers its own receiver; getInstance returns null
     * until this has run once.
     */
    public static synchronized void init(Context context) {
        // The application context is kept rather than the caller's, because the instance lives in
        // a static field for the rest of the process.
        instance = new NetworkStatusManager(context.getApplicationContext());
    }

    public static NetworkStatusManager getInstance() {
        return instance;
    }

    private NetworkStatusManager(Context context) {
        mContext = context;
        // Seeded before the receiver is registered, so a broadcast that reports the same state as
        // now is dropped by the comparison in onConnectivityChanged.
        connected = checkNetWork();
        MyApplication.networkCon = connected;
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only one listener is held, and a new call replaces the previous one; with null, the flag
     * still updates but nobody is told.
     */
    public void setNetworkStatusListener(NetworkStatusListener listener) {
        this.listener = listener;
    }

    public boolean checkNetWork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void onConnectivityChanged() {
        boolean now = checkNetWork();
        // Repeated broadcasts for an unchanged state, for example two in a row while online, stop
        // here, so the listener is not called twice.
        if (now == connected) return;
        connected = now;
        MyApplication.networkCon = now;
        // The flag is updated before this check, so it stays current even when no listener is set.
        if (listener == null) return;
        if (now) {
            listener.onNetworkConnect();
        } else {
            listener.onNetworkDisconnect();
        }
    }
}
