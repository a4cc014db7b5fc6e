/*
 * Looks up the child views of a RecyclerView row once per id and returns them typed as the caller
 * expects.
 */
package com.pelvolia.xdate.Adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder that caches the views it has looked up.
 */
public class RecycleHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecycleHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (V) view;
    }

    public void setText(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
    }
}
