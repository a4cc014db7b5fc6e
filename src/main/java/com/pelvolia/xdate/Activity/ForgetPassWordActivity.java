/*
 * Shows a screen with an email field, a submit button and a back button. Submit shows a
 * confirmation toast and keeps the screen open, while back closes it.
 */
package com.pelvolia.xdate.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.ExTextInputLayout;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ToastUtil;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private FontTextView submit;
    private ExTextInputLayout email;

    @Override protected void onCreate(Bundle savedInstanceState) {
        this.setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        submit = findViewById(R.id.submit_button);
        back = findViewById(R.id.back);
        email = findViewById(R.id.sign_up_email_layout);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }


    /**
     * Starts the target activity. The custom fade transition is applied in every case except
     * SignOrLoginActivity on API 21 or later, where the default transition is kept.
     */
    private void startContentActivity(Class target) {
        if (Build.VERSION.SDK_INT >= 21
            && target == SignOrLoginActivity.class) {
            startActivity(new Intent(this, target));
        } else {
            startActivity(new Intent(this, target));
            overridePendingTransition(R.anim.fade_in_center, R.anim.fade_out);
        }
    }

    @Override public void onClick(View v) {
        switch(v.getId()) {
            case R.id.submit_button:
                ToastUtil.showShort("Submit successful !");
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
