/*
 * Connects CompleteFourFragment's annotated fields to views in its inflated layout and later
 * disconnects them. The constructor looks up each id in the source view and assigns the result to
 * the matching field, failing if a view is missing or has the wrong type. unbind sets every field
 * and the held target to null.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class CompleteFourFragment_ViewBinding implements Unbinder {
  private CompleteFourFragment target;

  public CompleteFourFragment_ViewBinding(CompleteFourFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", FontTextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", FontTextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", FontTextView.class);
    target.text4 = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4'", FontTextView.class);
    target.text5 = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5'", FontTextView.class);
    target.text6 = Utils.findRequiredViewAsType(source, R.id.text6, "field 'text6'", FontTextView.class);
    target.text7 = Utils.findRequiredViewAsType(source, R.id.text7, "field 'text7'", FontTextView.class);
    target.text8 = Utils.findRequiredViewAsType(source, R.id.text8, "field 'text8'", FontTextView.class);
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    CompleteFourFragment target = this.target;
    // A second call finds the target already null and throws IllegalStateException, so each
    // binding may be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields is what lets the fragment's callbacks detect a destroyed view through
    // load == null.
    target.back = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
    target.text5 = null;
    target.text6 = null;
    target.text7 = null;
    target.text8 = null;
    target.load = null;
  }
}
