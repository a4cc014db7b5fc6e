/*
 * Copies the tab layout and the linear layout from LikesFragment's view into that fragment's
 * fields, and unbind() sets both fields back to null and forgets the fragment.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.R;

public class LikesFragment_ViewBinding implements Unbinder {
  private LikesFragment target;

  @UiThread
  public LikesFragment_ViewBinding(LikesFragment target, View source) {
    this.target = target;

    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.connections_tabs, "field 'mTablayout'", TabLayout.class);
    target.lin = Utils.findRequiredViewAsType(source, R.id.lin, "field 'lin'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LikesFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTablayout = null;
    target.lin = null;
  }
}
