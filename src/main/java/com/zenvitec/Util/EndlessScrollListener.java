/*
 * Each listener keeps its own page counter and last item count, so one instance serves one list
 * and its layout manager. The layout manager is read only for its item count, not for visible
 * positions.
 */
package com.zenvitec.Util;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Watches a NestedScrollView that holds a list. When the view is scrolled to its end and the list
 * has grown since the last call, onLoadMore is called once with the page loaded so far (1 for the
 * first page) and the number of items. A list that shrinks starts again from page 1.
 */
public abstract class EndlessScrollListener implements NestedScrollView.OnScrollChangeListener {
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousItemCount = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The end is reached once scrollY is at least the child's height minus the view's height;
        // for a 2000-pixel child in an 800-pixel view, that is from 1200.
        if (view.getChildAt(0) == null || scrollY < view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight())
            return;
        int itemCount = layoutManager.getItemCount();
        if (itemCount < previousItemCount) {
            // The list was emptied and loaded again from its first page.
            currentPage = 1;
            previousItemCount = 0;
        }
        // Requiring growth stops repeat loads while a page is still arriving; a load that adds no
        // items gets no further call.
        if (itemCount > previousItemCount) {
            previousItemCount = itemCount;
            // Post-increment: the first call passes 1, then 2, and so on.
            onLoadMore(currentPage++, itemCount);
        }
    }
}
