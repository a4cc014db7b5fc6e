/*
 * Caches the child views of one row by id, so repeated binds skip findViewById, and attaches
 * itself to the row as its tag.
 */
package com.pelvolia.xdate.Adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView row holder that caches the views it has looked up.
 */
public class GodViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public GodViewHolder(View convertView) {
        this.convertView = convertView;
        // ListViewAdapter.getView reads this tag back when the row is recycled.
        convertView.setTag(this);
    }

    public View findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
