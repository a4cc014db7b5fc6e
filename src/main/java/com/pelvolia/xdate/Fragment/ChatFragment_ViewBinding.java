/*
 * Fills ChatFragment's annotated view fields from views found by id in the inflated root, and
 * clears them again when unbind is called.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type throws, naming the field
    // in the message.
    target.tit = Utils.findRequiredViewAsType(source, R.id.tit, "field 'tit'", FontTextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", RoundImageView.class);
    target.newmessage = Utils.findRequiredView(source, R.id.newmessage, "field 'newmessage'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LRecyclerView.class);
    target.load_animator = Utils.findRequiredViewAsType(source, R.id.load_animator, "field 'load_animator'", LottieAnimationView.class);
    target.loadshow = Utils.findRequiredViewAsType(source, R.id.loadshow, "field 'loadshow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view tree.
    target.tit = null;
    target.image = null;
    target.newmessage = null;
    target.recyclerView = null;
    target.load_animator = null;
    target.loadshow = null;
  }
}
