/*
 * Shows a chat video message inside the contentView that comes from BaseMessageView, either as a
 * normal bubble or as a locked placeholder. Both paths inflate the same video layout and pass it
 * to renderVoiceIconAndLength. That helper swaps it into contentView and sets the icon,
 * background, length text and colour. The locked path also shows the lock views and opens a dialog
 * on tap.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

public class VideoMessageView extends BaseMessageView {
    public VideoMessageView(Context context) {
        super(context);
    }

    public VideoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void renderContentView(ChatMessage chatMessage, boolean isOwn) {
        // No addView here, because renderVoiceIconAndLength attaches the layout.
        View videoMessageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_message, null);
        ImageView videoIcon = videoMessageView.findViewById(R.id.chat_message_video_icon);
        // A flag of 1 keeps the icon and length visible.
        renderVoiceIconAndLength(1,videoMessageView, chatMessage, isOwn);
        videoMessageView.findViewById(R.id.chat_message_video_lock).setVisibility(GONE);
    }

    @Override
    protected void renderLockedContent(ChatMessage chatMessage, boolean isOwn) {
        View videoMessageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_message, null);
        // Passing false for isOwn gives every locked bubble the black icon and the incoming-style
        // colours.
        renderVoiceIconAndLength(0,videoMessageView, chatMessage, false);
        videoMessageView.findViewById(R.id.chat_message_video_lock).setVisibility(VISIBLE);
        videoMessageView.findViewById(R.id.chat_text_unlock).setVisibility(VISIBLE);
        contentView.removeAllViews();
        contentView.addView(videoMessageView);
        contentView.setBackgroundResource(R.drawable.chat_meassage_user);
        // Any tap on a locked bubble opens the VIP dialog.
        contentView.setOnClickListener(v -> {
            CommonUtil.showVipDialog(getContext(),2);
        });
    }

    private void renderVoiceIconAndLength(int isLock,View videoMessageView, ChatMessage chatMessage, boolean isOwn) {
        ImageView videoIcon = videoMessageView.findViewById(R.id.chat_message_video_icon);
        videoIcon.setImageResource(isOwn ? R.mipmap.video_white : R.mipmap.video_black);
        // Clearing first keeps exactly one child when the same view is rendered again for another
        // message.
        contentView.removeAllViews();
        contentView.addView(videoMessageView);
        contentView.setBackgroundResource(isOwn ? R.drawable.chat_meassage_ower : R.drawable.chat_meassage_user);

        TextView videoLength = videoMessageView.findViewById(R.id.chat_message_video_length);
        // The message string is shown unchanged as the length label.
        videoLength.setText(chatMessage.getMessage());
        videoLength.setTextColor(getResources().getColor(isOwn ? R.color.white : R.color.c1A1919));

        // The cast needs the label's parent to be a LinearLayout. The 10dp margin is turned into
        // pixels and set on the existing params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLength.getLayoutParams();
        params.setMarginEnd(CommonUtil.dip2px(getContext(),10));

        setContentPadding(isOwn);
        // Locked messages (isLock == 0) hide the icon and the length
        if(isLock==0){
            videoIcon.setVisibility(GONE);
            videoLength.setVisibility(GONE);
        }
    }
}
