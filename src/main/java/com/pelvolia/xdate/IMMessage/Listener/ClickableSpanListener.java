/*
 * Lets a View.OnClickListener act as a clickable text span. The one onClick(View) method serves
 * both ClickableSpan and OnClickListener and passes the widget to the wrapped listener.
 */
package com.pelvolia.xdate.IMMessage.Listener;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableSpanListener extends ClickableSpan implements View.OnClickListener {

    private final View.OnClickListener mListener;

    public ClickableSpanListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);
    }
}
