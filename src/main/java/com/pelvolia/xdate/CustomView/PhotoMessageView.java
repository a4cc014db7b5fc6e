package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

/**
 * Chat bubble for a photo message (type 2). The body is the name the sender's photo was uploaded
 * under (home/upload_file), so the photo is loaded from the sender's chat folder. A locked photo
 * is not loaded at all: only the VIP hint shows, and a tap opens the VIP screen.
 */
public class PhotoMessageView extends BaseMessageView {

    public PhotoMessageView(Context context) {
        super(context);
    }

    public PhotoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void renderContentView(ChatMessage message, boolean owner) {
        // Inflated anew on each render. With a null root, the layout's own root params are not
        // applied.
        View photoView = LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_message, null);
        ImageView photo = photoView.findViewById(R.id.chat_message_photo);
        GlideUtils.setImagView(photo, PhotoUtils.getImageUrl(message.getMessage(), PhotoUtils.IM, message.getSender()),
                getContext());
        // The previous message's view is removed, because the row is reused.
        contentView.removeAllViews();
        contentView.addView(photoView);
        contentView.setBackgroundResource(owner ? R.drawable.chat_meassage_ower : R.drawable.chat_meassage_user);
        setContentPadding(owner);
    }

    @Override
    protected void renderLockedContent(ChatMessage message, boolean owner) {
        View photoView = LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_message, null);
        // The photo view is hidden and no image is requested for a locked message.
        photoView.findViewById(R.id.chat_message_photo).setVisibility(GONE);
        photoView.findViewById(R.id.chat_message_photo_lock).setVisibility(VISIBLE);
        photoView.findViewById(R.id.chat_text_unlock).setVisibility(VISIBLE);
        contentView.removeAllViews();
        contentView.addView(photoView);
        // Locked messages are always incoming, so they always get the other side's background.
        contentView.setBackgroundResource(R.drawable.chat_meassage_user);
        // The base class clears this listener at the next render.
        contentView.setOnClickListener(v -> CommonUtil.showVipDialog(getContext(), 2));
        setContentPadding(owner);
    }
}
