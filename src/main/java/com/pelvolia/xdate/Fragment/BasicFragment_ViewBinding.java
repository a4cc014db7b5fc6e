/*
 * Connects a BasicFragment to the views of its inflated layout. The constructor finds eleven
 * required views and assigns them to the fragment's fields, then attaches click listeners to eight
 * more views that forward to the fragment's handler methods. The eight view fields keep those
 * clickable views so unbind can detach their listeners later. The constructor must run before
 * unbind, and unbind may run only once; afterwards the fragment holds none of these view
 * references.
 */
package com.pelvolia.xdate.Fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.R;

public class BasicFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks that the bindings were already
     * released.
     */
    private BasicFragment target;

    /**
     * Each of these fields holds a view found in the constructor purely so unbind can remove the
     * listener attached to it.
     */
    private View view7f090226;

    private View view7f090145;

    private View view7f090276;

    private View view7f09007e;

    private View view7f0901db;

    private View view7f090160;

    private View view7f0902cf;

    private View view7f090084;

    public BasicFragment_ViewBinding(final BasicFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException if the id is missing from source or the view is
        // not of the given class; the quoted description names the field in that error message.
        target.albumView = Utils.findRequiredViewAsType(source, R.id.profile_edit_album, "field 'albumView'", GridView.class);
        target.nikename = Utils.findRequiredViewAsType(source, R.id.nikename, "field 'nikename'", EditText.class);
        target.genertxt = Utils.findRequiredViewAsType(source, R.id.genertxt, "field 'genertxt'", FontTextView.class);
        target.voiceIntroLengthView = Utils.findRequiredViewAsType(source, R.id.profile_edit_voice_intro_length, "field 'voiceIntroLengthView'", TextView.class);
        target.birthtxt = Utils.findRequiredViewAsType(source, R.id.birthtxt, "field 'birthtxt'", FontTextView.class);
        target.locationtxt = Utils.findRequiredViewAsType(source, R.id.locationtxt, "field 'locationtxt'", FontTextView.class);
        target.heighttxt = Utils.findRequiredViewAsType(source, R.id.heighttxt, "field 'heighttxt'", FontTextView.class);
        target.sexualtxt = Utils.findRequiredViewAsType(source, R.id.sexualtxt, "field 'sexualtxt'", FontTextView.class);
        target.bodytxt = Utils.findRequiredViewAsType(source, R.id.bodytxt, "field 'bodytxt'", FontTextView.class);
        // voiceFrame is only needed as a plain View, so it is looked up without a type check.
        target.voiceFrame = Utils.findRequiredView(source, R.id.profile_edit_voice, "field 'voiceFrame'");
        target.load = Utils.findRequiredViewAsType(source, R.id.load, "field 'load'", LottieAnimationView.class);
        // The shared local view is stored into its field before the listener is set, so unbind can
        // reach every view that received a listener.
        view = Utils.findRequiredView(source, R.id.name, "method 'onNameClick'");
        view7f090226 = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has processed the
        // re-enable posted by the first one, so a quick double tap runs onNameClick once; unlike
        // the other handlers, it receives no view argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNameClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.gender, "method 'onGenderClick'");
        view7f090145 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGenderClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.profile_edit_voice_intro, "method 'onVoiceIntroClick'");
        view7f090276 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVoiceIntroClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.birth, "method 'onBirthClick'");
        view7f09007e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirthClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.location, "method 'onLocationClick'");
        view7f0901db = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocationClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.height, "method 'onHeightClick'");
        view7f090160 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHeightClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sexual, "method 'onSexualClick'");
        view7f0902cf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSexualClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.body, "method 'onBodyClick'");
        view7f090084 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBodyClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied and the field is nulled first, so a second call finds null and
        // throws instead of clearing twice.
        BasicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields lets the destroyed view hierarchy be collected even though
        // the fragment object lives on.
        target.albumView = null;
        target.nikename = null;
        target.genertxt = null;
        target.voiceIntroLengthView = null;
        target.birthtxt = null;
        target.locationtxt = null;
        target.heighttxt = null;
        target.sexualtxt = null;
        target.bodytxt = null;
        target.voiceFrame = null;
        target.load = null;

        // Listeners are removed because each anonymous listener refers to target; clearing them
        // stops a late click from calling into an unbound fragment.
        view7f090226.setOnClickListener(null);
        view7f090226 = null;
        view7f090145.setOnClickListener(null);
        view7f090145 = null;
        view7f090276.setOnClickListener(null);
        view7f090276 = null;
        view7f09007e.setOnClickListener(null);
        view7f09007e = null;
        view7f0901db.setOnClickListener(null);
        view7f0901db = null;
        view7f090160.setOnClickListener(null);
        view7f090160 = null;
        view7f0902cf.setOnClickListener(null);
        view7f0902cf = null;
        view7f090084.setOnClickListener(null);
        view7f090084 = null;
    }
}
