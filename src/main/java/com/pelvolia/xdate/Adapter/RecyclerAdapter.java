/*
 * Binds a list of items to RecyclerView rows inflated from one layout, while subclasses fill each
 * row in convert. Every change method ends with notifyDataSetChanged, which redraws all rows.
 */
package com.pelvolia.xdate.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, each row inflated from one layout and filled by
 * convert. The adapter works on the caller's list itself.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecycleHolder> {

    protected Context mContext;
    private final List<T> mData;
    private final int mLayoutId;

    public RecyclerAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
        // The caller's list is kept rather than copied, so getData returns the live list and
        // outside edits show after the next notify; null gives a new empty list.
        mData = data != null ? data : new ArrayList<T>();
    }

    public abstract void convert(RecycleHolder holder, T item, int position);

    @Override
    public RecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new RecycleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecycleHolder holder, int position) {
        // convert receives the item and its position, both read from the shared list at bind time.
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public void addData(List<T> data) {
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range position is ignored and triggers no refresh.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }
}
