/*
 * Maps an integer transition code to an enter and exit animation pair and applies it through
 * Activity.overridePendingTransition. That call affects the transition of the activity that was
 * just started or finished, so callers must invoke setNextActivityTransition right after
 * startActivity or finish. A code with no matching case changes nothing, and the system default
 * transition stays in place.
 */
package com.pelvolia.xdate.Utils;

import android.app.Activity;

import com.pelvolia.xdate.R;

public class AnimationProxy {
    /**
     * Codes 0 to 11 are the only values setNextActivityTransition handles; each selects exactly
     * one enter/exit pair in its switch.
     */
    public static final int ANIMATOR_NO_ANIMATION = 0;
    public static final int ANIMATOR_ORIENTATION_LEFT_RIGHT = 1;
    public static final int ANIMATOR_ORIENTATION_UP_DOWN = 2;
    public static final int ANIMATOR_ORIENTATION_DOWN_UP = 3;
    public static final int ANIMATOR_ORIENTATION_TURN_LEFT = 4;
    public static final int ANIMATOR_ORIENTATION_TURN_RIGHT = 5;
    public static final int ANIMATOR_ORIENTATION_LEFT_FADE = 6;
    public static final int ANIMATOR_ORIENTATION_FADE = 7;
    public static final int ANIMATOR_ORIENTATION_RIGHT_OUT = 8;
    public static final int ANIMATOR_ORIENTATION_LEFT_IN = 9;
    public static final int ANIMATOR_ORIENTATION_FADE_OUT = 10;
    public static final int ANIMATOR_ORIENTATION_RIGHT_LEFT = 11;

    public static final int ANIMATION_REQUEST_CHRISTMAS = 1;


    /**
     * The first resource passed to overridePendingTransition animates the incoming activity and
     * the second animates the outgoing one.
     */
    public static void setNextActivityTransition(Activity context, int type) {
        switch (type) {
            case ANIMATOR_NO_ANIMATION:
                context.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                break;
            case ANIMATOR_ORIENTATION_LEFT_RIGHT:
                context.overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
                break;
            case ANIMATOR_ORIENTATION_UP_DOWN:
                // UP_DOWN animates only the incoming activity, while DOWN_UP animates only the
                // outgoing one, with the other side set to no_anim.
                context.overridePendingTransition(R.anim.popmenu_up, R.anim.no_anim);
                break;
            case ANIMATOR_ORIENTATION_DOWN_UP:
                context.overridePendingTransition(R.anim.no_anim, R.anim.popmenu_down);
                break;
            case ANIMATOR_ORIENTATION_TURN_LEFT:
                // The two turn codes take their resources from R.animator instead of R.anim, and
                // they mirror each other: in from the right and out to the left, versus in from
                // the left and out to the right.
                context.overridePendingTransition(R.animator.turn_in_right, R.animator.turn_out_left);
                break;
            case ANIMATOR_ORIENTATION_TURN_RIGHT:
                context.overridePendingTransition(R.animator.turn_in_left, R.animator.turn_out_right);
                break;
            case ANIMATOR_ORIENTATION_LEFT_FADE:
                context.overridePendingTransition(R.anim.enter_left, R.anim.fade_out);
                break;
            case ANIMATOR_ORIENTATION_FADE:
                context.overridePendingTransition(R.anim.fade_in_center, R.anim.fade_out);
                break;
            case ANIMATOR_ORIENTATION_RIGHT_OUT:
                context.overridePendingTransition(R.anim.no_anim, R.anim.exit_right);
                break;
            case ANIMATOR_ORIENTATION_LEFT_IN:
                context.overridePendingTransition(R.anim.enter_left, R.anim.no_anim);
                break;
            case ANIMATOR_ORIENTATION_FADE_OUT:
                context.overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
                break;
            case ANIMATOR_ORIENTATION_RIGHT_LEFT:
                // RIGHT_LEFT pairs enter_right with exit_right, while LEFT_RIGHT above pairs
                // enter_left with exit_left.
                context.overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                break;

        }
    }
}
