/*
 * Clips an image view either to a circle or to a rounded rectangle, chosen by an int type that
 * setType changes. The shape is rebuilt in every onDraw from the area inside the padding, and the
 * image is drawn through it.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is clipped to a circle (type 0, the default) or to a rectangle with
 * rounded corners (type 1).
 */
public class RoundImageView extends AppCompatImageView {

    private static final float CORNER_DP = 8;

    private int type = 0;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Redraws only when the value changes; any value other than 0 gives the rounded rectangle.
     */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        clipPath.reset();
        if (type == 0) {
            // The circle fits the shorter side: a 200 by 120 px content area gives a radius of 60,
            // centred in that area.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        } else {
            // CORNER_DP is converted with screen density, so at density 2 the corners are 16 px.
            float corner = CORNER_DP * getResources().getDisplayMetrics().density;
            clipPath.addRoundRect(bounds, corner, corner, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
