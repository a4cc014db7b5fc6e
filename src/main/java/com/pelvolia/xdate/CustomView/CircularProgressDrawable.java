/*
 * Draws a 270° stroked arc that rotates through an infinite, one-second, linear ValueAnimator.
 * Each animation frame stores the angle and invalidates, and draw reads that stored angle. start,
 * stop and isRunning forward to the animator, and hiding the drawable cancels it.
 */
package com.pelvolia.xdate.CustomView;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Spinning arc in one colour, shown while something loads. Its natural size is ten stroke
 * widths.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int strokeWidth;
    private final RectF arcBounds = new RectF();
    /**
     * One full turn per cycle, in degrees.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public CircularProgressDrawable(int color, int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            // invalidateSelf reaches the host through the drawable's Callback, so the arc only
            // redraws while it is attached to a view.
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // Insets by half the stroke so the stroke stays inside the bounds, then squares to the
        // shorter side. Example: bounds 100x60 with stroke 4 become 2..98 x 2..58, and the centred
        // square is 22..78 x 2..58.
        arcBounds.set(getBounds());
        float inset = strokeWidth / 2f;
        arcBounds.inset(inset, inset);
        float size = Math.min(arcBounds.width(), arcBounds.height());
        float cx = arcBounds.centerX();
        float cy = arcBounds.centerY();
        arcBounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        // Canvas angles start at 3 o'clock and run clockwise, so the -90 makes angle 0 start the
        // arc at 12 o'clock; the remaining 90° is the visible gap.
        canvas.drawArc(arcBounds, angle - 90, 270, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Example: a 6px stroke gives a 60x60 natural size.
        return strokeWidth * 10;
    }

    @Override
    public int getIntrinsicHeight() {
        return strokeWidth * 10;
    }

    @Override
    public void start() {
        // ValueAnimator.start restarts from 0, so the check keeps repeated start calls from making
        // the arc jump.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancel leaves the angle where it stopped; the next start begins again from 0.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * Stops spinning once it is no longer shown, e.g. when the ImageView takes another drawable.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Only hiding stops it; becoming visible again does not restart it, so start must be
        // called.
        if (!visible) {
            stop();
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the arc covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
