/*
 * Draws a column of strings around a fixed middle band and turns touches into a float scroll
 * offset in pixels. Drags move the offset directly. On release, a fling or a tap picks a target
 * row, and settleTo animates to it; only a settle that runs to its end updates selectedIndex and
 * calls the listener. setItems and setCurrentPosition jump without notifying. A new touch or a
 * jump first cancels any running settle, so only one animator writes the offset at a time.
 */
package com.pelvolia.xdate.loopview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle, between the two divider lines, is the
 * selected one; dragging, flinging or tapping an item scrolls the wheel, and when it comes to
 * rest on an item the listener is told its index. setCurrentPosition moves the wheel silently.
 */
public class LoopView extends View {

    private List<String> items = new ArrayList<>();
    /**
     * The number of rows the view asks for in height; setItemsVisibleCount keeps it odd and at
     * least 3.
     */
    private int visibleCount = 7;
    private int centerTextColor = 0xFF1A1919;
    private int outerTextColor = 0xFFCCC8C8;
    private int dividerColor = 0xFFCCC8C8;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final int touchSlop;

    /** Scroll position in pixels: index * itemHeight when at rest on an index. */
    private float scrollPosition;
    /**
     * Index of the last row the wheel came to rest on, or the one set by setCurrentPosition or
     * setItems.
     */
    private int selectedIndex;
    private OnItemSelectedListener listener;

    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private float downY;
    private float lastY;
    private boolean dragging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        // Rows are 2.2 text heights tall: with 36 px text, a row is 79.2 px.
        itemHeight = textSize * 2.2f;
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize * 0.9f);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        // Dividers are at least one pixel wide, and about one dp wide on denser screens.
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        applyColors();
    }

    public void setItems(List<String> items) {
        cancelSettle();
        // The list is kept, not copied, and null becomes an empty list. A selection past the new
        // end is pulled back to the last row, or to 0 for an empty list.
        this.items = items == null ? new ArrayList<>() : items;
        if (selectedIndex >= this.items.size()) {
            selectedIndex = Math.max(0, this.items.size() - 1);
        }
        scrollPosition = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        applyColors();
    }

    public void setOuterTextColor(int color) {
        outerTextColor = color;
        applyColors();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        applyColors();
    }

    /**
     * An odd count keeps the selected item in the middle; even counts are rounded up.
     */
    public void setItemsVisibleCount(int count) {
        // For example, 4 becomes 5, 2 becomes 3 and 1 becomes 3.
        visibleCount = Math.max(3, count % 2 == 0 ? count + 1 : count);
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // Out-of-range positions are ignored, and the listener is not called either way.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Cancelled first so that a running settle cannot overwrite the new position.
        cancelSettle();
        selectedIndex = position;
        scrollPosition = position * itemHeight;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void applyColors() {
        centerPaint.setColor(centerTextColor);
        outerPaint.setColor(outerTextColor);
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 7 rows of 79.2 px ask for 554 px, which resolveSize may shrink under an
        // AT_MOST spec or replace under EXACTLY.
        int height = (int) (itemHeight * visibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);

        // Row i's centre sits at centerY + i * itemHeight - scrollPosition. Rows from half a view
        // above the offset to half a view below it are visible, and one extra row is drawn on each
        // side. The loop skips negative and past-the-end indices.
        int first = (int) Math.floor((scrollPosition - centerY) / itemHeight) - 1;
        int last = (int) Math.ceil((scrollPosition + centerY) / itemHeight) + 1;
        for (int i = Math.max(0, first); i <= last && i < items.size(); i++) {
            float y = centerY + i * itemHeight - scrollPosition;
            // The row within half a row of the middle gets the larger centre paint; every other
            // row uses the smaller outer paint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = center ? centerPaint : outerPaint;
            // ascent is negative, so this shifts the baseline to centre the glyphs vertically on
            // y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(items.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the gesture is declined, so no tracker is obtained.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettle();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop counts as a tap, not a drag.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down lowers the offset and shows earlier rows; clamp stops
                    // the offset at the first and last rows.
                    scrollPosition = clamp(scrollPosition - (event.getY() - lastY));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // The fling lands where 0.25 s at the release velocity would carry it: an
                    // upward velocity of -2000 px/s adds 500 px, about 6 rows of 79.2 px.
                    target = scrollPosition - velocityTracker.getYVelocity() * 0.25f;
                } else {
                    // A tap moves the tapped item to the middle.
                    target = scrollPosition + (event.getY() - getHeight() / 2f);
                }
                recycleTracker();
                // The clamped target is rounded to the nearest row: a tap 100 px below the middle
                // at offset 0 gives round(100 / 79.2) = 1.
                settleTo(Math.round(clamp(target) / itemHeight));
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                // A cancelled gesture snaps to the row nearest to where the drag stopped.
                settleTo(Math.round(scrollPosition / itemHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float clamp(float position) {
        // The highest offset puts the last row in the middle; with one item it is 0.
        return Math.max(0, Math.min(position, (items.size() - 1) * itemHeight));
    }

    private void settleTo(final int index) {
        cancelSettle();
        // The settle runs even when the target is the current row, so a tap on the middle row
        // tells the listener again.
        settleAnimator = ValueAnimator.ofFloat(scrollPosition, index * itemHeight);
        settleAnimator.setDuration(250);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(animation -> {
            scrollPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd, so this flag keeps a cancelled
            // settle from selecting its target.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                selectedIndex = index;
                scrollPosition = index * itemHeight;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            // Returns the tracker to the system pool; the next touch event obtains a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running settle so it no longer updates a view that has left the window.
        cancelSettle();
        super.onDetachedFromWindow();
    }
}
