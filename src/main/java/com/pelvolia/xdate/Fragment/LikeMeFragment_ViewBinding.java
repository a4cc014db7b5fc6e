/*
 * Finds each view field of LikeMeFragment in the inflated layout by id and assigns it, failing
 * with an error naming the field if a view is missing or of another type. unbind() nulls the same
 * fields.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvolia.xdate.R;

public class LikeMeFragment_ViewBinding implements Unbinder {
  private LikeMeFragment target;

  public LikeMeFragment_ViewBinding(LikeMeFragment target, View source) {
    this.target = target;

    target.nolikeme = Utils.findRequiredViewAsType(source, R.id.nolikeme, "field 'nolikeme'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LRecyclerView.class);
    target.loadshow = Utils.findRequiredViewAsType(source, R.id.loadshow, "field 'loadshow'", LinearLayout.class);
    target.load_animator = Utils.findRequiredViewAsType(source, R.id.load_animator, "field 'load_animator'", LottieAnimationView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    LikeMeFragment target = this.target;
    // target is cleared on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nolikeme = null;
    target.recyclerView = null;
    target.loadshow = null;
    target.load_animator = null;
    target.load = null;
  }
}
