package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The chat keyboard's apps panel, shown under the input bar when the multimedia key is pressed.
 * The chat's photo, camera and video keys sit in the input bar itself, so the panel is empty.
 */
public class ChatFuncView extends LinearLayout {

    /**
     * Empty row. Views added later line up horizontally.
     */
    public ChatFuncView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
