/*
 * Shows an About screen with the app's version name, and opens HtmlActivity for the terms or
 * privacy page, passing the page address and a title as extras. The back button only finishes the
 * screen. System back finishes and then calls CommonUtil.sendVideoMessage with MyApplication.uid
 * when that uid is not empty.
 */
package com.pelvolia.xdate.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.terms).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        View back = findViewById(R.id.back);
        FontTextView title = (FontTextView) findViewById(R.id.title);
        FontTextView versionname = (FontTextView) findViewById(R.id.versionname);
        title.setText("About");
        // The version text is built from CommonUtil.getAppVersionName, so it follows whatever
        // version name that helper reports for this context.
        versionname.setText("Version " + CommonUtil.getAppVersionName(this));
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.terms:
                // The "htmlRes" extra carries the page address and "str" carries the title; the
                // terms and privacy cases differ only in these two values.
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("htmlRes", "http://www.sampleapp.example/terms.html");
                intent.putExtra("str", "Terms");
                startNextActivity(intent);
                break;
            case R.id.privacy:
                Intent intent1 = new Intent(this, HtmlActivity.class);
                intent1.putExtra("htmlRes", "http://www.sampleapp.example/policy.html");
                intent1.putExtra("str", "Privacy Policy");
                startNextActivity(intent1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The parent's back handling runs first, and the uid check then skips the call when no
        // user id is set.
        super.onBackPressed();

        if (!CommonUtil.empty(MyApplication.uid))
            CommonUtil.sendVideoMessage(MyApplication.uid);

    }


}
