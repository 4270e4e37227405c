package co.s12e.one.v2.feed.data.pool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.features.MainPage.filter.CmsFilterHolder;
import co.s12e.one.v2.feed.data.pool.events.FeedChangesEvent;
import co.s12e.one.v2.feed.data.pool.events.FriendTopFeed;
import co.s12e.one.v2.feed.data.pool.events.SinglePostChangedEvent;
import co.s12e.one.v2.feed.data.pool.events.SinglePostRemovedEvent;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.ListDataContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's data, shared by every feed page: the posts (from the local content store, refreshed
 * from the backend page by page), the filter, the pinned top post and the friend request shown on
 * top. Loads run on the app's background queue; the list changes only on the main thread, each
 * change announced on the bus (FeedChangesEvent, SinglePostChangedEvent, SinglePostRemovedEvent,
 * FriendTopFeed).
 */
public class FeedPoolHolder {
    private static final String TAG = "FeedPool";
    private static final int PAGE_SIZE = 20;
    /** Ticks (of the feed page's 1 s tick) between refreshes of the shown rows' times. */
    private static final int TEXT_REFRESH_TICKS = 60;

    private static FeedPoolHolder instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Feed feed = new Feed();
    private final ViewCache viewCache = new ViewCache();
    private Context context;
    private CmsFilterHolder.Filter filter = CmsFilterHolder.Filter.ALL;
    private String topPostId;
    private FriendRequest friendRequest;
    private int limit = PAGE_SIZE;
    private boolean loading;
    private boolean hasMore;
    private boolean serverHasMore;
    private int firstVisible;
    private int lastVisible = -1;
    private long ticks;

    public static synchronized FeedPoolHolder getInstance() {
        if (instance == null) {
            instance = new FeedPoolHolder();
        }
        return instance;
    }

    /** Sign-out: the next account's feed starts from a new pool (no posts, filter or request of this one). */
    public static synchronized void reset() {
        instance = null;
    }

    /** The posts shown, in order. Changed on the main thread only. */
    public static class Feed {
        private List<FeedItem> items = new ArrayList<FeedItem>();

        public List<FeedItem> getItems() {
            return items;
        }
    }

    /** Row views shared by the feed lists: the feed rows and the recipient rows of their footers. */
    public static class ViewCache {
        private final RecyclerView.RecycledViewPool rowPool = new RecyclerView.RecycledViewPool();
        private final RecyclerView.RecycledViewPool recipientPool = new RecyclerView.RecycledViewPool();

        public RecyclerView.RecycledViewPool getRecycledViewPool() {
            return rowPool;
        }

        public RecyclerView.RecycledViewPool getRecipientPool() {
            return recipientPool;
        }
    }

    public void attach(Activity activity) {
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    public Feed getFeed() {
        return feed;
    }

    public ViewCache getViewCache() {
        return viewCache;
    }

    /** Pins this post on top of the feed (null: none); takes effect with the next load. */
    public void setTopPostId(String postId) {
        this.topPostId = TextUtils.isEmpty(postId) ? null : postId;
    }

    /** Fetches the first page from the backend, then shows the stored posts. */
    public void refresh() {
        limit = Math.max(limit, PAGE_SIZE);
        load(0, limit, true);
    }

    /** Starts over with the first page (e.g. when the connection comes back). */
    public void reload() {
        limit = PAGE_SIZE;
        load(0, limit, true);
    }

    /** Fetches and shows the next page, unless a load runs or nothing more exists. */
    public void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        limit += PAGE_SIZE;
        load(limit - PAGE_SIZE, PAGE_SIZE, false);
    }

    public void applyFilter(CmsFilterHolder.Filter filter) {
        this.filter = filter == null ? CmsFilterHolder.Filter.ALL : filter;
        limit = PAGE_SIZE;
        load(0, 0, false);
    }

    /** The data positions that show (first and last, inclusive). */
    public void setVisibleRange(int first, int last) {
        firstVisible = first;
        lastVisible = last;
    }

