/*
 * Contract a scrolling container offers to paging code: it calls the LoadMoreHandler to fetch the
 * next page, and that code reports back through loadMoreFinish or loadMoreError so the container
 * leaves its loading state.
 */
package com.pelvolia.xdate.CustomView;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

    void setAutoLoadMore(boolean autoLoad);

    void setLoadMoreView(View view);

    void setLoadMoreUIHandler(LoadMoreUIHandler handler);

    void setLoadMoreHandler(LoadMoreHandler handler);

    void loadMoreFinish(boolean isEmpty, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);

    void setOnScrollListener(AbsListView.OnScrollListener listener);

    void setShowLoadingForFirstPage(boolean showLoading);
}
