/*
 * ButterKnife binding for SignUpSecondFragment. The constructor looks up the back, Next and
 * nickname views in the inflated layout and writes them into the fragment's fields, and unbind
 * nulls those fields again.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvolia.xdate.CustomView.ExTextInputLayout;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class SignUpSecondFragment_ViewBinding implements Unbinder {
  private SignUpSecondFragment target;

  @UiThread
  public SignUpSecondFragment_ViewBinding(SignUpSecondFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or has another view type,
    // so a layout change fails at bind time.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.nickInput = Utils.findRequiredViewAsType(source, R.id.nikename, "field 'nickInput'", ExTextInputLayout.class);
  }

  @Override
  public void unbind() {
    SignUpSecondFragment target = this.target;
    // A second unbind on the same instance is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.nextbutton = null;
    target.nickInput = null;
  }
}
