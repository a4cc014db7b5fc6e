// Stand-in for jdsjlzx LRecyclerView: what a pull-to-refresh header shows (not served by any registry).
package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * LRecyclerView puts getHeaderView() above the first row in a box whose height follows the
 * finger (pulled distance / 2), and tells the header which state to show.
 */
public interface IRefreshHeader {

    /** The view to show; it is given getRefreshHeight() px and revealed from its bottom edge. */
    View getHeaderView();

    /** Full height in px: a release past it starts a refresh, and it stays this tall while refreshing. */
    int getRefreshHeight();

    /** Idle and hidden: at the start, after a pull let go too early, and after a refresh ends. */
    void onReset();

    /** Being pulled: visibleHeight px are shown; releaseToRefresh is true once past getRefreshHeight(). */
    void onMove(int visibleHeight, boolean releaseToRefresh);

    /** A refresh is running (released past the threshold, or LRecyclerView.refresh()). */
    void onRefreshing();

    /** LRecyclerView.refreshComplete() was called; the header slides away next, then onReset(). */
    void refreshComplete();
}
