/*
 * Contract for a dialog content holder that accepts a header, a footer, a background color and a
 * key listener, and builds its view for a parent and a gravity.
 */
package com.pelvolia.xdate.Utils.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Holder {
    void addHeader(View headerView);

    void addFooter(View footerView);

    void setBackgroundColor(int color);

    void setOnKeyListener(View.OnKeyListener keyListener);

    View getInflatedView();

    View getView(LayoutInflater inflater, ViewGroup parent, DialogPlus.Gravity gravity);
}
