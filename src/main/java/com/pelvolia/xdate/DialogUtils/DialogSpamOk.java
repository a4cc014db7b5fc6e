package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.UiViewHelper;

/**
 * Confirms that a report was sent; OK closes it.
 */
public class DialogSpamOk extends Dialog {

    public DialogSpamOk(Context context) {
        super(context, R.style.dialogdel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_spam_ok);
        initWindow();
        findViewById(R.id.dialog_spam_ok).setOnClickListener(v -> dismiss());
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
