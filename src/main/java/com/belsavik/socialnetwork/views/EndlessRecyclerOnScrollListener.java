package com.belsavik.socialnetwork.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled to within a few rows of its end. Pages count
 * from 0 (the first load, made by the caller), so the first call is onLoadMore(1). No further page
 * is asked for until the list has grown since the last call. A list that holds fewer rows than
 * before was loaded again from its first page, and the pages count from 0 again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int countAtLastLoad = -1;
    private int lastItemCount = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < lastItemCount) {
            currentPage = 0;
            countAtLastLoad = -1;
        }
        lastItemCount = totalItemCount;
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount > countAtLastLoad && totalItemCount > 0
                && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            countAtLastLoad = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int current_page);
}
