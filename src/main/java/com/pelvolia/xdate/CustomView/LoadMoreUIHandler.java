package com.pelvolia.xdate.CustomView;

public interface LoadMoreUIHandler {

    /**
     * Loading more has started
     *
     * @param container
     */
    void onLoading(LoadMoreContainer container);

    /**
     * Loading more has finished
     *
     * @param container
     */
    void onLoadFinish(LoadMoreContainer container, boolean isEmpty, boolean hasMore);

    /**
     * Load error
     *
     * @param errCode
     * @param errMsg
     */
    void onLoadError(LoadMoreContainer container, int errCode, String errMsg);

    /**
     * The footer is being scrolled into view
     *
     * @param container
     * @param distanceToLoad
     * @param canDistanceToLoad
     */
    void onUIScrolling(LoadMoreContainer container, int distanceToLoad, int canDistanceToLoad);

    /**
     * Wait
     *
     * @param container
     */
    void onWaitToLoadMore(LoadMoreContainer container);
}
