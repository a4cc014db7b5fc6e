/*
 * Clips an image view to a rounded rectangle whose four corner radii are set one by one. Each
 * setter turns its dp value into pixels and asks for a redraw; onDraw then builds the clip path
 * from the current size and radii before the normal image drawing runs.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with a radius (in dp) for each corner; the picture is clipped to that shape.
 */
public class RoundCornerImageView extends AppCompatImageView {

    private float leftTopRadius;
    private float rightTopRadius;
    private float leftBottomRadius;
    private float rightBottomRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float[] radii = new float[8];

    /**
     * Only views created in code get CENTER_CROP here; inflated ones keep the scale type from
     * their attributes.
     */
    public RoundCornerImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLeftTopRadius(int radius) {
        leftTopRadius = dp(radius);
        invalidate();
    }

    public void setRightTopRadius(int radius) {
        rightTopRadius = dp(radius);
        invalidate();
    }

    public void setLeftBottomRadius(int radius) {
        leftBottomRadius = dp(radius);
        invalidate();
    }

    public void setRightBottomRadius(int radius) {
        rightBottomRadius = dp(radius);
        invalidate();
    }

    /**
     * Scales by screen density, so 8 dp on a density-3 screen gives 24 px.
     */
    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // addRoundRect reads the array as x/y pairs going clockwise from top-left, so slots 4-5
        // hold bottom-right and 6-7 bottom-left; equal x and y give circular corners.
        radii[0] = radii[1] = leftTopRadius;
        radii[2] = radii[3] = rightTopRadius;
        radii[4] = radii[5] = rightBottomRadius;
        radii[6] = radii[7] = leftBottomRadius;
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from cutting anything drawn after this
        // view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
