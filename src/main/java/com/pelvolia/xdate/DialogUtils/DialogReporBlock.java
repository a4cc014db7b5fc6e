/*
 * Shows a menu at the bottom of the screen and hands each choice on to another dialog: report
 * opens DialogSubmit, and block opens DialogBlock with the chat type, passing along the person's
 * id, nickname, Friend, list position and loading view. Cancel matches no case and only closes the
 * menu.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.R;

/**
 * Bottom menu on the chat screen: report the person (report form), block them (block
 * confirmation, which removes the conversation and closes the chat) or cancel.
 */
public class DialogReporBlock extends Dialog implements View.OnClickListener {

    /** DialogBlock's type for a chat partner: it posts DeleteFriendEvent and closes the screen. */
    private static final int BLOCK_TYPE_CHAT = 1000;

    /**
     * Must be a BaseActivity when report is chosen, since it is cast to one for DialogSubmit.
     */
    private Activity mContext;
    private String uid;
    private LottieAnimationView load;
    private String nickname;
    private Friend friend;
    /**
     * Passed through unchanged to DialogBlock.
     */
    private int position;

    public DialogReporBlock(Activity context, String uid, LottieAnimationView load, String nickname, Friend friend, int position) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.uid = uid;
        this.load = load;
        this.nickname = nickname;
        this.friend = friend;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_block);
        DialogWindows.bottom(this);
        findViewById(R.id.dialog_report_block_report).setOnClickListener(this);
        findViewById(R.id.dialog_report_block_block).setOnClickListener(this);
        findViewById(R.id.dialog_report_block_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing first means the next dialog opens on its own rather than over this menu.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_report_block_report:
                new DialogSubmit((BaseActivity) mContext, uid, load).show();
                break;
            case R.id.dialog_report_block_block:
                new DialogBlock(mContext, nickname, load, null, uid, position, BLOCK_TYPE_CHAT, friend).show();
                break;
        }
    }
}
