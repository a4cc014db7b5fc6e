package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

/**
 * Shown when a member who is not VIP tries a video call: video calls are for VIP members. The
 * call button opens the VIP screen, or places the call once the user is VIP.
 */
public class DialogVideoCall extends Dialog implements View.OnClickListener {

    /** The VIP screen's page about video calls. */
    private static final int VIP_PAGE_VIDEO_CALL = 1;

    private Activity mContext;
    private String avatar;
    private String uid;

    public DialogVideoCall(Activity context, String avatar, String uid) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.avatar = avatar;
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_call);
        DialogWindows.centre(this);
        RoundImageView head = findViewById(R.id.dialog_video_call_head);
        // With an empty avatar, the head keeps the layout's default image.
        if (!CommonUtil.empty(avatar)) {
            GlideUtils.setHeadImagView(head, PhotoUtils.getBigImageUrl(avatar, 1, uid), mContext);
        }
        findViewById(R.id.dialog_video_call_upgrade).setOnClickListener(this);
        findViewById(R.id.dialog_video_call_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closed before either action, so a later VIP screen or call replaces it.
        dismiss();
        // Cancel, or any other view, only closes the dialog.
        if (v.getId() != R.id.dialog_video_call_upgrade) {
            return;
        }
        // VIP status is read from preferences at click time, so an upgrade made meanwhile counts.
        // Only the value 1 places the call.
        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
            Friend friend = MyApplication.getDatabaseService().getFriend(uid);
            // The person may not be in the local database; the call then goes ahead with an empty
            // name.
            CommonUtil.VideoCall(uid, mContext, avatar, friend == null ? "" : friend.getNickname());
        } else {
            CommonUtil.showVipDialog(mContext, VIP_PAGE_VIDEO_CALL);
        }
    }
}
