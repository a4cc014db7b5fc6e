/*
 * Renders the body of a text chat message inside the contentView inherited from BaseMessageView.
 * Each call inflates a fresh text layout and replaces whatever contentView held before.
 * renderContentView shows the message with emoji handling, with text color and bubble chosen by
 * whether the current user sent it. renderLockedContent shows the locked form, whose tap opens the
 * VIP dialog. It also resizes the unlock label once layout has measured both text views.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.EmojiHelper;

public class ChatMessageView extends BaseMessageView {

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public ChatMessageView(Context context) {
        super(context);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override || Interface
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void renderContentView(ChatMessage message, boolean owner) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_message_content, null);
        TextView chatMessage = (TextView) view.findViewById(R.id.chat_text_message);
        TextView txtUnlockMessage = (TextView) view.findViewById(R.id.chat_text_unlock);
        // In the unlocked view, both the unlock label and the lock view are hidden.
        txtUnlockMessage.setVisibility(View.GONE);

        // Text, color and emoji handling apply only when CommonUtil.empty reports content.
        // Otherwise the text view keeps whatever the layout gives it.
        if (!CommonUtil.empty(message.getMessage())) {
            chatMessage.setText(message.getMessage());
            Log.d("getMessage",message.getMessage());
            // The owner's messages get white text and everyone else's get a dark gray. The bubble
            // background below follows the same owner choice.
            chatMessage.setTextColor(getResources().getColor(owner ? R.color.white : R.color.black_333333));
            EmojiHelper.spannableEmoticonFilter(chatMessage, message.getMessage());
        }
       view.findViewById(R.id.chat_text_lock).setVisibility(View.GONE);
        // Clearing contentView first keeps a reused view from stacking old content.
        contentView.removeAllViews();
        contentView.addView(view);
        contentView.setBackgroundResource(owner ? R.drawable.chat_meassage_ower : R.drawable.chat_meassage_user);
        setContentPadding(owner);
    }

    @Override
    protected void renderLockedContent(ChatMessage message, boolean owner) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_message_content, null);
        TextView txtMessage = (TextView) view.findViewById(R.id.chat_text_message);
        TextView txtUnlockMessage = (TextView) view.findViewById(R.id.chat_text_unlock);

        SpannableString spanString = new SpannableString(message.getMessage());
        MaskFilter maskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        spanString.setSpan(new MaskFilterSpan(maskFilter), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentView.removeAllViews();
        contentView.addView(view);
        // The locked bubble always uses the other-user background, even for the owner.
        contentView.setBackgroundResource(R.drawable.chat_meassage_user);
        // Tapping anywhere on the locked bubble opens the VIP dialog.
        contentView.setOnClickListener(view1 -> CommonUtil.showVipDialog(getContext(),2));
        setContentPadding(owner);


        // Posting defers the check until after layout, when getWidth returns measured sizes. For
        // example, with a message 300 px wide and 80 px high and a label 200 px wide, the label is
        // resized to 300 by 80. A label that is already wider is left as it is. The cast needs the
        // label's parent to be a RelativeLayout.
        view.post(() -> {
            if (txtMessage.getWidth() > txtUnlockMessage.getWidth()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtUnlockMessage.getLayoutParams();
                params.width = txtMessage.getWidth();
                params.height = txtMessage.getHeight();
                txtUnlockMessage.setLayoutParams(params);
            }
        });
    }
}
