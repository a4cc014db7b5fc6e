package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvolia.xdate.Activity.CompleteActivity;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;

/**
 * Asks the user to finish their profile (photo, height, orientation, body type) before viewing
 * others, and opens the completion wizard.
 */
public class DialogComplete extends Dialog implements View.OnClickListener {

    private Activity mContext;

    public DialogComplete(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete);
        initWindow();
        findViewById(R.id.dialog_complete_go).setOnClickListener(this);
        findViewById(R.id.dialog_complete_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_complete_go) {
            mContext.startActivity(new Intent(mContext, CompleteActivity.class));
        }
    }

    private void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Math.min((int) (UiViewHelper.getScreenWidth(getContext()) * 0.9), CommonUtil.dip2px(getContext(), 480));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
