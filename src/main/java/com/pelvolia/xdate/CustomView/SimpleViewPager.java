/*
 * Gives a pager a fixed page-change scroll time by swapping its internal scroller, through
 * reflection, for one that always uses a given duration. The swap happens only when
 * setViewPagerScrollerDuraTion is called; until then the pager scrolls with its usual timing.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll takes a set time.
 */
public class SimpleViewPager extends ViewPager {

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ViewPager keeps its Scroller private, so a fixed-duration one is put in its place.
     */
    public void setViewPagerScrollerDuraTion(int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // Reusing the pager's own static interpolator keeps the motion curve and changes only
            // the duration.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            scrollerField.set(this, new FixedDurationScroller(getContext(), interpolator, duration));
        } catch (Exception e) {
            // If either field cannot be found or set, the pager keeps its existing scroller and
            // default timing.
            Log.w("SimpleViewPager", "Cannot set the scroll duration", e);
        }
    }

    private static class FixedDurationScroller extends Scroller {
        private final int duration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        /**
         * Both overloads pass the stored duration in milliseconds, so the time the pager asks for
         * is dropped.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
