package co.s12e.one.v2.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of a vertical list that asks for more items (its LoadMoreHandler) when the
 * user scrolls to within the threshold (pixels) of the end, unless a load runs or nothing more
 * exists; also tells which rows show.
 */
public class FeedScrollHelper extends RecyclerView.OnScrollListener implements in.srain.cube.views.b.a_2 {
    private final Context context;
    private final RecyclerView.Adapter<?> adapter;
    private final LinearLayoutManager layoutManager;
    private int threshold;
    private in.srain.cube.views.b.b_2 loadMoreHandler;
    private boolean loading;
    private boolean hasMore = true;

    public FeedScrollHelper(Context context, RecyclerView.Adapter<?> adapter, LinearLayoutManager layoutManager) {
        this.context = context;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public void setLoadMoreThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setLoadMoreHandler(in.srain.cube.views.b.b_2 handler) {
        this.loadMoreHandler = handler;
    }

    /** What the data source says after a change: whether it loads, and whether more exist. */
    public void setLoadState(boolean loading, boolean hasMore) {
        this.loading = loading;
        this.hasMore = hasMore;
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || loading || !hasMore || loadMoreHandler == null || adapter.getItemCount() == 0) {
            return;
        }
        int remaining = recyclerView.computeVerticalScrollRange()
                - recyclerView.computeVerticalScrollOffset()
                - recyclerView.computeVerticalScrollExtent();
        if (remaining <= threshold || getLastVisiblePosition() >= adapter.getItemCount() - 1) {
            loading = true;
            loadMoreHandler.a(this);
        }
    }
}
