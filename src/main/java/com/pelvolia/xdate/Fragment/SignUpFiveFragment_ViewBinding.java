/*
 * Connects SignUpFiveFragment's back, next and location fields to the inflated layout and nulls
 * them on unbind, which onDestroyView calls. A missing ID or a wrong view type fails at bind time,
 * and a second unbind throws IllegalStateException.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class SignUpFiveFragment_ViewBinding implements Unbinder {
  private SignUpFiveFragment target;

  public SignUpFiveFragment_ViewBinding(SignUpFiveFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", FontTextView.class);
  }

  @Override
  public void unbind() {
    SignUpFiveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.nextbutton = null;
    target.location = null;
  }
}
