/*
 * Shows a centred confirmation; the delete button closes it and sends a request carrying the
 * session token, while the Lottie view passed in plays as a loading indicator until the reply
 * comes. On success the app's auth manager signs out with that same view; on failure a toast is
 * shown.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.network.NetworkService;

import org.json.JSONObject;

/**
 * Confirms deleting the account. Once the server has removed it (home/remove_account), the user
 * is signed out here, which clears local data and opens the login screen.
 */
public class DialogDelAccount extends Dialog implements View.OnClickListener {

    private Activity mContext;
    /**
     * May be null; showLoading then does nothing.
     */
    private LottieAnimationView load;

    public DialogDelAccount(Activity context, LottieAnimationView load) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.load = load;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del_account);
        DialogWindows.centre(this);
        findViewById(R.id.dialog_del_account_delete).setOnClickListener(this);
        findViewById(R.id.dialog_del_account_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is already gone when the request is sent, so the callbacks act only through
        // the activity and the loading view.
        dismiss();
        if (v.getId() == R.id.dialog_del_account_delete) {
            deleteAccount();
        }
    }

    private void deleteAccount() {
        showLoading(true);
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        NetworkService.getInstance().submitRequest(NetworkService.DELETE_ACCOUNT, params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoading(false);
                // The account no longer exists on the server, so only the local sign-out runs.
                MyApplication.getAuthenManager().onLogout(mContext, false, load);
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                showLoading(false);
                ToastUtil.showShort(R.string.del_account_failed);
            }

            // A cancelled request only hides the indicator; no message is shown and no sign-out
            // runs.
            @Override
            public void onCancel() {
                showLoading(false);
            }
        });
    }

    /**
     * Shows and plays the animation, or hides it and pauses it so it does not keep running while
     * invisible.
     */
    private void showLoading(boolean show) {
        if (load == null) {
            return;
        }
        load.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            load.playAnimation();
        } else {
            load.pauseAnimation();
        }
    }
}
