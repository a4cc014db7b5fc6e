/*
 * Called to fetch more data; it receives the container to report the result to.
 */
package com.pelvolia.xdate.CustomView;

public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
