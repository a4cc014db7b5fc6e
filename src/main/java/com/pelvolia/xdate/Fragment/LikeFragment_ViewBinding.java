/*
 * Binds LikeFragment's avatar image, tab bar and newmessage view to views in the inflated layout
 * and clears them again. Each lookup is required, and newmessage is bound as a plain View. unbind
 * nulls the fields and drops the target, so a second call throws IllegalStateException.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.R;

public class LikeFragment_ViewBinding implements Unbinder {
  private LikeFragment target;

  @UiThread
  public LikeFragment_ViewBinding(LikeFragment target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", RoundImageView.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.like_tabs, "field 'mTablayout'", TabLayout.class);
    target.newmessage = Utils.findRequiredView(source, R.id.newmessage, "field 'newmessage'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LikeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.mTablayout = null;
    target.newmessage = null;
  }
}
