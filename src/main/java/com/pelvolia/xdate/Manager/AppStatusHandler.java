/*
 * Callbacks for entering the signed-in state and for logging out.
 */
package com.pelvolia.xdate.Manager;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

public interface AppStatusHandler {
    void onAuthenticated();
    void onLogout(Context context, boolean notifyServer, LottieAnimationView load);
}
