/*
 * Binds CompleteThreeFragment's back view and its three option views from the inflated layout by
 * id, and fails if any is missing or of the wrong type. unbind nulls all four fields and releases
 * the fragment.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class CompleteThreeFragment_ViewBinding implements Unbinder {
  private CompleteThreeFragment target;

  public CompleteThreeFragment_ViewBinding(CompleteThreeFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.Straight = Utils.findRequiredViewAsType(source, R.id.Straight, "field 'Straight'", FontTextView.class);
    target.Lesbian = Utils.findRequiredViewAsType(source, R.id.Lesbian, "field 'Lesbian'", FontTextView.class);
    target.Gay = Utils.findRequiredViewAsType(source, R.id.Gay, "field 'Gay'", FontTextView.class);
  }

  @Override
  public void unbind() {
    CompleteThreeFragment target = this.target;
    // Only one unbind is allowed, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.Straight = null;
    target.Lesbian = null;
    target.Gay = null;
  }
}
