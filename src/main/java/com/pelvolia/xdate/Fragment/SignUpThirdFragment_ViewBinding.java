/*
 * ButterKnife binding for SignUpThirdFragment. The constructor fills the back, male and female
 * fields from the inflated layout and throws if an id is missing or has the wrong type. unbind
 * nulls those fields, and calling it twice on one instance raises IllegalStateException.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class SignUpThirdFragment_ViewBinding implements Unbinder {
  private SignUpThirdFragment target;

  @UiThread
  public SignUpThirdFragment_ViewBinding(SignUpThirdFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.male = Utils.findRequiredViewAsType(source, R.id.male, "field 'male'", FontTextView.class);
    target.female = Utils.findRequiredViewAsType(source, R.id.female, "field 'female'", FontTextView.class);
  }

  @Override
  public void unbind() {
    SignUpThirdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.male = null;
    target.female = null;
  }
}
