package com.pelvolia.xdate.Base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.util.SparseArray;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.AnimationProxy;
import com.pelvolia.xdate.Utils.OnRequestPermissionCallBack;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;
import com.pelvolia.xdate.network.ErrorCode;

import org.json.JSONObject;

/**
 * Base of the app's screens: window transitions, navigation with the AnimationProxy transition
 * codes, error/alert messages, and per-request-code callbacks for activity results and
 * permission requests. Every instance is kept in AppManager while it exists.
 */
public class BaseActivity extends AppCompatActivity {

    private final SparseArray<OnActivityResultCallback> activityResultCallbacks = new SparseArray<>();
    private final SparseArray<OnRequestPermissionCallBack> permissionRequestCallbacks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so AppManager only holds activities that have not
        // been destroyed yet.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * Must run before setContentView (subclasses call it before super.onCreate).
     */
    protected void setTransition(Transition transition) {
        // Android throws if a window feature is requested after content has been added, so this
        // call decides the ordering.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(transition);
        getWindow().setReenterTransition(transition);
        getWindow().setExitTransition(transition);
        getWindow().setReturnTransition(transition);
    }

    protected void setTransition() {
        // Same fade for entering, re-entering, exiting and returning.
        setTransition(new Fade());
    }

    /**
     * Title bar of the layouts that include one (ids title and back): shows the title, and the
     * back arrow acts as the back key.
     */
    protected void initTitleBar(int titleRes) {
        ((TextView) findViewById(R.id.title)).setText(titleRes);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
    }

    public void startNextActivity(Intent intent) {
        startNextActivity(intent, AnimationProxy.ANIMATOR_ORIENTATION_LEFT_IN, 0);
    }

    /**
     * @param transType an AnimationProxy.ANIMATOR_* code
     * @param flags intent flags, applied when greater than 0
     */
    public void startNextActivity(Intent intent, int transType, int flags) {
        // setFlags replaces every flag already on the intent. With 0 the intent keeps its own
        // flags.
        if (flags > 0)
            intent.setFlags(flags);
        startActivity(intent);
        // The transition is set right after startActivity, for the switch that call begins.
        AnimationProxy.setNextActivityTransition(this, transType);
    }

    public void startNextActivity(Context from, Class to) {
        startNextActivity(new Intent(from, to));
    }

    public void startNextActivity(Context from, Class to, int transType, int flags) {
        startNextActivity(new Intent(from, to), transType, flags);
    }

    public void startNextActivityForResult(Intent intent, int requestCode, int transType) {
        startActivityForResult(intent, requestCode);
        AnimationProxy.setNextActivityTransition(this, transType);
    }

    public void finishAndBack() {
        finish();
        // Leaving uses the right-out code, as opposed to the left-in default for opening.
        AnimationProxy.setNextActivityTransition(this, AnimationProxy.ANIMATOR_ORIENTATION_RIGHT_OUT);
    }

    public void showErrorMessage(String tag, String tip, JSONObject response) {
        UiViewHelper.showErrorMessage(tag, tip, response);
    }

    public void showErrorMessage(String tag, int tipRes, JSONObject response) {
        UiViewHelper.showErrorMessage(tag, tipRes, response);
    }

    /**
     * Shows the message for the response's ERROR code (internal error when it has none).
     */
    public void showErrorMessage(JSONObject response) {
        Log.e(getClass().getSimpleName(), String.valueOf(response));
        // A null response and a response without ERROR both end up as ErrorCode_n1.
        int error = response == null ? ErrorCode.ErrorCode_n1 : response.optInt("ERROR", ErrorCode.ErrorCode_n1);
        showAlert(getString(ErrorCode.getErrorMessageResouce(error)));
    }

    public void showAlert(String message) {
        ToastUtil.showLong(message);
    }

    /**
     * The callback gets the result of the next activity started with this request code.
     */
    public void registerActivityResultCallback(int requestCode, OnActivityResultCallback callback) {
        // One callback per request code. Registering the same code again replaces the earlier
        // callback.
        activityResultCallbacks.put(requestCode, callback);
    }

    /**
     * The callback runs when the permission request with this code has been granted.
     */
    public void registerPermissionRequestCallback(int requestCode, OnRequestPermissionCallBack callback) {
        permissionRequestCallbacks.put(requestCode, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultCallback callback = activityResultCallbacks.get(requestCode);
        if (callback != null) {
            // Removed before the call, so each registration fires at most once and the callback
            // may register the same code again.
            activityResultCallbacks.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OnRequestPermissionCallBack callback = permissionRequestCallbacks.get(requestCode);
        // Results for codes with no callback only go to super.
        if (callback == null) return;
        // Dropped whether or not the request was granted, so a denied request needs a new
        // registration.
        permissionRequestCallbacks.remove(requestCode);
        // An empty result array counts as not granted. Every permission in the request has to be
        // granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) callback.onPermissionReqeusted(requestCode);
    }
}
