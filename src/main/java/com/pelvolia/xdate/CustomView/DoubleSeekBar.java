/*
 * Holds two int values, minValue ≤ maxValue, inside [rangeMin, rangeMax]. It maps them linearly to
 * x positions between the padded edges, inset by a thumb radius. A touch down picks a thumb; each
 * down or move converts x to a value, limits it by the other thumb, and reports only real changes.
 * setStartingMinMax sets values silently, while reset reports both values.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvolia.xdate.R;

/**
 * A slider with two thumbs that pick a range of whole numbers between rangeMin and rangeMax (XML
 * attributes). Moving a thumb reports the new value through the RangeSliderListener.
 */
public class DoubleSeekBar extends View {

    public interface RangeSliderListener {
        void onMaxChanged(int max);

        void onMinChanged(int min);
    }

    private final int rangeMin;
    private final int rangeMax;
    /**
     * rangeMin ≤ minValue ≤ maxValue ≤ rangeMax always holds, through clamp and the limits in
     * moveThumb.
     */
    private int minValue;
    private int maxValue;
    private RangeSliderListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 11dp; also sets how far the track ends are inset from the padding.
     */
    private final float thumbRadius;

    /** 0 none, 1 the min thumb, 2 the max thumb. */
    private int dragging;

    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleSeekBar);
        rangeMin = a.getInt(R.styleable.DoubleSeekBar_rangeMin, 0);
        // Forces at least one step so the divisor in valueToX is never zero. Example: rangeMin 18
        // and rangeMax 18 in XML give 18..19.
        rangeMax = Math.max(rangeMin + 1, a.getInt(R.styleable.DoubleSeekBar_rangeMax, 100));
        a.recycle();
        minValue = rangeMin;
        maxValue = rangeMax;

        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 11 * density;
        trackPaint.setColor(0xFFCCC8C8);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(getResources().getColor(R.color.main_color));
        rangePaint.setStrokeWidth(3 * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbBorderPaint.setColor(0xFFCCC8C8);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(density);
    }

    /**
     * Places the thumbs without telling the listener.
     */
    public void setStartingMinMax(int min, int max) {
        // Accepts the arguments in either order and clamps them. Example: (50, 20) gives min 20
        // and max 50.
        minValue = clamp(Math.min(min, max));
        maxValue = clamp(Math.max(min, max));
        invalidate();
    }

    public void setRangeSliderListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the thumbs back at both ends and reports the full range.
     */
    public void reset() {
        minValue = rangeMin;
        maxValue = rangeMax;
        invalidate();
        // Reports even when nothing changed, min first and then max.
        if (listener != null) {
            listener.onMinChanged(minValue);
            listener.onMaxChanged(maxValue);
        }
    }

    private int clamp(int value) {
        return Math.max(rangeMin, Math.min(rangeMax, value));
    }

    /**
     * left and right bound the thumb centres, so thumbs at the ends are drawn whole.
     */
    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        // Example: width 300, no padding and a radius of 20 give 20..280; on a range of 0..100,
        // value 25 maps to 20 + 260*25/100 = 85.
        return left() + (right() - left()) * (value - rangeMin) / (float) (rangeMax - rangeMin);
    }

    private int xToValue(float x) {
        // max(1f, …) avoids dividing by zero or a negative span on a view narrower than two
        // thumbs. A touch past either end gives a ratio outside 0..1 and is clamped. Example: x 85
        // gives a ratio of 0.25 and the value 25.
        float ratio = (x - left()) / Math.max(1f, right() - left());
        return clamp(Math.round(rangeMin + ratio * (rangeMax - rangeMin)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Thumb diameter plus vertical padding and 4px; the width follows the parent's spec.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom() + 4);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float minX = valueToX(minValue);
        float maxX = valueToX(maxValue);
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        // The selected span is drawn over the grey track, between the thumbs.
        canvas.drawLine(minX, cy, maxX, cy, rangePaint);
        // Each thumb is a white fill with a thin grey ring drawn on top.
        canvas.drawCircle(minX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(minX, cy, thumbRadius, thumbBorderPaint);
        canvas.drawCircle(maxX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, cy, thumbRadius, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false when disabled lets the touch go to other views.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When both thumbs share a spot, moving the max thumb left would stop at minValue,
                // which is why a touch on the left picks the min thumb.
                float toMin = Math.abs(x - valueToX(minValue));
                float toMax = Math.abs(x - valueToX(maxValue));
                // When the thumbs meet, the side of the touch decides which one moves.
                if (toMin < toMax || (toMin == toMax && x < valueToX(minValue))) {
                    dragging = 1;
                } else {
                    dragging = 2;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touch point on down, not only on move.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After this, moves do nothing until the next down, since moveThumb ignores
                // dragging 0.
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (dragging == 1) {
            // A thumb may not pass the other, but may meet it, so the range can be a single value.
            value = Math.min(value, maxValue);
            // The listener fires only on a real change, so moves that round to the same value stay
            // quiet.
            if (value != minValue) {
                minValue = value;
                invalidate();
                if (listener != null) {
                    listener.onMinChanged(minValue);
                }
            }
        } else if (dragging == 2) {
            value = Math.max(value, minValue);
            if (value != maxValue) {
                maxValue = value;
                invalidate();
                if (listener != null) {
                    listener.onMaxChanged(maxValue);
                }
            }
        }
    }
}
