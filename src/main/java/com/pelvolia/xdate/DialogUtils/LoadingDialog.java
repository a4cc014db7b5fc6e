/*
 * Shows a modal loading indicator that by default inflates loading_anim and runs the frame
 * animation on its icon while visible. Passing any other layout id marks the dialog custom, and
 * show and dismiss then leave the icon alone. Back press is honored only when outside-touch cancel
 * is enabled, and in that case it also cancels the HTTP requests tied to this context.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.network.NetworkService;

public class LoadingDialog extends Dialog {
    /**
     * True when a layout other than loading_anim was given; show and dismiss skip the animation
     * then.
     */
    private boolean isCustom = false;
	/**
	 * Copy of the outside-touch flag kept by the override below so onBackPressed can read it;
	 * starts false.
	 */
	private boolean CanceledOnTouchOutside = false;
	private AnimationDrawable iconAnimDrawable;
    private ImageView animIcon;
    private Context mContext;
    
    public LoadingDialog(Context context){
        this(context, R.style.LoadingDialog);
    }

    public LoadingDialog(Context context, int theme) {
    	this(context, theme, R.layout.loading_anim);
	}

    /**
     * setContentView must come before initViews, since findViewById only searches the inflated
     * content.
     */
    public LoadingDialog(Context context, int theme, int rid) {
        super(context, theme);

        mContext = context;
        setContentView(rid);
        initViews();
        setCancelable(true);
        setCanceledOnTouchOutside(CanceledOnTouchOutside);
        isCustom = (rid == R.layout.loading_anim ? false : true);
    }

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		CanceledOnTouchOutside = cancel;
	}

	/**
	 * With the default false flag a back press is swallowed, so only dismiss closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		if (CanceledOnTouchOutside) {
			super.onBackPressed();
			NetworkService.getInstance().getAsyncHttpClient().cancelRequests(getContext(), true);
		}
	}

    private void initViews() {
        animIcon = (ImageView) findViewById(R.id.loading_anim_icon);
    }

	@Override
	public void show() {
		super.show();
    	if(isCustom) return;
		// iconAnimDrawable is taken from the icon, so start and stop run only if the icon holds
		// an animation.
		if (animIcon.getDrawable() instanceof AnimationDrawable) {
			iconAnimDrawable = (AnimationDrawable) animIcon.getDrawable();
		}
		if (iconAnimDrawable != null) {
			iconAnimDrawable.start();
		}
	}

	@Override
	public void dismiss() {
    	// The animation is stopped before the window goes away, so it does not keep running after
    	// dismiss.
    	if(!isCustom) {
			if (iconAnimDrawable != null) {
				iconAnimDrawable.stop();
			}
		}
		super.dismiss();
	}
}
