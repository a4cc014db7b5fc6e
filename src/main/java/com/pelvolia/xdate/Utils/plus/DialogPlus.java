/*
 * Builds a dimmed full-screen dialog around the view a Holder returns, and animates it in and out.
 * The Builder gathers the options, and create() passes it to the constructor. The constructor asks
 * the holder for its view at once, places it at the top, bottom or centre of a half-transparent
 * black FrameLayout, and wraps that in a translucent Dialog. show() and dismiss() both work
 * through the content view's animation. dismiss() closes the Dialog only after the out animation
 * has ended, and isDismissing keeps a second dismiss from starting meanwhile.
 */
package com.pelvolia.xdate.Utils.plus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.pelvolia.xdate.R;

/**
 * A sheet or centred box shown over the screen in a full-screen, see-through Dialog. The content
 * comes from a Holder and is built at create(), so its views can be looked up before show().
 * Tapping the dimmed area or pressing back closes it when it is cancelable.
 */
public class DialogPlus {

    public enum Gravity {
        TOP, BOTTOM, CENTER
    }

    private final Context context;
    private final Holder holder;
    private final Dialog dialog;
    private final FrameLayout rootView;
    private final View contentView;
    private final boolean cancelable;
    private final int inAnimation;
    private final int outAnimation;
    /**
     * True from the start of the out animation until the window is closed; show() clears it as
     * well.
     */
    private boolean isDismissing;

    public DialogPlus(Builder builder) {
        context = builder.context;
        holder = builder.holder;
        cancelable = builder.cancelable;

        // Animation id 0 means unset. A BOTTOM sheet then slides with popmenu_up and popmenu_down,
        // while TOP and CENTER fade, so a TOP dialog built without animations gets fade_in_center
        // and fade_out.
        boolean bottom = builder.gravity == Gravity.BOTTOM;
        inAnimation = builder.inAnimation != 0 ? builder.inAnimation
                : (bottom ? R.anim.popmenu_up : R.anim.fade_in_center);
        outAnimation = builder.outAnimation != 0 ? builder.outAnimation
                : (bottom ? R.anim.popmenu_down : R.anim.fade_out);

        rootView = new FrameLayout(context);
        // Alpha 0x80 over black dims the screen behind the content to about half.
        rootView.setBackgroundColor(0x80000000);
        // Only taps on the dimmed area around the content reach this listener; when the dialog is
        // not cancelable they are swallowed and nothing happens.
        rootView.setOnClickListener(v -> {
            if (cancelable) {
                dismiss();
            }
        });

        // The holder's getView runs here, before its setBackgroundColor below, so the colour lands
        // on views that already exist. A holder must be set on the Builder, or this call throws
        // NullPointerException.
        contentView = holder.getView(LayoutInflater.from(context), rootView, builder.gravity);
        // The content swallows its own taps, so only taps on the dimmed area close the dialog.
        contentView.setClickable(true);
        // An explicit colour resource wins. Without one, TOP and BOTTOM sheets get white, and a
        // CENTER box keeps whatever its layout gives it.
        if (builder.backgroundColorResourceId != 0) {
            holder.setBackgroundColor(context.getResources().getColor(builder.backgroundColorResourceId));
        } else if (builder.gravity != Gravity.CENTER) {
            holder.setBackgroundColor(Color.WHITE);
        }
        // Full width and the content's own height, pinned by gravity inside the dimmed root;
        // margins are applied left, top, right, bottom, in the Builder's order.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                toGravity(builder.gravity));
        params.setMargins(builder.margins[0], builder.margins[1], builder.margins[2], builder.margins[3]);
        rootView.addView(contentView, params);

        // Click wiring starts at the holder's inflated view. For ViewHolder that is only the
        // content layout, so its header and footer get no listener.
        if (builder.onClickListener != null) {
            assignClickListener(holder.getInflatedView(), builder.onClickListener);
        }

        // Back goes to the animated dismiss instead of the Dialog's immediate close, and is
        // ignored when the dialog is not cancelable.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (cancelable) {
                    DialogPlus.this.dismiss();
                }
            }
        };
        dialog.setCancelable(cancelable);
        dialog.setContentView(rootView);
        // A transparent window stretched to the full screen lets the dimmed root view cover
        // everything behind it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public View getHolderView() {
        return holder.getInflatedView();
    }

    /**
     * Searches the view the holder returned, so header and footer views are found too.
     */
    public View findViewById(int resourceId) {
        return contentView.findViewById(resourceId);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        // Cleared so that a show after an interrupted dismiss is not blocked by the old flag.
        isDismissing = false;
        dialog.show();
        contentView.startAnimation(AnimationUtils.loadAnimation(context, inAnimation));
    }

    /**
     * Plays the out animation, then closes the window.
     */
    public void dismiss() {
        if (isDismissing || !dialog.isShowing()) {
            return;
        }
        isDismissing = true;
        Animation animation = AnimationUtils.loadAnimation(context, outAnimation);
        // Keeps the content in its final out-animation state until the window closes, instead of
        // snapping back for a frame.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Posted so the Dialog closes after the animation callback returns. Clearing the
                // animation and the flag afterwards leaves the view ready for the next show().
                rootView.post(() -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    contentView.clearAnimation();
                    isDismissing = false;
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        contentView.startAnimation(animation);
    }

    /**
     * BOTTOM, and any value not named here, maps to android.view.Gravity.BOTTOM.
     */
    private static int toGravity(Gravity gravity) {
        switch (gravity) {
            case TOP:
                return android.view.Gravity.TOP;
            case CENTER:
                return android.view.Gravity.CENTER;
            default:
                return android.view.Gravity.BOTTOM;
        }
    }

    /**
     * Every view with an id in the content reports its clicks to the listener; list views keep
     * their item clicks.
     */
    private void assignClickListener(View view, OnClickListener listener) {
        if (view == null) {
            return;
        }
        // An AdapterView's children are its rows, so the walk does not enter it. It also gets no
        // click listener itself, because AdapterView rejects setOnClickListener with an exception;
        // its item clicks stay with its own listener.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assignClickListener(group.getChildAt(i), listener);
            }
        }
        // Only views with an id are wired, so the listener can tell them apart by v.getId(). Each
        // wrapper passes this DialogPlus along, so the listener can dismiss it.
        if (view.getId() != View.NO_ID && !(view instanceof AdapterView)) {
            view.setOnClickListener(v -> listener.onClick(DialogPlus.this, v));
        }
    }

    public static class Builder {
        private final Context context;
        private Holder holder;
        /**
         * Defaults: a cancelable bottom sheet, zero margins, default animations (0) and no
         * background colour resource (0).
         */
        private Gravity gravity = Gravity.BOTTOM;
        private boolean cancelable = true;
        private final int[] margins = new int[4];
        private int inAnimation;
        private int outAnimation;
        private OnClickListener onClickListener;
        private int backgroundColorResourceId;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setContentHolder(Holder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMargins(int left, int top, int right, int bottom) {
            margins[0] = left;
            margins[1] = top;
            margins[2] = right;
            margins[3] = bottom;
            return this;
        }

        public Builder setInAnimation(int animResource) {
            this.inAnimation = animResource;
            return this;
        }

        public Builder setOutAnimation(int animResource) {
            this.outAnimation = animResource;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setBackgroundColorResourceId(int colorResourceId) {
            this.backgroundColorResourceId = colorResourceId;
            return this;
        }

        /**
         * Each call builds a new DialogPlus and asks the holder to build its view again.
         */
        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
