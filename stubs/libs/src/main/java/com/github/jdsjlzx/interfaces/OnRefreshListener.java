// Stand-in for jdsjlzx LRecyclerView: pull-to-refresh callback (not served by any registry).
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    /** A refresh started; end it with LRecyclerView.refreshComplete. */
    void onRefresh();
}
