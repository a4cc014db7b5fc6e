/*
 * Supplies DialogPlus with a list layout and keeps every setting in fields. Setters called before
 * getView are applied when the layout is inflated; setters called after it reach the live views
 * directly. getView inflates dialogplus_list_holder, adds the stored header and footer, sets the
 * adapter, wires row taps, and binds both bar buttons to one click listener. A row tap is turned
 * into an adapter index, optionally marked selected through SelectableAdapter, and then passed to
 * the OnHolderListener with the adapter's item.
 */
package com.pelvolia.xdate.Utils.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvolia.xdate.R;

/**
 * Holder for a list with a done/cancel bar (ids dialog_done and dialog_cancel). In single-select
 * mode a tapped row becomes the checked one before the item listener hears of it.
 */
public class ListHolder implements Holder, HolderAdapter {

    private View rootView;
    private ListView listView;
    private BaseAdapter adapter;
    private OnHolderListener itemListener;
    private View.OnClickListener clickListener;
    /**
     * 1 is single-select: a tapped row is marked in a SelectableAdapter. Any other value leaves
     * the marking to the caller.
     */
    private int selectMode = 1;
    /**
     * Only the last header and footer handed over before inflation are kept for getView.
     */
    private View headerView;
    private View footerView;
    private int backgroundColor;
    private boolean hasBackgroundColor;
    private View.OnKeyListener keyListener;

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(OnHolderListener listener) {
        this.itemListener = listener;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * A null listener clears both buttons' listeners once the layout exists.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        if (rootView != null) {
            bindButtons();
        }
    }

    /**
     * Scrolls the list to the adapter's selected row.
     */
    public void makeSelectItemVisible() {
        if (listView != null && adapter instanceof SelectableAdapter) {
            // The index is checked against the adapter's count, so a negative or stale index
            // scrolls nowhere.
            int index = ((SelectableAdapter) adapter).getVisibleSelectedIndex();
            if (index >= 0 && index < adapter.getCount()) {
                listView.setSelection(index);
            }
        }
    }

    @Override
    public void addHeader(View headerView) {
        this.headerView = headerView;
        if (listView != null) {
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void addFooter(View footerView) {
        this.footerView = footerView;
        if (listView != null) {
            listView.addFooterView(footerView);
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

    @Override
    public View getInflatedView() {
        return rootView;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, DialogPlus.Gravity gravity) {
        // Each call inflates a fresh layout and replaces rootView and listView, so the setters
        // stop updating the earlier views.
        rootView = inflater.inflate(R.layout.dialogplus_list_holder, parent, false);
        listView = (ListView) rootView.findViewById(R.id.dialogplus_list);
        // Header and footer go in before setAdapter, the order that older ListView versions
        // require.
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        if (footerView != null) {
            listView.addFooterView(footerView);
        }
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener((parentView, view, position, id) -> {
            // ListView positions count header rows, so they are shifted to adapter indices: with
            // one header, position 3 is index 2. A header tap gives a negative index and a footer
            // tap gives one at or past the count; both are ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index < 0 || adapter == null || index >= adapter.getCount()) {
                return;
            }
            // The row is marked and the list redrawn before the item listener runs, so the
            // listener sees the new selection.
            if (selectMode == 1 && adapter instanceof SelectableAdapter) {
                ((SelectableAdapter) adapter).setSelectedIndex(index);
                adapter.notifyDataSetChanged();
            }
            if (itemListener != null) {
                itemListener.onItemClick(adapter.getItem(index), view, index);
            }
        });
        if (hasBackgroundColor) {
            rootView.setBackgroundColor(backgroundColor);
        }
        if (keyListener != null) {
            rootView.setOnKeyListener(keyListener);
        }
        bindButtons();
        return rootView;
    }

    private void bindButtons() {
        // The inflated layout must contain both ids. The two buttons share one listener, which can
        // tell them apart by view id.
        rootView.findViewById(R.id.dialog_done).setOnClickListener(clickListener);
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);
    }
}
