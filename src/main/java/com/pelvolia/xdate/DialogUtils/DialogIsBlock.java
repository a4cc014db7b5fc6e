package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvolia.xdate.R;

/**
 * Tells the user they cannot chat with this person: type 1 when the two are blocked, type 2 when
 * the server refuses the chat (the person is gone).
 */
public class DialogIsBlock extends Dialog {

    private String nickname;
    private int type;

    public DialogIsBlock(Activity context, String nickname, int type) {
        super(context, R.style.dialogdel);
        this.nickname = nickname;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_is_block);
        DialogWindows.centre(this);
        TextView message = findViewById(R.id.dialog_is_block_message);
        // Any type other than 1 shows the "unavailable" text. A null nickname becomes "", so the
        // message never reads "null".
        message.setText(getContext().getString(type == 1 ? R.string.is_block_blocked : R.string.is_block_unavailable,
                nickname == null ? "" : nickname));
        findViewById(R.id.dialog_is_block_ok).setOnClickListener(v -> dismiss());
    }
}
