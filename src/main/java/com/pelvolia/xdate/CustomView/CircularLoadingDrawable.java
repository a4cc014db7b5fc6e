/*
 * Draws a circular progress indicator with a fixed 50 px radius, centered in the width and height
 * given at construction. It draws an outline ring, a filled disc just inside it, and then a pie
 * wedge that sweeps clockwise from the top in proportion to progress. All of these share one
 * Paint, which also receives alpha and color filter changes.
 */
package com.pelvolia.xdate.CustomView;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularLoadingDrawable extends Drawable {

    private int radius = 50;
    private Paint mPaint = new Paint();
    private int width, height;
    //背景颜色
    private int mBackgroundColor;

    //进度条颜色
    private int mColor;

    //圆心位置
    private int centerX;
    private int centerY;

    //进度，取值范围[0,1]
    private float mProgress;


    public CircularLoadingDrawable(int width, int height, int color, int backgroundColor, float progress) {
        mPaint.setAntiAlias(true);
        this.mColor = color;
        this.mBackgroundColor = backgroundColor;
        this.mProgress = progress;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: width 200 and height 120 put the center at (100, 60).
        centerX = width / 2;
        centerY = height / 2;

        //画圆
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        mPaint.setColor(-1436656034);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius - 2, mPaint);


        mPaint.setColor(mColor);
        // The wedge's bounds are inset 2 px, giving an effective radius of 48. Drawing starts at
        // -90 degrees, which is the top. With a progress of 0.25 the sweep is 90 degrees, ending
        // at the three o'clock position.
        RectF rectF = new RectF(centerX - radius + 2, centerY - radius + 2, centerX + radius - 2, centerY + radius - 2);
        canvas.drawArc(rectF, -90, 360 * mProgress , true, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return -2;
    }
}
