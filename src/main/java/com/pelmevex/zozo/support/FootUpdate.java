package com.pelmevex.zozo.support;

import android.view.LayoutInflater;
import android.widget.AbsListView;

/**
 * "Load more" helper of a list or grid: once the view comes to rest with its last item on
 * screen, it asks the LoadMore owner for the next page. The owner's loadMore decides whether a
 * request is due (not already loading, more data left). It owns the view's OnScrollListener.
 */
public class FootUpdate {

    public interface LoadMore {
        void loadMore();
    }

    private LoadMore loadMore;

    /**
     * The inflater is taken for the footer row; this helper shows no footer of its own, the
     * adapters draw their own "loading" row.
     */
    public void init(AbsListView listView, LayoutInflater inflater, LoadMore loadMore) {
        this.loadMore = loadMore;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int count = view.getCount();
                    if (count > 0 && view.getLastVisiblePosition() >= count - 1) {
                        FootUpdate.this.loadMore.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
