/*
 * Wraps one inflated layout in a vertical LinearLayout, between optional header and footer views,
 * for DialogPlus. Settings given before getView are kept in fields and applied when the wrapper is
 * built; settings given afterwards go straight to the wrapper.
 */
package com.pelvolia.xdate.Utils.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holder for a plain layout: optional header, the inflated layout, optional footer.
 */
public class ViewHolder implements Holder {

    private final int contentLayoutResource;
    private LinearLayout rootView;
    private View contentView;
    /**
     * Only one header and one footer are remembered, so a second addHeader before getView replaces
     * the first.
     */
    private View headerView;
    private View footerView;
    private int backgroundColor;
    private boolean hasBackgroundColor;
    private View.OnKeyListener keyListener;

    public ViewHolder(int contentLayoutResource) {
        this.contentLayoutResource = contentLayoutResource;
    }

    @Override
    public void addHeader(View headerView) {
        this.headerView = headerView;
        if (rootView != null) {
            // Index 0 keeps a header that is added after building above the content.
            rootView.addView(headerView, 0);
        }
    }

    @Override
    public void addFooter(View footerView) {
        this.footerView = footerView;
        if (rootView != null) {
            rootView.addView(footerView);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.hasBackgroundColor = true;
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
        if (rootView != null) {
            rootView.setOnKeyListener(keyListener);
        }
    }

    /**
     * Returns the inflated layout, not the wrapper, so DialogPlus wires click listeners inside the
     * layout only and leaves the header and footer alone.
     */
    @Override
    public View getInflatedView() {
        return contentView;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, DialogPlus.Gravity gravity) {
        // gravity is not used. Every call builds a new wrapper and inflates the layout again.
        rootView = new LinearLayout(inflater.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        if (headerView != null) {
            rootView.addView(headerView);
        }
        // The wrapper is passed as parent with attach false, so the layout's root parameters are
        // read as LinearLayout ones before it is added.
        contentView = inflater.inflate(contentLayoutResource, rootView, false);
        rootView.addView(contentView);
        if (footerView != null) {
            rootView.addView(footerView);
        }
        if (hasBackgroundColor) {
            rootView.setBackgroundColor(backgroundColor);
        }
        if (keyListener != null) {
            rootView.setOnKeyListener(keyListener);
        }
        return rootView;
    }
}
