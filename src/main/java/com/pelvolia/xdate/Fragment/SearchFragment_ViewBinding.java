/*
 * Assigns SearchFragment's view fields from views found by id in the given source view, and nulls
 * them again on unbind. The constructor sets 17 fields, each a required lookup, so a layout
 * lacking any of these ids, or holding a view of another type, makes binding throw. unbind clears
 * the same 17 fields and refuses a second call.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.CustomView.RoundImageView;
import com.pelvolia.xdate.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.nosearch = Utils.findRequiredViewAsType(source, R.id.nosearch, "field 'nosearch'", RelativeLayout.class);
    target.photoremove = Utils.findRequiredViewAsType(source, R.id.photoremove, "field 'photoremove'", RelativeLayout.class);
    target.nonetwork = Utils.findRequiredViewAsType(source, R.id.nonetwork, "field 'nonetwork'", RelativeLayout.class);
    target.completesteps = Utils.findRequiredViewAsType(source, R.id.completesteps, "field 'completesteps'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", RoundImageView.class);
    target.imagehead = Utils.findRequiredViewAsType(source, R.id.imagehead, "field 'imagehead'", RoundImageView.class);
    target.setting = Utils.findRequiredViewAsType(source, R.id.setting, "field 'setting'", ImageView.class);
    target.filterset = Utils.findRequiredViewAsType(source, R.id.filterset, "field 'filterset'", FontTextView.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", FontTextView.class);
    target.takephoto = Utils.findRequiredViewAsType(source, R.id.takephoto, "field 'takephoto'", FontTextView.class);
    target.choosepic = Utils.findRequiredViewAsType(source, R.id.choosepic, "field 'choosepic'", FontTextView.class);
    target.networkset = Utils.findRequiredViewAsType(source, R.id.networkset, "field 'networkset'", FontTextView.class);
    // newmessage is looked up without a type, so it is held as a plain View.
    target.newmessage = Utils.findRequiredView(source, R.id.newmessage, "field 'newmessage'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LRecyclerView.class);
    target.loadshow = Utils.findRequiredViewAsType(source, R.id.loadshow, "field 'loadshow'", LinearLayout.class);
    target.load_animator = Utils.findRequiredViewAsType(source, R.id.load_animator, "field 'load_animator'", LottieAnimationView.class);
    // load and load_animator are separate Lottie views, each bound from its own id.
    target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind call hits the check above and throws.
    this.target = null;

    // Fields are nulled in the same order they were bound, leaving the fragment with no references
    // to its old views.
    target.nosearch = null;
    target.photoremove = null;
    target.nonetwork = null;
    target.completesteps = null;
    target.image = null;
    target.imagehead = null;
    target.setting = null;
    target.filterset = null;
    target.remove = null;
    target.takephoto = null;
    target.choosepic = null;
    target.networkset = null;
    target.newmessage = null;
    target.recyclerView = null;
    target.loadshow = null;
    target.load_animator = null;
    target.load = null;
  }
}
