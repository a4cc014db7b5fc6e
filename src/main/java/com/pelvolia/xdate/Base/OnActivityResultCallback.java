package com.pelvolia.xdate.Base;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result.
 */
public interface OnActivityResultCallback {
    /**
     * Runs at most once per registration.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
