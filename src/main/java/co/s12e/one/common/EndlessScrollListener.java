package co.s12e.one.common;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list scrolls within threshold items of its end. Pages count from
 * 0; a page is asked for once, until the list grows or reset() starts over.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private final int threshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessScrollListener(int threshold) {
        this.threshold = threshold;
    }

    /** Called when the list stops scrolling. */
    public abstract void onScrollIdle();

    /** Called with the items shown so far and the page to load next. */
    public abstract void onLoadMore(int totalItemsCount, int page);

    /** Starts over, as for a new search. */
    public void reset() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // the list was emptied
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + threshold >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            onLoadMore(totalItemCount, currentPage + 1);
        }
    }
}
