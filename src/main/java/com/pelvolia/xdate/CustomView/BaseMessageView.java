/*
 * Builds a chat row in code: a centred grey time label, then a horizontal row holding a red "!"
 * marker and the bubble container that subclasses fill. setMessageContent is the one place that
 * reads a message. It decides ownership from the sender, aligns the row, shows or hides the
 * failure marker and clears old click state. It then hands off to exactly one of the two abstract
 * render methods. setContentPadding gives subclasses a shared padding rule for the bubble.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.DateTimeUtil;

import java.util.Date;

/**
 * One chat row: a time line above a bubble that sits on the right for the user's own messages and
 * on the left for the other side's. Subclasses fill contentView (the bubble); incoming messages
 * of a locked conversation get the locked rendering instead.
 */
public abstract class BaseMessageView extends LinearLayout {

    /**
     * A plain horizontal LinearLayout built in init, not the root view; subclasses replace its
     * children and background on every render.
     */
    protected ViewGroup contentView;
    private TextView timeView;
    private TextView failView;
    private LinearLayout rowView;

    public BaseMessageView(Context context) {
        super(context);
        init();
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from all three constructors. The time label is added before the row so it sits above
     * it, and the marker is added before the bubble so it sits to the bubble's left.
     */
    private void init() {
        setOrientation(VERTICAL);
        // 6dp base unit: the row gets 12dp side padding and half a gap top and bottom (integer
        // division, e.g. 18px at density 3 gives 9px).
        int gap = CommonUtil.dip2px(getContext(), 6);

        timeView = new TextView(getContext());
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setGravity(Gravity.CENTER);
        timeView.setPadding(0, gap, 0, gap);
        addView(timeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rowView = new LinearLayout(getContext());
        rowView.setOrientation(HORIZONTAL);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setPadding(gap * 2, gap / 2, gap * 2, gap / 2);
        addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        failView = new TextView(getContext());
        failView.setText("!");
        failView.setTextColor(Color.RED);
        failView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        failView.setPadding(gap, 0, gap, 0);
        rowView.addView(failView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout bubble = new LinearLayout(getContext());
        bubble.setOrientation(HORIZONTAL);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        contentView = bubble;
        rowView.addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Renders the message; the row is reused, so everything the last message set is reset here.
     */
    public void setMessageContent(ChatMessage message, boolean isLocked, int position) {
        boolean owner = CommonUtil.isOwner(message.getSender());

        // Forced visible on every bind, so anything hidden through getTimeView is undone here and
        // must be hidden again after this call.
        timeView.setVisibility(VISIBLE);
        timeView.setText(formatTime(message.getTime()));
        rowView.setGravity((owner ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        // Shown only for the user's own messages whose send failed; incoming messages never show
        // it.
        failView.setVisibility(owner && !message.isSendSucc() ? VISIBLE : GONE);

        // The listener is cleared first because View.setOnClickListener marks the view clickable
        // even for null; setClickable(false) afterwards undoes that, so a tap handler from a
        // previous locked render does not carry over.
        contentView.setOnClickListener(null);
        contentView.setClickable(false);
        // The user's own messages always render normally, even in a locked conversation.
        if (isLocked && !owner) {
            renderLockedContent(message, owner);
        } else {
            renderContentView(message, owner);
        }
    }

    public View getTimeView() {
        return timeView;
    }

    /**
     * The bubble's tail side gets the wider padding.
     */
    protected void setContentPadding(boolean owner) {
        // Example: own message gets 12dp left and 16dp right; an incoming one gets 16dp left and
        // 12dp right; 9dp top and bottom for both.
        int small = CommonUtil.dip2px(getContext(), 12);
        int large = CommonUtil.dip2px(getContext(), 16);
        int vertical = CommonUtil.dip2px(getContext(), 9);
        contentView.setPadding(owner ? small : large, vertical, owner ? large : small, vertical);
    }

    protected abstract void renderContentView(ChatMessage message, boolean owner);

    protected abstract void renderLockedContent(ChatMessage message, boolean owner);

    /**
     * Today's messages show the clock time, older ones the date too.
     */
    private String formatTime(String time) {
        Date date = DateTimeUtil.parseTimeString(time);
        // An unparsable time string is shown exactly as stored.
        if (date == null) {
            return time;
        }
        // Compared with the device's current date at bind time, so a row bound before midnight
        // keeps the short form until it is bound again.
        if (DateTimeUtil.isSameDate(date, new Date())) {
            return DateTimeUtil.msgTimeSdf.format(date);
        }
        return DateTimeUtil.msgTimeFullSdf.format(date);
    }
}
