/*
 * Connects SignUpFirstFragment's @BindView fields to views in the inflated layout and later clears
 * them. ButterKnife.bind creates it in onCreateView, and the fragment's onDestroyView calls
 * unbind. findRequiredView throws when an ID is missing from the layout, and
 * findRequiredViewAsType also checks the view's type, so a layout mismatch fails at bind time
 * rather than on a later tap.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.CustomView.EditTextView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class SignUpFirstFragment_ViewBinding implements Unbinder {
  private SignUpFirstFragment target;

  /**
   * The lookups run in the constructor, so every field is set before onCreateView attaches any
   * listener.
   */
  public SignUpFirstFragment_ViewBinding(SignUpFirstFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.code_get = Utils.findRequiredViewAsType(source, R.id.code_get, "field 'code_get'", FontTextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditTextView.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditTextView.class);
    target.number_country = Utils.findRequiredViewAsType(source, R.id.number_country, "field 'number_country'", FontTextView.class);
    target.small = Utils.findRequiredView(source, R.id.small, "field 'small'");
    target.big = Utils.findRequiredView(source, R.id.big, "field 'big'");
    target.small1 = Utils.findRequiredView(source, R.id.small1, "field 'small1'");
    target.big1 = Utils.findRequiredView(source, R.id.big1, "field 'big1'");
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    SignUpFirstFragment target = this.target;
    // Clearing target on the first call makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.nextbutton = null;
    target.code_get = null;
    target.code = null;
    target.phone_number = null;
    target.number_country = null;
    target.small = null;
    target.big = null;
    target.small1 = null;
    target.big1 = null;
    target.load = null;
  }
}
