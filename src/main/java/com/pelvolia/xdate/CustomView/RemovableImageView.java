/*
 * Wraps an image in a frame that also holds a delete mark and a "Main" label, all three taken from
 * one layout inflated in the constructor. Callers load a picture by resource or by URL, then turn
 * the mark and the label on or off for each tile.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.GlideUtils;

/**
 * A photo tile with a delete mark in its top corner and an optional "Main" label for the profile
 * photo.
 */
public class RemovableImageView extends FrameLayout {

    private ImageView contentImageView;
    private View deleteIcon;
    private View mainLabel;

    public RemovableImageView(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this view as root and attaching at once puts the layout's children inside
     * this frame, so the three lookups below find them; every other method relies on those fields
     * being set here.
     */
    public RemovableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_removable_image, this, true);
        contentImageView = (ImageView) findViewById(R.id.removable_image_content);
        deleteIcon = findViewById(R.id.removable_image_delete);
        mainLabel = findViewById(R.id.removable_image_main);
    }

    public ImageView getContentImageView() {
        return contentImageView;
    }

    public void setImageResource(int resId) {
        contentImageView.setImageResource(resId);
    }

    public void setImageUri(String url) {
        GlideUtils.setImagView(contentImageView, url, getContext());
    }

    /**
     * Clearing the listener as well as hiding the mark stops a reused tile from keeping an old
     * callback; setDeleteIconClickListener shows the mark again.
     */
    public void disableDeleteIcon() {
        deleteIcon.setVisibility(GONE);
        deleteIcon.setOnClickListener(null);
    }

    public void setDeleteIconClickListener(View.OnClickListener listener) {
        deleteIcon.setVisibility(VISIBLE);
        deleteIcon.setOnClickListener(listener);
    }

    public void ShowMain() {
        mainLabel.setVisibility(VISIBLE);
    }

    public void disableMain() {
        mainLabel.setVisibility(GONE);
    }
}
