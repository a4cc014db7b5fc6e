/*
 * Wires the fragment's annotated view fields to views in the inflated layout and routes touches on
 * the record button to onVoiceIconTouch. The constructor runs from ButterKnife.bind in
 * onCreateView. onDestroyView later calls unbind on the returned object, which clears the fields
 * and the touch listener.
 */
package com.pelvolia.xdate.Fragment;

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

public class CompleteLastFragment_ViewBinding implements Unbinder {
  private CompleteLastFragment target;

  /**
   * Kept so that unbind can remove the touch listener it set.
   */
  private View yuyinTouchView;

  public CompleteLastFragment_ViewBinding(final CompleteLastFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with a message naming the field if the id is missing or the
    // view has another type.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    // The view is looked up once and used for both the field and the touch listener.
    view = Utils.findRequiredView(source, R.id.yuyin, "field 'yuyin' and method 'onVoiceIconTouch'");
    target.yuyin = Utils.castView(view, R.id.yuyin, "field 'yuyin'", LinearLayout.class);
    yuyinTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onVoiceIconTouch(touchedView, event);
      }
    });
    target.play_pause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'play_pause'", RelativeLayout.class);
    target.holdtip = Utils.findRequiredViewAsType(source, R.id.holdtip, "field 'holdtip'", FontTextView.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", FontTextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", FontTextView.class);
    target.descreble = Utils.findRequiredViewAsType(source, R.id.descreble, "field 'descreble'", FontTextView.class);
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
    CompleteLastFragment target = this.target;
    // A second unbind throws. The target is cleared before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.yuyin = null;
    target.play_pause = null;
    target.holdtip = null;
    target.tv1 = null;
    target.tv2 = null;
    target.descreble = null;
    target.time = null;
    target.save = null;
    target.voice_time = null;
    target.voice_animator = null;
    target.voice_intro_loading = null;
    target.vioceplay = null;
    target.delvoice = null;
    target.load = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    yuyinTouchView.setOnTouchListener(null);
    yuyinTouchView = null;
  }
}
