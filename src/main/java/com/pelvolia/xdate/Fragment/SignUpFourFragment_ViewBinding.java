/*
 * Connects SignUpFourFragment's annotated view fields to views of the inflated layout and clears
 * them again. The constructor looks up each view by id and expected type, and
 * findRequiredViewAsType fails if one is absent. unbind nulls every field and works only once.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.loopview.LoopView;

public class SignUpFourFragment_ViewBinding implements Unbinder {
  private SignUpFourFragment target;

  public SignUpFourFragment_ViewBinding(SignUpFourFragment target, View source) {
    this.target = target;

    target.loopView_day = Utils.findRequiredViewAsType(source, R.id.loopView_day, "field 'loopView_day'", LoopView.class);
    target.loopView_mooth = Utils.findRequiredViewAsType(source, R.id.loopView_mooth, "field 'loopView_mooth'", LoopView.class);
    target.loopView_year = Utils.findRequiredViewAsType(source, R.id.loopView_year, "field 'loopView_year'", LoopView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", FontTextView.class);
  }

  @Override
  public void unbind() {
    SignUpFourFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException instead of
    // clearing nothing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loopView_day = null;
    target.loopView_mooth = null;
    target.loopView_year = null;
    target.back = null;
    target.nextbutton = null;
    target.age = null;
  }
}
