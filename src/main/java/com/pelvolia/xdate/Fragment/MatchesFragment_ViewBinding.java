/*
 * Looks up MatchesFragment's empty-state layout, list, loading container and two animation views
 * by id in the given view and stores them in the fragment's fields, throwing if one is missing;
 * unbind() sets the same five fields back to null.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvolia.xdate.R;

public class MatchesFragment_ViewBinding implements Unbinder {
  private MatchesFragment target;

  @UiThread
  public MatchesFragment_ViewBinding(MatchesFragment target, View source) {
    this.target = target;

    target.nomatches = Utils.findRequiredViewAsType(source, R.id.nomatches, "field 'nomatches'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LRecyclerView.class);
    target.loadshow = Utils.findRequiredViewAsType(source, R.id.loadshow, "field 'loadshow'", LinearLayout.class);
    target.load_animator = Utils.findRequiredViewAsType(source, R.id.load_animator, "field 'load_animator'", LottieAnimationView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchesFragment target = this.target;
    // The target is cleared before the fields, so a second unbind finds null and throws rather
    // than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nomatches = null;
    // Once this is null, loadData's network callbacks in MatchesFragment return early instead of
    // updating the list.
    target.recyclerView = null;
    target.loadshow = null;
    target.load_animator = null;
    target.load = null;
  }
}
