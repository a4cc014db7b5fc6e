/*
 * An edit text that reports taps on its right-hand compound drawable to a listener and dims itself
 * while pressed. Each ACTION_DOWN is checked against the right drawable's width, measured in from
 * the view's right edge. A hit calls the listener set through setOnDrawableClickListener and
 * returns false, so the view does not take the rest of that gesture. With no listener or no right
 * drawable, touches get the normal edit-text handling.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class DrawableEditText extends AppCompatEditText {
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableClickListener mDrawableListener;

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed state drops opacity to 0.7 as touch feedback. This runs on every state change,
        // so release restores 1.
        setAlpha(isPressed() ? 0.7f : 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mDrawableListener != null) {
                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                // Hit zone example: width 300 and drawable bounds 48 wide accept x ≥ 252. The
                // view's padding is not taken into account.
                if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                    mDrawableListener.onDrawableClick(this);
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnDrawableClickListener(DrawableClickListener listener) {
        this.mDrawableListener = listener;
    }

    public interface DrawableClickListener {
        void onDrawableClick(View target);
    }

}
