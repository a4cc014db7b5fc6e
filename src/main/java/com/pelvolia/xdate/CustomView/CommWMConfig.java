/*
 * Shows a full-screen incoming video call overlay for one caller, built from their uid, name, age
 * string, photo and VIP flag, by adding a toast-type window straight to the WindowManager. The
 * constructor sets the window parameters, inflates and fills the layout, wires both buttons and
 * adds the window, so the overlay is on screen as soon as the object exists. Declining sends a
 * "Refuse" video message through a chat created on demand. Accepting posts a video/answer request
 * and, if the reply holds a session, opens the call activity. Either path then removes the
 * overlay, which the dismissed flag limits to one removal.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.VideoCallActivity;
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

/**
 * Full-screen incoming-call overlay added straight to the WindowManager; building an instance
 * shows it at once, and dissmiss() removes it; calls after the first do nothing.
 */
public class CommWMConfig {
    private WindowManager wm ;
    private WindowManager.LayoutParams mWinParams ;
    private Context context;
    private View contentView;

    private MyChat chat;
    /**
     * Set by the first dissmiss() so that removeView runs only once, even when an outside caller
     * and a button path both dismiss.
     */
    private boolean dismissed;

    public CommWMConfig(Context context,String uid,String name,String age,String photo,String isVip) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWinParams = new WindowManager.LayoutParams();
        this.context = context;
        // Must run before initView, because initView ends by adding the window with these
        // parameters.
        configParams();
        initView(uid,name,age,photo,isVip);
    }

    /**
     * 悬浮窗口相关初始化信息
     */
    private void initView(final String uid,final String name,String age,final String photo,String isVip) {
        contentView  = LayoutInflater.from(context).inflate(R.layout.calldialog, null);

        RoundImageView headuser = (RoundImageView) contentView.findViewById(R.id.headuser);
        FontTextView FontTextView = (FontTextView) contentView.findViewById(R.id.name);
        FontTextView FontTextView1 = (FontTextView) contentView.findViewById(R.id.age);
        ImageView isvip = (ImageView) contentView.findViewById(R.id.isvip);
        ImageView calldown = (ImageView) contentView.findViewById(R.id.calldown);
        ImageView callup = (ImageView) contentView.findViewById(R.id.callup);


        if (!CommonUtil.empty(photo)) {
            GlideUtils.setHeadImagView(headuser, PhotoUtils.getImageUrl(photo,1,uid), context);
        }

         // Names longer than four characters are cut to four plus an ellipsis, so "Jonathan" shows
         // as "Jona...".
         if(name.length() > 4){
             FontTextView.setText(name.substring(0,4)+"...");
         }else {
             FontTextView.setText(name);
         }

            if(!CommonUtil.empty(age)){
                // The first four characters are parsed as an integer and subtracted from the value
                // TimeUtil returns for "yyyy". With a prefix "1990" and a result of 2020, the
                // label reads ",30". Strings of three or fewer characters leave the label unset.
                if(age.length()>3){
                    int sAge = TimeUtil.getTimeInt("yyyy");
                    int xAge = Integer.parseInt(age.substring(0,4));
                    int ages = sAge-xAge;
                    FontTextView1.setText(","+ages);
                }

            }
        // Only the exact string "1" shows the badge, and any other value hides it.
        if(isVip.equals("1")){
            isvip.setVisibility(View.VISIBLE);
        }else{
            isvip.setVisibility(View.GONE);
        }

        calldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline sends type 4 with action 2 to the caller, then stops the ringing.
                sendVideoMessage(4,2,uid);
                VideoPlayer.Cancel();
            }
        });

        callup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAnswer(uid,name,photo);
                VideoPlayer.Cancel();
            }
        });

        show();
    }

    private void show() {
        //参数：布局容器、布局参数
        wm.addView(contentView, mWinParams);
    }

    public void dissmiss(){
        if (dismissed) {
            return;
        }
        dismissed = true;
        // The chat is closed after the view is removed and cleared. dismissed stays true, so the
        // overlay cannot be removed again.
        wm.removeView(contentView);
        if (chat != null) {
            chat.close();
            chat = null;
        }
    }

    private void configParams() {
        //系统级窗口（显示在其他所有窗口的顶层）
        mWinParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mWinParams.format = PixelFormat.RGBA_8888;
        //与窗口gravity属性一致
        mWinParams.gravity = Gravity.NO_GRAVITY;
        mWinParams.width = WindowManager.LayoutParams.FILL_PARENT;
        mWinParams.height = WindowManager.LayoutParams.FILL_PARENT;
    }


    private void sendVideoMessage(int type,int action,String a_id) {
        // The chat is reused once created. If creation returns null, the user sees a toast, the
        // message service is started and the overlay stays up.
        if (chat == null) {
            chat = AppChatManager.getInstance().createChat(a_id);
        }
        if (chat != null) {
            // Sent from the stored user_id to a_id with the text "Refuse" and the current time in
            // stdFullSdf format.
            ChatMessage chatMessage = new ChatMessage(0, PreferenceUtil.getSharedPreference("user_id"), a_id, "Refuse", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
            chatMessage.setType(type);
            AppChatManager.getInstance().sendVideoMessage(chat, chatMessage,action, null);

            dissmiss();

            // Posted after the overlay is gone so that subscribers can refresh their contact
            // lists.
            EventBus.getDefault().post(new ContactUpdateEvent());
        } else {
            ToastUtil.showShort("Send message failed, please try it again later.");
            MyApplication.getMessageService().start();
        }
    }

    public void  VideoAnswer(final String uid, final String nickname, final String photo){
        // The session token and the caller's uid are the only parameters sent to video/answer.
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("answer_user_id",uid);

        NetworkService.getInstance().submitRequest("video/answer", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort("answer calling failed");
            }

            @Override
            public void onSuccess(JSONObject response) {
                String v_session = response.optString("v_session");
                String v_token = response.optString("v_token");
                // Only v_session is checked, and v_token is passed on even when empty. On failure
                // or an empty session the overlay stays up and only a toast is shown.
                if (!CommonUtil.empty(v_session)) {
                    Intent intent = new Intent(context, VideoCallActivity.class);
                    intent.putExtra("v_session",v_session);
                    intent.putExtra("v_token",v_token);
                    intent.putExtra("uid",uid);
                    intent.putExtra("name",nickname);
                    intent.putExtra("head",photo);
                    context.startActivity(intent);
                    dissmiss();
                } else {
                    ToastUtil.showShort("session/token cannot be null");
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
