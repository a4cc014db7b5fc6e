/*
 * Shows the activity_complete screen with a white status bar, runs a one-time permission request
 * and registers itself with AppManager, removing itself again in onDestroy. It uses its own window
 * transition setup, applied before super.onCreate, with a Fade by default. It also offers helpers
 * that start another activity and then apply one of eleven numbered enter and exit animation
 * pairs, and helpers that hide the title, action bars or system bars. The permission request is
 * guarded by a stored int flag that is written to 1 right after the request, so later launches
 * skip it.
 */
package com.pelvolia.xdate.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.pelvolia.xdate.Base.AppManager;
import com.pelvolia.xdate.Manager.PermissionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.AnimationProxy;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.SharedPreferenceUtils;

public class CompleteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        setContentView(R.layout.activity_complete);
        /* Check permissions. */
        checkAllNeedPermissions();

        AppManager.getAppManager().addActivity(this);
    }

    protected void setTransition(Transition transition) {
        // Window features must be requested before content is set, which is why onCreate calls
        // this ahead of super.onCreate and setContentView.
        this.getWindow().requestFeature(12);
        // The same transition object serves for entering, reentering, exiting and returning.
        this.getWindow().setEnterTransition(transition);
        this.getWindow().setReenterTransition(transition);
        this.getWindow().setExitTransition(transition);
        this.getWindow().setReturnTransition(transition);
    }

    protected void setTransition() {
        setTransition(new Fade());
    }



    private void hideActionStatusBar(){

        // requestWindowFeature must also come before setContentView; both the support and the
        // framework action bar are hidden when present, then the window goes fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }


    private void checkAllNeedPermissions(){
        // The request runs only while this stored value is not 1.
        int permission_check = MyApplication.getSharedPreferenceUtils().getIntData("permission_check_flag", "checked");

        if(permission_check != 1){
            // Asks for seven permissions under request code 901, the code a result callback would
            // see.
            PermissionManager.checkAndRequestPermissions(this, new String[]{
                            "android.permission.CAMERA",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.SYSTEM_ALERT_WINDOW",
                            "android.permission.RECORD_AUDIO"},
                    901);
            // The returned object is not used; the write goes through the static updatePreference.
            MyApplication.getSharedPreferenceUtils();
            // Stored as 1 right after the request, whatever the user grants, so the permission
            // request runs at most once while the flag stays set.
            SharedPreferenceUtils.updatePreference(
                    "permission_check_flag",
                    "checked",
                    1);
        }
    }


    /**
     * Set Transition Animation while start next activity;
     * @param transType transition type
     */
    public void setNextActivityTransition(int transType){
        // Values outside 0 to 10 match no case and leave the default animation in place.
        switch(transType){
            case 0:
                CompleteActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                break;
            case 1:
                CompleteActivity.this.overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
                break;
            case 2:
                CompleteActivity.this.overridePendingTransition(R.anim.popmenu_up, R.anim.no_anim);
                break;
            case 3:
                CompleteActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.popmenu_down);
                break;
            case 4:
                CompleteActivity.this.overridePendingTransition(R.animator.turn_in_right, R.animator.turn_out_left);
                break;
            case 5:
                CompleteActivity.this.overridePendingTransition(R.animator.turn_in_left, R.animator.turn_out_right);
                break;
            case 6:
                CompleteActivity.this.overridePendingTransition(R.anim.enter_left, R.anim.fade_out);
                break;
            case 7:
                CompleteActivity.this.overridePendingTransition(R.anim.fade_in_center, R.anim.fade_out);
                break;
            case 8:
                CompleteActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.exit_right);
                break;
            case 9:
                CompleteActivity.this.overridePendingTransition(R.anim.enter_left, R.anim.no_anim);
                break;
            case 10:
                CompleteActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
                break;
        }
    }

    /**
     * If has extra infos, put it in intent,i.e  Bundle;
     * @param intent next page's intent
     * @param transType transition type
     * @param flags intent flags, applied when greater than 0
     */
    public void startNextActivity(Intent intent, int transType, int flags){
        // Flags are applied only when positive, and setFlags replaces any flags already on the
        // intent.
        if(flags > 0)
            intent.setFlags(flags);
        startActivity(intent);
        // overridePendingTransition takes effect when called right after startActivity, so the
        // order here matters.
        setNextActivityTransition(transType);
    }

    /**If don't brought extra infos, invoke this.
     *
     * @param from context starting the activity
     * @param to activity class to start
     * @param transType transition type
     * @param flags intent flags, applied when greater than 0
     */
    public void startNextActivity(Context from,Class to, int transType, int flags){
        Intent go = new Intent(from,to);
        startNextActivity(go, transType, flags);
    }

    protected void hideBottomStatusBar() {
        // API levels 12 through 18 take this branch; level 11 and below leave the bars as they
        // are.
        if(android.os.Build.VERSION.SDK_INT > 11 && android.os.Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides both navigation and status bars; immersive sticky lets a swipe show them
            // briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!CommonUtil.empty(MyApplication.uid))
            CommonUtil.sendVideoMessage(MyApplication.uid);
        // Uses AnimationProxy with 11, a value outside this class's own 0 to 10 cases.
        AnimationProxy.setNextActivityTransition(CompleteActivity.this,11);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so AppManager does not keep this instance after it is
        // destroyed.
        AppManager.getAppManager().finishActivity(this);
    }
}
