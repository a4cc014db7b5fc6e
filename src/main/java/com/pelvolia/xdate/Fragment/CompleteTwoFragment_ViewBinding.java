/*
 * Binds CompleteTwoFragment's three annotated view fields to views in the inflated layout and
 * clears them again. The constructor looks up each id as a required view of the given type. unbind
 * nulls the fields and drops the target, so a second call throws IllegalStateException.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.loopview.LoopView;

public class CompleteTwoFragment_ViewBinding implements Unbinder {
  private CompleteTwoFragment target;

  @UiThread
  public CompleteTwoFragment_ViewBinding(CompleteTwoFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.loopView = Utils.findRequiredViewAsType(source, R.id.loopView, "field 'loopView'", LoopView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompleteTwoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.nextbutton = null;
    target.loopView = null;
  }
}
