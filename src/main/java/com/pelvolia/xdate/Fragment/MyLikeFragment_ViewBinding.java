/*
 * Assigns MyLikeFragment's four bound view fields from views found by id in the inflated layout,
 * and nulls them again on unbind.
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

public class MyLikeFragment_ViewBinding implements Unbinder {
  private MyLikeFragment target;

  public MyLikeFragment_ViewBinding(MyLikeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is of a different type.
    target.nomylike = Utils.findRequiredViewAsType(source, R.id.nomylike, "field 'nomylike'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LRecyclerView.class);
    target.loadshow = Utils.findRequiredViewAsType(source, R.id.loadshow, "field 'loadshow'", LinearLayout.class);
    target.load_animator = Utils.findRequiredViewAsType(source, R.id.load_animator, "field 'load_animator'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    MyLikeFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nomylike = null;
    target.recyclerView = null;
    target.loadshow = null;
    target.load_animator = null;
  }
}
