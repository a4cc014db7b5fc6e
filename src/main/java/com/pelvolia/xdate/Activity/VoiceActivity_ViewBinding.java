/*
 * Binds VoiceActivity's views by id into its package-visible fields and routes touches on the
 * record area to onVoiceIconTouch, then undoes all of this in unbind. The one-argument constructor
 * uses the window's decor view as the root for the lookups. Each lookup goes through ButterKnife's
 * required-view helpers, so a missing id or a wrong view type fails during binding, and the
 * description strings name the field in that error.
 */
package com.pelvolia.xdate.Activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class VoiceActivity_ViewBinding implements Unbinder {
  private VoiceActivity target;

  /**
   * Kept so that unbind can remove the touch listener it attaches.
   */
  private View yuyinView;

  public VoiceActivity_ViewBinding(VoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VoiceActivity_ViewBinding(final VoiceActivity target, View source) {
    this.target = target;

    View view;
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    // The view is looked up once and then used both for the field cast and for the touch listener.
    view = Utils.findRequiredView(source, R.id.yuyin, "field 'yuyin' and method 'onVoiceIconTouch'");
    target.yuyin = Utils.castView(view, R.id.yuyin, "field 'yuyin'", LinearLayout.class);
    yuyinView = view;
    // Forwards each touch and its return value, so the activity method decides whether the gesture
    // is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onVoiceIconTouch(touchedView, event);
      }
    });
    target.play_pause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'play_pause'", RelativeLayout.class);
    target.holdtip = Utils.findRequiredViewAsType(source, R.id.holdtip, "field 'holdtip'", FontTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", FontTextView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", FontTextView.class);
    target.voice_time = Utils.findRequiredViewAsType(source, R.id.voice_time, "field 'voice_time'", TextView.class);
    target.voice_animator = Utils.findRequiredViewAsType(source, R.id.voice_animator, "field 'voice_animator'", LottieAnimationView.class);
    target.voice_intro_loading = Utils.findRequiredViewAsType(source, R.id.voice_intro_loading, "field 'voice_intro_loading'", LottieAnimationView.class);
    target.vioceplay = Utils.findRequiredViewAsType(source, R.id.vioceplay, "field 'vioceplay'", ImageView.class);
    target.delvoice = Utils.findRequiredViewAsType(source, R.id.delvoice, "field 'delvoice'", ImageView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    VoiceActivity target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.yuyin = null;
    target.play_pause = null;
    target.holdtip = null;
    target.time = null;
    target.save = null;
    target.voice_time = null;
    target.voice_animator = null;
    target.voice_intro_loading = null;
    target.vioceplay = null;
    target.delvoice = null;
    target.load = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    yuyinView.setOnTouchListener(null);
    yuyinView = null;
  }
}
