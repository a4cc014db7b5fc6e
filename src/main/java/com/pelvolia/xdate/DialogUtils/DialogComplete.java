/*
 * Shows a centred dialog with two buttons; either one closes it, and only the go button also
 * starts CompleteActivity from the activity that opened it.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvolia.xdate.Activity.CompleteActivity;
import com.pelvolia.xdate.R;

/**
 * Asks the user to finish their profile (photo, height, orientation, body type) before viewing
 * others, and opens the completion wizard.
 */
public class DialogComplete extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity so the wizard can be started from it.
     */
    private Activity mContext;

    public DialogComplete(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete);
        DialogWindows.centre(this);
        findViewById(R.id.dialog_complete_go).setOnClickListener(this);
        findViewById(R.id.dialog_complete_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog for both buttons, so "later" needs no branch of its
        // own.
        dismiss();
        if (v.getId() == R.id.dialog_complete_go) {
            mContext.startActivity(new Intent(mContext, CompleteActivity.class));
        }
    }
}
