package com.pelvolia.xdate.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.IMMessage.MyChat;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.event.CloseVideoCallEvent;
import com.pelvolia.xdate.event.ContactUpdateEvent;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Caller's waiting screen after video/call and the XMPP invite (extras v_session, v_token, uid,
 * name, head). Cancel (or back) sends the XMPP cancel action 3; the callee's refusal arrives as
 * CloseVideoCallEvent and closes the screen. The video itself needs the OpenTok SDK, which is not
 * part of this build, so the session and token are not used here.
 */
public class InvitesVideoCallActivity extends BaseActivity {

    private String uid;
    /**
     * Set by a refusal or the first cancel, so the cancel message goes out at most once per
     * screen.
     */
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invites_video_call);
        EventBus.getDefault().register(this);

        uid = getIntent().getStringExtra("uid");
        String head = getIntent().getStringExtra("head");
        ((TextView) findViewById(R.id.invite_name)).setText(getIntent().getStringExtra("name"));
        if (!CommonUtil.empty(head)) {
            GlideUtils.setHeadImagView((ImageView) findViewById(R.id.invite_head),
                    PhotoUtils.getImageUrl(head, 1, uid), this);
        }
        findViewById(R.id.invite_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCall();
            }
        });
    }

    /**
     * MAIN mode runs the toast and finish on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallRefused(CloseVideoCallEvent event) {
        closed = true;
        ToastUtil.showShort(getString(R.string.video_call_refused));
        finish();
    }

    /**
     * Tells the callee the call is withdrawn (type 4, action 3 "Canceled"), which closes their
     * incoming-call dialog, then leaves.
     */
    private void cancelCall() {
        // After a refusal, back or cancel only closes the screen and sends nothing to the callee.
        if (!closed) {
            closed = true;
            MyChat chat = AppChatManager.getInstance().createChat(uid);
            if (chat != null) {
                ChatMessage chatMessage = new ChatMessage(0L, PreferenceUtil.getSharedPreference("user_id"), uid,
                        "Canceled", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
                chatMessage.setType(4);
                AppChatManager.getInstance().sendVideoMessage(chat, chatMessage, 3, null);
                // Posted only when the cancel actually went out.
                EventBus.getDefault().post(new ContactUpdateEvent());
            } else {
                ToastUtil.showShort("Send message failed, please try it again later.");
                MyApplication.getMessageService().start();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
