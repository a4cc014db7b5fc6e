// Stand-in for jdsjlzx LRecyclerView: wraps an adapter with refresh header, header views and footer (not served by any registry).
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows: the refresh header box (once set by LRecyclerView), the added header views, the inner
 * adapter's rows, then the load-more footer. The inner adapter sees only its own positions
 * (getAdapterPosition included), and its changed rows are passed on shifted past the headers.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH_HEADER = -10001;
    private static final int TYPE_HEADER = -10002;
    private static final int TYPE_FOOTER = -10003;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private View refreshHeaderBox;
    private View footerView;

    @SuppressWarnings("unchecked")
    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + offset(), itemCount);
            }
        });
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /** Removes the header views added with addHeaderView. */
    public void removeHeaderView() {
        if (!headerViews.isEmpty()) {
            headerViews.clear();
            notifyDataSetChanged();
        }
    }

    void setRefreshHeaderBox(View box) {
        refreshHeaderBox = box;
        notifyDataSetChanged();
    }

    void setFooterView(View footer) {
        footerView = footer;
        notifyDataSetChanged();
    }

    int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    private int offset() {
        return (refreshHeaderBox == null ? 0 : 1) + headerViews.size();
    }

    private boolean isInner(int position) {
        return position >= offset() && position < offset() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return offset() + innerAdapter.getItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (isInner(position)) {
            return innerAdapter.getItemViewType(position - offset());
        }
        if (position >= offset()) {
            return TYPE_FOOTER;
        }
        return refreshHeaderBox != null && position == 0 ? TYPE_REFRESH_HEADER : TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // A holder only owns a frame; the fixed view is moved into whichever frame is bound.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isInner(position)) {
            // bindViewHolder marks the inner adapter as the holder's binding adapter, so its
            // positions are translated by findRelativeAdapterPositionIn below.
            innerAdapter.bindViewHolder(holder, position - offset());
            return;
        }
        View view = position >= offset() ? footerView
                : refreshHeaderBox != null && position == 0 ? refreshHeaderBox
                : headerViews.get(position - (refreshHeaderBox == null ? 0 : 1));
        FrameLayout frame = (FrameLayout) holder.itemView;
        if (view.getParent() != frame) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.removeAllViews();
            frame.addView(view);
        }
    }

    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                             @NonNull RecyclerView.ViewHolder viewHolder, int localPosition) {
        if (adapter == this) {
            return localPosition;
        }
        return adapter == innerAdapter && isInner(localPosition) ? localPosition - offset() : RecyclerView.NO_POSITION;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type != TYPE_REFRESH_HEADER && type != TYPE_HEADER && type != TYPE_FOOTER) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager
                && !(((GridLayoutManager) layoutManager).getSpanSizeLookup() instanceof FullWidthSpans)) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new FullWidthSpans(grid));
        }
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    /** Headers and the footer span the whole row of a grid; the inner rows keep their spans. */
    private class FullWidthSpans extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup innerSpans;

        FullWidthSpans(GridLayoutManager grid) {
            this.grid = grid;
            this.innerSpans = grid.getSpanSizeLookup();
        }

        @Override
        public int getSpanSize(int position) {
            return isInner(position) ? innerSpans.getSpanSize(position - offset()) : grid.getSpanCount();
        }
    }
}
