/*
 * Shows a centred dialog with one OK button that closes it.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.pelvolia.xdate.R;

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
        DialogWindows.centre(this);
        // No listener or result reaches the caller; the dialog only dismisses itself.
        findViewById(R.id.dialog_spam_ok).setOnClickListener(v -> dismiss());
    }
}
