/*
 * Binds a list of items to ListView rows inflated from one layout, reusing recycled rows and their
 * GodViewHolder, while subclasses fill each row in onBindData.
 */
package com.pelvolia.xdate.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items, each row inflated from one layout and filled by
 * onBindData. The adapter keeps its own copy of the list.
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {

    private final int mLayoutId;
    private final List<T> mData = new ArrayList<>();

    public ListViewAdapter(int layoutId, List<T> data) {
        mLayoutId = layoutId;
        // The items are copied here, so later changes to the caller's list are not shown; use
        // clear and addItems instead. A null list gives an empty adapter.
        if (data != null) mData.addAll(data);
    }

    protected abstract void onBindData(GodViewHolder viewHolder, int position, T item);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GodViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            holder = new GodViewHolder(convertView);
        } else {
            // A recycled row always carries its holder as its tag, set by the GodViewHolder
            // constructor when the row was first inflated.
            holder = (GodViewHolder) convertView.getTag();
        }
        onBindData(holder, position, getItem(position));
        return convertView;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items != null) mData.addAll(items);
        notifyDataSetChanged();
    }
}
