/*
 * Binds CompleteOneFragment's four view fields by looking each id up in the inflated view;
 * findRequiredViewAsType fails when a view is missing or of the wrong type. unbind sets those
 * fields back to null and forgets the fragment.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.MyGridView;
import com.pelvolia.xdate.R;

public class CompleteOneFragment_ViewBinding implements Unbinder {
  private CompleteOneFragment target;

  public CompleteOneFragment_ViewBinding(CompleteOneFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.edit_album = Utils.findRequiredViewAsType(source, R.id.edit_album, "field 'edit_album'", MyGridView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    CompleteOneFragment target = this.target;
    // A second unbind throws, because the target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.nextbutton = null;
    target.edit_album = null;
    target.load = null;
  }
}
