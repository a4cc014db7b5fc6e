// Stand-in for jdsjlzx LRecyclerView: load-more callback (not served by any registry).
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    /** The end of the list came into view; end it with refreshComplete or setNoMore(true). */
    void onLoadMore();
}
