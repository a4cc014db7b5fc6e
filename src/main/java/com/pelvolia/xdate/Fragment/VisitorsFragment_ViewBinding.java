/*
 * Connects VisitorsFragment's six annotated view fields to views in its inflated layout and clears
 * them again. The constructor looks up each id in the source view and casts it to the field's
 * type, failing with an exception if a view is missing or of another type. unbind nulls every
 * field and drops the target, so a second unbind throws IllegalStateException.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class VisitorsFragment_ViewBinding implements Unbinder {
  private VisitorsFragment target;

  /**
   * The quoted field names appear in the exception message when a lookup fails.
   */
  public VisitorsFragment_ViewBinding(VisitorsFragment target, View source) {
    this.target = target;

    target.novisitors = Utils.findRequiredViewAsType(source, R.id.novisitors, "field 'novisitors'", RelativeLayout.class);
    target.unlocklike = Utils.findRequiredViewAsType(source, R.id.unlocklike, "field 'unlocklike'", FontTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LRecyclerView.class);
    target.loadshow = Utils.findRequiredViewAsType(source, R.id.loadshow, "field 'loadshow'", LinearLayout.class);
    target.load_animator = Utils.findRequiredViewAsType(source, R.id.load_animator, "field 'load_animator'", LottieAnimationView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    VisitorsFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.novisitors = null;
    target.unlocklike = null;
    target.recyclerView = null;
    target.loadshow = null;
    target.load_animator = null;
    target.load = null;
  }
}
