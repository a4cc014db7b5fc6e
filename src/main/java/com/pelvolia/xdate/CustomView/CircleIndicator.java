/*
 * Draws one dot per adapter page of a ViewPager, with the width measured from the dot count.
 * Redrawing follows page selection through a listener that setViewPager registers.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the attached ViewPager; the current page's dot is filled white.
 */
public class CircleIndicator extends View {

    private ViewPager viewPager;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3.5dp radius, and 10dp between neighbouring dot centres.
     */
    private final float radius;
    private final float spacing;

    /**
     * Only repaints; a change in page count is picked up only when setViewPager is called again,
     * since that is what requests a new layout.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 10 * density;
        selectedPaint.setColor(Color.WHITE);
        // Half-transparent white for the unselected dots.
        normalPaint.setColor(0x80FFFFFF);
    }

    /**
     * May be called again after the pager's pages change, to recount the dots.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches the shared listener from the previous pager so it stops repainting this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        // Layout is requested because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or adapter the count is 0, so the view measures to its padding and draws
        // nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus the gaps between them. Example at density 2: radius 7, spacing 20, 3 dots
        // gives 3*14 + 2*6 = 54px plus padding. max(0, …) keeps a zero count from giving a
        // negative gap.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * (spacing - 2 * radius))
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count <= 0) {
            return;
        }
        // Centres the run of dots on the full width. Example: width 54 and total 40 give a startX
        // of 7, so the centres are at 7, 27 and 47.
        float total = (count - 1) * spacing;
        float startX = getWidth() / 2f - total / 2f;
        float cy = getHeight() / 2f;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, i == current ? selectedPaint : normalPaint);
        }
    }
}
