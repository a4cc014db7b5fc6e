/*
 * Connects SignUpLastFragments' annotated view fields to views of the inflated layout by id and
 * clears them again. The constructor looks up each view with its expected type and fails if it is
 * absent. unbind nulls every field, which is why the fragment's network callbacks check load for
 * null.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class SignUpLastFragments_ViewBinding implements Unbinder {
  private SignUpLastFragments target;

  public SignUpLastFragments_ViewBinding(SignUpLastFragments target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.nextbutton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextbutton'", FontTextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", FontTextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    SignUpLastFragments target = this.target;
    // Calling unbind twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.nextbutton = null;
    target.name = null;
    target.gridView = null;
    target.load = null;
  }
}