    /**
     * Called about once a second: drops the posts that have expired, and now and then refreshes
     * the shown rows' time texts.
     */
    public void tick() {
        ticks++;
        List<FeedItem> items = feed.items;
        for (int i = items.size() - 1; i >= 0; i--) {
            FeedItem item = items.get(i);
            if (item.getContent().isExpired()) {
                removeItem(item);
            }
        }
        if (ticks % TEXT_REFRESH_TICKS == 0) {
            for (int i = Math.max(0, firstVisible); i <= lastVisible && i < items.size(); i++) {
                EventBus.getDefault().post(new SinglePostChangedEvent(items.get(i)));
            }
        }
    }

    /** Re-reads one post from the store: updates, removes or (if new) reloads the list. */
    public void updatePost(final String postId) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                final Content content = readContent(postId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        FeedItem item = find(postId);
                        if (item == null) {
                            if (content != null) {
                                load(0, 0, false);
                            }
                        } else if (content == null || content.isExpired()) {
                            removeItem(item);
                        } else {
                            item.setContent(content);
                            EventBus.getDefault().post(new SinglePostChangedEvent(item));
                        }
                    }
                });
            }
        });
    }

    /** The friend request shown on top of the feed (null: the news-feed header). */
    public void updateFriendRequest(FriendRequest friendRequest) {
        this.friendRequest = friendRequest;
        EventBus.getDefault().post(new FriendTopFeed(new FriendTopFeed.TopFeed(null, friendRequest)));
    }

    public FriendRequest getFriendRequest() {
        return friendRequest;
    }

    /**
     * Runs in the background: with count > 0, fetches count posts from offset from the backend
     * (first only when fetch or when the backend said more exist), then reads the first limit
     * stored posts that match the filter and shows them.
     */
    private void load(final int offset, final int count, final boolean fetch) {
        loading = true;
        final CmsFilterHolder.Filter loadFilter = filter;
        final int loadLimit = limit;
        final String pinnedId = topPostId;
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                boolean moreOnServer = serverHasMore;
                if (count > 0 && (fetch || serverHasMore)) {
                    FeedRequest request = new FeedRequest(offset, count);
                    request.execute();
                    if (request.isSucceeded()) {
                        moreOnServer = request.hasMore();
                    }
                }
                final List<FeedItem> items = new ArrayList<FeedItem>();
                int total = 0;
                try {
                    ListDataContainer<Content> page = ContentStore.filter(0, loadFilter.favored,
                            loadFilter.target, loadFilter.type, 0, loadLimit).toBlocking().first();
                    total = page.getTotal();
                    FeedItem pinned = null;
                    for (Content content : page.getList()) {
                        if (content.isExpired()) {
                            continue;
                        }
                        FeedItem item = FeedItem.create(content);
                        if (pinnedId != null && pinnedId.equals(content.id)) {
                            pinned = item;
                        } else {
                            items.add(item);
                        }
                    }
                    if (pinned == null && pinnedId != null) {
                        Content content = readContent(pinnedId);
                        if (content != null && !content.isExpired()) {
                            pinned = FeedItem.create(content);
                        }
                    }
                    if (pinned != null) {
                        items.add(0, pinned);
                    }
                } catch (RuntimeException e) {
                    Logger.getInstance().warn(TAG, "can't read the feed: %s", e.getMessage());
                }
                final boolean more = moreOnServer || total > loadLimit;
                final boolean scrollToTop = pinnedId != null && !items.isEmpty()
                        && pinnedId.equals(items.get(0).getContent().id);
                final boolean serverMore = moreOnServer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        feed.items = items;
                        serverHasMore = serverMore;
                        hasMore = more;
                        loading = false;
                        postChanges(scrollToTop ? 0 : -1);
                    }
                });
            }
        });
    }

    private Content readContent(String id) {
        try {
            return ContentStore.getContent(id).toBlocking().first();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private FeedItem find(String postId) {
        for (FeedItem item : feed.items) {
            if (postId.equals(item.getContent().id)) {
                return item;
            }
        }
        return null;
    }

    private void removeItem(FeedItem item) {
        EventBus.getDefault().post(new SinglePostRemovedEvent(item));
        feed.items.remove(item);
    }

    private void postChanges(int scrollToPosition) {
        EventBus.getDefault().post(new FeedChangesEvent(feed.items.size(), loading, hasMore, scrollToPosition));
    }
}
