/*
 * Shows a short text message as a full-width bar over the top of the screen, which slides down
 * into place and removes itself after a delay. make builds the bar and looks up the frame it will
 * go into; show adds it, starts the slide and schedules the removal.
 */
package com.pelvolia.xdate.CustomView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar that slides in at the top of the screen and goes away by itself. Durations
 * follow Snackbar's: -1 short, 0 long, any positive value is milliseconds.
 */
public class TopSnackBar {

    private static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView barView;
    private final int duration;

    /**
     * The host frame is looked up once here and may be null, in which case show does nothing.
     */
    private TopSnackBar(View view, CharSequence text, int duration) {
        this.parent = findParent(view);
        this.duration = duration;
        Context context = view.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        barView = new TextView(context);
        barView.setText(text);
        barView.setTextColor(Color.WHITE);
        barView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        barView.setBackgroundColor(0xFFFD3438);
        barView.setGravity(Gravity.CENTER);
        barView.setPadding(padding, padding, padding, padding);
    }

    public static TopSnackBar make(View view, int resId, int duration) {
        return new TopSnackBar(view, view.getResources().getText(resId), duration);
    }

    public void show() {
        if (parent == null) {
            return;
        }
        parent.addView(barView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The bar starts 200 px above its place and slides down to it over 200 ms.
        barView.setTranslationY(-200);
        barView.animate().translationY(0).setDuration(200).start();
        // -1 gives 1500 ms, 0 gives 2750 ms, and any other value is used as it is.
        long showTime = duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration;
        barView.postDelayed(this::dismiss, showTime);
    }

    private void dismiss() {
        // Removal runs only while the bar is still attached, so a bar its host has already dropped
        // is left alone.
        if (barView.getParent() != null) {
            ((ViewGroup) barView.getParent()).removeView(barView);
        }
    }

    /**
     * The activity's content frame, or else the top-most frame above the view.
     */
    private static ViewGroup findParent(View view) {
        Context context = view.getContext();
        // Unwraps context wrappers until an Activity or a plain context is reached, because a
        // view's context may wrap the activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                return (ViewGroup) content;
            }
        }
        ViewGroup fallback = null;
        View current = view;
        // Walks up to the root and keeps the last FrameLayout seen, so the result is the highest
        // frame above the view, or null when there is none.
        while (current != null) {
            if (current instanceof FrameLayout) {
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }
}
