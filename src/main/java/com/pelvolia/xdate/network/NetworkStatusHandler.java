/*
 * Starts the app's message service when the network comes up and stops it when the network drops.
 * Both handlers do nothing when no session id is stored, so the service is only toggled while
 * someone is logged in.
 */
package com.pelvolia.xdate.network;

import android.util.Log;

import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;

public class NetworkStatusHandler implements NetworkStatusManager.NetworkStatusListener {

    @Override
    public void onNetworkConnect() {
        // Start message service.
        if (!CommonUtil.empty(SessionManager.getSessionId())) {
            Log.i("XpalApp", "Starting message service.");
            MyApplication.getMessageService().start();
        }
    }

    @Override
    public void onNetworkDisconnect() {
        // Stop message service.
        if (!CommonUtil.empty(SessionManager.getSessionId())) {
            Log.i("XpalApp", "Stopping message service.");
            MyApplication.getMessageService().stop();
        }
    }

}
