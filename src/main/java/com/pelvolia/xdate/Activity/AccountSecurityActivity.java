/*
 * Shows the Account and Security screen with three actions. Back closes the screen, the phone
 * number row opens MyNumberActivity, and the delete-account row shows a DialogDelAccount built
 * with this screen's Lottie view. System back finishes the screen and then calls
 * CommonUtil.sendVideoMessage with MyApplication.uid when that uid is not empty.
 */
package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.DialogUtils.DialogDelAccount;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Replaced by a new dialog on every delete-account tap.
     */
    private DialogDelAccount mDialogDelAccount;
    /**
     * Looked up once in onCreate and handed to each DialogDelAccount this screen creates.
     */
    private LottieAnimationView load;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
         View phone=findViewById(R.id.phonenumber);
        load = (LottieAnimationView) findViewById(R.id.load);
        phone.setOnClickListener(this);
        findViewById(R.id.deleteaccount).setOnClickListener(this);
        View back = findViewById(R.id.back);

        FontTextView title = (FontTextView) findViewById(R.id.title);
        title.setText("Account and Security");
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.deleteaccount:
                showInDialog();
                break;
            case R.id.phonenumber:
                // This is the last case, so the missing break has no effect.
                startNextActivity(this, MyNumberActivity.class);
        }
    }
    /**
     * Builds a fresh dialog on each call and shows it so that the back key or a touch outside can
     * close it.
     */
    private void showInDialog() {
        mDialogDelAccount = new DialogDelAccount(this, load);
        if (mDialogDelAccount.isShowing()) {
            mDialogDelAccount.dismiss();
        } else {

            mDialogDelAccount.setCancelable(true);
            mDialogDelAccount.setCanceledOnTouchOutside(true);
            mDialogDelAccount.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The user id is read from MyApplication after the parent's back handling has run.
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
