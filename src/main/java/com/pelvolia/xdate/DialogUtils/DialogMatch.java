/*
 * Shows a centred dialog with the user's own photo, the matched person's photo and a message
 * naming them. The user's id and avatar come from shared preferences and the other side from the
 * Friend passed in; the chat button opens ChatActivity for that Friend.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvolia.xdate.Activity.ChatActivity;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.GlideUtils;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.Utils.photo.PhotoUtils;

/**
 * "It's a match": both photos side by side, with a way straight into the chat.
 */
public class DialogMatch extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Friend match;

    public DialogMatch(Context context, Friend match) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.match = match;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_match);
        DialogWindows.centre(this);
        RoundImageView myHead = findViewById(R.id.dialog_match_my_head);
        RoundImageView matchHead = findViewById(R.id.dialog_match_head);
        TextView message = findViewById(R.id.dialog_match_message);

        String myId = PreferenceUtil.getSharedPreference("user_id");
        String myAvatar = PreferenceUtil.getSharedPreference("avatar");
        // An empty avatar skips loading, so the view keeps whatever image its layout gives it.
        if (!CommonUtil.empty(myAvatar)) {
            GlideUtils.setHeadImagView(myHead, PhotoUtils.getBigImageUrl(myAvatar, 1, myId), mContext);
        }
        if (!CommonUtil.empty(match.getHeadImage())) {
            GlideUtils.setHeadImagView(matchHead, PhotoUtils.getBigImageUrl(match.getHeadImage(), 1, match.getId()), mContext);
        }
        // A null nickname becomes an empty string, so the message never shows the text "null".
        message.setText(mContext.getString(R.string.match_message, match.getNickname() == null ? "" : match.getNickname()));

        findViewById(R.id.dialog_match_chat).setOnClickListener(this);
        findViewById(R.id.dialog_match_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only chat goes on to open the conversation.
        dismiss();
        if (v.getId() == R.id.dialog_match_chat) {
            Intent intent = new Intent(mContext, ChatActivity.class);
            // The matched Friend travels as the "user" extra, so it has to be Serializable or
            // Parcelable for putExtra to accept it.
            intent.putExtra("user", match);
            mContext.startActivity(intent);
        }
    }
}
