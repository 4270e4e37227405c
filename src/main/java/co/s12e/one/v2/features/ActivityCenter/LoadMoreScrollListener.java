/*
 * Watches downward scrolls and calls the handler with itself once the list nears its end, then
 * stays quiet until loadMoreFinish clears the loading flag. hasMore starts false, so no load is
 * asked for until loadMoreFinish reports that more pages exist.
 */
package co.s12e.one.v2.features.ActivityCenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its load-more handler for the next page when the list is scrolled to within the threshold
 * (in dp) of its end, once per page: loadMoreFinish tells it the page came and whether more follow.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener implements in.srain.cube.views.b.a_2 {
    private final float density;
    private final RecyclerView.Adapter<?> adapter;
    private final LinearLayoutManager layoutManager;
    private in.srain.cube.views.b.b_2 handler;
    /**
     * Distance from the end in dp; multiplied by density to compare with the pixel scroll values.
     */
    private int threshold = 100;
    private boolean loading;
    private boolean hasMore;

    public LoadMoreScrollListener(Context context, RecyclerView.Adapter<?> adapter, LinearLayoutManager layoutManager) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setLoadMoreHandler(in.srain.cube.views.b.b_2 handler) {
        this.handler = handler;
    }

    public void loadMoreFinish(boolean empty, boolean hasMore) {
        this.loading = false;
        // An empty page stops further loads even when hasMore is true.
        this.hasMore = !empty && hasMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || !hasMore || handler == null || dy <= 0 || adapter.getItemCount() == 0) {
            return;
        }
        // Pixels still below the visible area: range 2000, offset 1500 and extent 400 give 100; at
        // density 2 with threshold 100 the limit is 200 px, so a load starts.
        int left = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset()
                - recyclerView.computeVerticalScrollExtent();
        boolean lastShown = layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
        if (lastShown || left <= threshold * density) {
            loading = true;
            handler.a(this);
        }
    }
}
