package com.valsanor.net.widget;

import android.widget.AbsListView;

/**
 * Asks for more items when the list is scrolled to within visibleThreshold items of its end.
 * A shrinking list (cleared for a refresh) starts the count again.
 */
public abstract class EndLessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndLessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the given page; returns true while that load is under way.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
