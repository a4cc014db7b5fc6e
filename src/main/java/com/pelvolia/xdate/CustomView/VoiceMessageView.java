/*
 * Renders a chat voice message inside the inherited contentView bubble, either as a playable clip
 * or as a locked one. renderContentView and renderLockedContent each inflate layout_voice_message
 * and hand it to renderVoiceIconAndLength. That method swaps the view into contentView, picks
 * owner or user colours, and widens the bubble according to the clip length. Playback runs through
 * the AudioHelper held by the hosting ChatActivity, and its listener callbacks move the icon from
 * a spinner to a frame animation and back to the static glyph.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;

import com.pelvolia.xdate.Activity.ChatActivity;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.Version;
import com.pelvolia.xdate.media.AudioHelper;

public class VoiceMessageView extends BaseMessageView {

    public VoiceMessageView(Context context) {
        super(context);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void renderContentView(ChatMessage chatMessage, boolean isOwner) {
        // Mode 1 keeps the icon and length visible; the lock marker is hidden because this message
        // is playable.
        View voiceView = LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_message,null);
        ImageView voiceIcon = voiceView.findViewById(R.id.chat_message_voice_icon);
        renderVoiceIconAndLength(1,voiceView,chatMessage,isOwner);
        voiceView.findViewById(R.id.chat_message_voice_lock).setVisibility(GONE);
        // A tap toggles playback. If any clip is playing through the shared AudioHelper it is
        // stopped; otherwise this message's clip starts. The cast means the view's context must be
        // a ChatActivity.
        voiceView.setOnClickListener(v -> {
            AudioHelper audioHelper = ((ChatActivity) getContext()).getAudioHelper();
            if(audioHelper.isAudioPlaying()){
                // Stopping puts back the static icon on both stop and error, so a tap during
                // playback always ends with the plain glyph.
                audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                        voiceIcon.setImageResource(isOwner?R.mipmap.voice_w:R.mipmap.voice_b);
                    }

                    @Override
                    public void onError() {
                        voiceIcon.setImageResource(isOwner?R.mipmap.voice_w:R.mipmap.voice_b);
                    }
                });
            }else{
                // The spinner stands in for the icon until the player reports onStart. Its stroke
                // width is 2dp converted to pixels, and it is white on the owner's bubble and dark
                // grey otherwise.
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(isOwner?Color.WHITE: getResources().getColor(R.color.black_333333),CommonUtil.dip2px(getContext(),2));
                voiceIcon.setImageDrawable(circularProgressDrawable);
                circularProgressDrawable.start();

                Log.d("sendmessage",chatMessage.getMessage());
                // getMessage() is passed as the clip source, together with the sender.
                audioHelper.playVoice(chatMessage.getMessage()
                        , chatMessage.getSender(), new AudioHelper.OnAudioPlayListener() {
                            @Override
                            public void onStart() {
                                // The frame animation replaces the spinner only once audio
                                // actually begins. It uses white frames on the owner's bubble and
                                // dark frames otherwise.
                                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(isOwner?R.drawable.voice_mov_w:R.drawable.voice_mov_b);
                                voiceIcon.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                            @Override
                            public void onStop() {
                                voiceIcon.setImageResource(isOwner?R.mipmap.voice_w:R.mipmap.voice_b);
                            }

                            @Override
                            public void onError() {
                                // On failure only a toast is shown.
                                ToastUtil.showLong("Play voice failed.");
                            }
                        });

            }
        });
    }

    @Override
    protected void renderLockedContent(ChatMessage chatMessage, boolean isOwner) {
        View voiceView = LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_message,null);
        // Mode 0, with isOwner forced to false, gives the user-side style and hides the icon and
        // length. Only the lock marker and the unlock prompt stay visible.
        renderVoiceIconAndLength(0,voiceView,chatMessage,false);
        voiceView.findViewById(R.id.chat_message_voice_lock).setVisibility(VISIBLE);
        voiceView.findViewById(R.id.chat_text_unlock).setVisibility(VISIBLE);
        contentView.removeAllViews();
        contentView.addView(voiceView);
        contentView.setBackgroundResource(R.drawable.chat_meassage_user);
        // The listener sits on contentView rather than voiceView, so a tap anywhere on the locked
        // bubble opens the VIP dialog instead of playing.
        contentView.setOnClickListener(v->{
            CommonUtil.showVipDialog(getContext(),2);
        });
    }

    /**
     * Shared setup for both states. It replaces whatever contentView held with voiceView, so each
     * render starts from an empty bubble. mode 0 hides the icon and length text, and any other
     * mode leaves them shown.
     */
    private void renderVoiceIconAndLength(int mode, View voiceView, ChatMessage chatMessage, boolean isOwner){
        ImageView voiceIcon = voiceView.findViewById(R.id.chat_message_voice_icon);
        voiceIcon.setImageResource(isOwner?R.mipmap.voice_w:R.mipmap.voice_b);
        contentView.removeAllViews();
        contentView.addView(voiceView);
        contentView.setBackgroundResource(isOwner?R.drawable.chat_meassage_ower: R.drawable.chat_meassage_user);
        Log.d("sendmessage",chatMessage.getVoiceLength()+"");
        TextView voiceLength = voiceView.findViewById(R.id.chat_message_voice_length);
        int second = chatMessage.getVoiceLength();
        // The owner string is used only when isOwner is true and Version.hasVersionO() returns
        // true; every other case uses the user string. Both are formatted with the length in
        // seconds.
        voiceLength.setText(getResources().getString((isOwner && Version.hasVersionO())?R.string.voice_length_owner:R.string.voice_length_user,second));
        voiceLength.setTextColor(getResources().getColor(isOwner?R.color.white:R.color.black_333333));
        LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) voiceLength.getLayoutParams();
        // The end margin grows 5dp per second, capped at 100dp, plus a 5dp base. For example, 4
        // seconds gives 25dp, and 30 seconds gives 105dp because 150 is capped to 100.
        layoutP.setMarginEnd(CommonUtil.dip2px(getContext(), Math.min((second*5),100)+5));
        setContentPadding(isOwner);
        if(mode == 0){//未解锁时完全隐藏
            voiceIcon.setVisibility(GONE);
            voiceLength.setVisibility(GONE);
        }
    }
}
