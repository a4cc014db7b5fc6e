/*
 * Incoming video-call dialog that shows the caller's avatar, shortened name, age and VIP badge at
 * the top of the screen, with decline and accept buttons. Declining sends a "Refuse" chat message
 * (type 4, calling 2) through AppChatManager. Accepting posts video/answer and, when the response
 * carries a v_session, opens VideoCallActivity with the session, the token and the caller's
 * details. Both paths clear MyApplication.uid first. Each one stops VideoPlayer and dismisses the
 * dialog only when its step succeeds; otherwise the dialog stays open so the user can try again.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.VideoCallActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.IMMessage.MyChat;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.TimeUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.VideoPlayer;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DialogCall extends Dialog implements View.OnClickListener {

    private Context mContext;
    RoundImageView headuser;
    FontTextView name, age;
    ImageView calldown, callup, isvip;
    private String names, avatar, birth, uid,vipStatus;
    /**
     * Created on the first decline and reused afterwards. It stays null if AppChatManager cannot
     * create a chat.
     */
    private MyChat chat;

    /**
     * name and vipStatus must not be null, because onCreate calls length() and equals() on them.
     * avatar and birth may be empty.
     */
    public DialogCall(Context context, String uid, String name, String birth, String avatar, String vipStatus) {
        super(context, R.style.dialogvideo);
        this.mContext = context;
        this.uid = uid;
        this.names = name;
        this.birth = birth;
        this.avatar = avatar;
        this.vipStatus = vipStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calldialog);
        initWindow();
        headuser = (RoundImageView) findViewById(R.id.headuser);
        name = (FontTextView) findViewById(R.id.name);
        age = (FontTextView) findViewById(R.id.age);
        isvip = (ImageView) findViewById(R.id.isvip);
        calldown = (ImageView) findViewById(R.id.calldown);
        callup = (ImageView) findViewById(R.id.callup);

        calldown.setOnClickListener(this);
        callup.setOnClickListener(this);
        if (!CommonUtil.empty(avatar)) {
            GlideUtils.setHeadImagView(headuser, PhotoUtils.getImageUrl(avatar, 1, uid), mContext);
        }

        // Names longer than four characters are cut to four plus an ellipsis; for example,
        // "Alexander" becomes "Alex...".
        if (names.length() > 4) {
            name.setText(names.substring(0, 4) + "...");
        } else {
            name.setText(names);
        }
        // The length check makes substring(0, 4) valid, and those four characters are parsed as
        // the birth year. Age is the current year minus that year, ignoring month and day. A
        // non-numeric prefix throws NumberFormatException.
        if (!CommonUtil.empty(birth) && birth.length() > 3) {
            String year = birth.substring(0, 4);
            int myage = TimeUtil.getTimeInt("yyyy") - Integer.parseInt(year);
            age.setText("," + myage);
        }
        // Only the exact string "1" shows the badge; any other value hides it.
        if (vipStatus.equals("1")){
            isvip.setVisibility(View.VISIBLE);
        }else {
            isvip.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calldown:
                MyApplication.uid = "";
                sendVideoMessage(4, 2, uid);
                break;
            case R.id.callup:
                MyApplication.uid = "";
                VideoAnswer(uid, names, avatar);
                break;
        }
    }

    /**
     * On failure it only shows a toast, and the dialog stays open.
     */
    public void VideoAnswer(String toid, String name, String avatar) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("answer_user_id", toid);
        NetworkService.getInstance().submitRequest("video/answer", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                ToastUtil.showShort("answer calling failed");
            }

            @Override
            public void onSuccess(JSONObject object) {
                // optString returns an empty string for a missing key, so a response without
                // v_session falls into the else branch. The token is passed on without being
                // checked.
                String session = object.optString("v_session");
                String token = object.optString("v_token");
                if (!CommonUtil.empty(session)) {
                    Intent intent = new Intent(mContext, VideoCallActivity.class);
                    intent.putExtra("v_session", session);
                    intent.putExtra("v_token", token);
                    intent.putExtra("uid", toid);
                    intent.putExtra("name", name);
                    intent.putExtra("head", avatar);
                    mContext.startActivity(intent);
                    VideoPlayer.Cancel();
                    DialogCall.this.dismiss();
                } else {
                    ToastUtil.showShort("session/token cannot be null");
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The message has id 0, the sender id stored under the user_id preference, the text "Refuse"
     * and the current time in DateTimeUtil.stdFullSdf format. type and calling are passed through
     * unchanged; onClick supplies 4 and 2.
     */
    private void sendVideoMessage(int type, int calling, String toid) {
        if (chat == null) {
            chat = AppChatManager.getInstance().createChat(toid);
        }
        if (chat != null) {
            ChatMessage chatMessage = new ChatMessage(0L, PreferenceUtil.getSharedPreference("user_id"), toid, "Refuse", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
            chatMessage.setType(type);
            AppChatManager.getInstance().sendVideoMessage(chat, chatMessage, calling, null);
            VideoPlayer.Cancel();
            DialogCall.this.dismiss();
            EventBus.getDefault().post(new ContactUpdateEvent());
        } else {
            ToastUtil.showShort("Send message failed, please try it again later.");
            MyApplication.getMessageService().start();
        }
    }

    /**
     * The window fills the screen width up to a 480dp cap and sits at the top of the screen. The
     * 60 in the decor view's top padding is in raw pixels, not dp.
     */
    private void initWindow() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 60, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getScreenWidth(getContext()) * 1;
        if (lp.width > dp2px(getContext(), 480)) {
            lp.width = dp2px(getContext(), 480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 480dp at density 3
     * gives 1440.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
