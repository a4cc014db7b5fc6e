/*
 * Shows the phone number and country code stored in shared preferences, formatted as "+<code>
 * <number>". The next button opens PhoneNumberActivity, and the back control closes this screen.
 */
package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;

public class MyNumberActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private FontTextView title,phone,nextbutton;

    private String phonenum,countryCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynumber);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        phone = findViewById(R.id.phone);
        title = findViewById(R.id.title);
        nextbutton = findViewById(R.id.next_button);
        title.setText("Phone Number");
        nextbutton.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading in onResume rather than onCreate means a number changed in PhoneNumberActivity
        // appears when the user returns here.
        phonenum = PreferenceUtil.getSharedPreference("phone");
        countryCode = PreferenceUtil.getSharedPreference("country_code");
        phone.setText("+"+countryCode+ " "+phonenum);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.back:
                finish();
                break;
            case R.id.next_button:
                startNextActivity(this, PhoneNumberActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a call uid still recorded in MyApplication.uid is
        // passed to CommonUtil.sendVideoMessage, the same step MainActivity takes.
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)){
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
