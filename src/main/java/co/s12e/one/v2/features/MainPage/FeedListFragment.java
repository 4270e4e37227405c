/*
 * Hosts the news feed: a RecyclerView backed by the shared FeedPoolHolder, with pull-to-refresh, a
 * filter header row and load-more on scroll. User actions and lifecycle calls go to the feed pool
 * through refresh, loadMore, applyFilter and updatePost. The pool reports back through EventBus
 * events, which this fragment turns into adapter updates, refresh-spinner state and scrolling. The
 * adapter and pool are set up once in onCreate, while the views and the bus subscriber are rebuilt
 * with each view. A post id from a ShowSinglePostEvent waits for the next resume, which then
 * updates that post instead of reloading the whole feed.
 */
package co.s12e.one.v2.features.MainPage;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.logging.Logger;
import co.s12e.one.core.events.EventSubscriber;
import co.s12e.one.v2.features.MainPage.filter.CmsFilterHolder;
import co.s12e.one.v2.feed.data.binder.AdapterBinder;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.data.pool.FeedPoolHolder;
import co.s12e.one.v2.feed.data.pool.events.FeedChangesEvent;
import co.s12e.one.v2.feed.data.pool.events.FriendTopFeed;
import co.s12e.one.v2.feed.data.pool.events.ShowSinglePostEvent;
import co.s12e.one.v2.feed.data.pool.events.SinglePostChangedEvent;
import co.s12e.one.v2.feed.data.pool.events.SinglePostRemovedEvent;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.FeedScrollHelper;
import co.s12e.one.v2.widgets.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

/**
 * Show newsfeed
 */
public class FeedListFragment extends BaseFragment implements FeedListView {
    private FeedPoolHolder feedManager;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private CmsFilterHolder filterView;

    private FeedAdapter feedAdapter;
    private LinearLayoutManager layoutManager;
    private FeedScrollHelper scrollHelper;

    /**
     * Post id passed to the feed pool as its top post; newInstance sets it, saved state restores
     * it and updateTopPostId replaces it.
     */
    private String topPostId;
    /**
     * Post to show on the next resume, set by a {@link ShowSinglePostEvent}.
     */
    private String pendingPostId;
    private FeedListHost host;
    /** The bus subscriber of the current view, unregistered with the view. */
    private EventSubscriber.Forwarder subscriber;
    /**
     * True until the first resume, which always loads the full feed, even when a post id is
     * pending.
     */
    private boolean firstLoad = true;

    public FeedListFragment() {
    }

    public static FeedListFragment newInstance(String postId) {
        FeedListFragment fragment = new FeedListFragment();
        fragment.topPostId = postId;
        return fragment;
    }

    @Override
    public void onTick(long fbi) {
        // Ticks the pool only on every tenth tick value, such as 0, 10 and 20, and not on 5.
        if (fbi % 10 == 0) {
            feedManager.tick();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment keeps the top post chosen by newInstance or
        // updateTopPostId.
        outState.putString("top_post_id", topPostId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state overrides the field, because the value set by newInstance is lost when the
        // system recreates the fragment through the empty constructor.
        if (savedInstanceState != null) {
            topPostId = savedInstanceState.getString("top_post_id");
        }
        feedManager = FeedPoolHolder.getInstance();
        // The pool is a shared singleton, so it is attached to the current activity before it gets
        // the top post id and before any view asks it for data.
        feedManager.attach(getActivity());
        feedManager.setTopPostId(topPostId);
        // Created once per fragment rather than once per view, so it outlives onDestroyView and is
        // reused when the view is rebuilt.
        feedAdapter = new FeedAdapter();
    }

    @Override
    public void updateTopPostId(String topPostId) {
        Logger.getInstance().info("feed-list", "FeedListFragment.updateTopPostId(%s)", topPostId);
        this.topPostId = topPostId;
        feedManager.setTopPostId(this.topPostId);
        // Refreshes at once, so the new top post takes effect without waiting for a resume.
        feedManager.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.page_feed_list, container, false);

        setupViews(view);
        // Registered after setupViews, because the event handlers use the views, the scroll helper
        // and the filter holder created there.
        registerEventListeners();
        return view;
    }

    private void setupViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.feed_list_swipe_container);
        // The offset here and the item spacing below are both scaled by in.srain.cube.f.d_2.c,
        // from base sizes of 80 and 12.
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) (80 * in.srain.cube.f.d_2.c));
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.secondary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only asks the pool to refresh; the spinner is stopped when the
                // next FeedChangesEvent arrives.
                loadFeed();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.feed_list_recycler_view);
        if (Build.VERSION.SDK_INT >= 21) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        // Uses the view pool kept by FeedPoolHolder, so row views can be reused across rebuilt
        // lists instead of inflated again.
        recyclerView.setRecycledViewPool(FeedPoolHolder
                .getInstance().getViewCache().getRecycledViewPool());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rows are swapped in without animation when the list is updated.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                (int) (12 * in.srain.cube.f.d_2.c)));
        AdapterBinder.bind(feedAdapter);
        View viewCms = LayoutInflater.from(getContext()).inflate(R.layout.ui_cms_filter, recyclerView, false);
        // The filter row is inflated against the RecyclerView so it gets that parent's layout
        // params, and it is then handed to the adapter. A filter change goes straight to the pool.
        filterView = new CmsFilterHolder(viewCms);
        filterView.setOnFilterChangedListener(new CmsFilterHolder.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(CmsFilterHolder.Filter filterResult) {
                feedManager.applyFilter(filterResult);
            }
        });
        feedAdapter.a(viewCms);
        scrollHelper = new FeedScrollHelper(getContext(),
                feedAdapter, layoutManager);
        // When the scroll helper's threshold of 200 is reached, it asks the pool for more items.
        // Each FeedChangesEvent keeps the helper's loading and has-more state current.
        scrollHelper.setLoadMoreThreshold(200);
        scrollHelper.setLoadMoreHandler(new in.srain.cube.views.b.b_2() {
            @Override
            public void a(in.srain.cube.views.b.a_2 scrollOffset) {
                feedManager.loadMore();
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar();
        recyclerView.addOnScrollListener(scrollHelper);
        recyclerView.setAdapter(feedAdapter);
    }

    private void registerEventListeners() {
        // The forwarder is kept in a field so onDestroyView can unregister exactly this instance;
        // each new view registers a fresh one.
        EventBus.getDefault().register(subscriber = new EventSubscriber.Forwarder(new EventSubscriber() {
            // Event from feed pool: feed list has changed.
            public void onEvent(FeedChangesEvent e) {

                // The filter row is shown only for more than 8 posts: 9 posts show it and 8 hide
                // it.
                filterView.setFilterVisible(e.postCount > 8);
                scrollHelper
                        .setLoadState(e.loading, e.hasMore);
                feedAdapter.a(feedManager.getFeed()
                        .getItems());
                // The spinner stops on every feed change, whether pull-to-refresh or onResume
                // started it.
                swipeRefresh.setRefreshing(false);

                feedAdapter.e();
                if (e.scrollToPosition != -1) {
                    // Posted so the scroll runs in a later main-thread message, after the adapter
                    // update above. A value of -1 keeps the current position, and 50 is the offset
                    // in pixels from the top.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutManager.scrollToPositionWithOffset(
                                    e.scrollToPosition, 50);
                        }
                    });
                }
            }

            public void onEvent(SinglePostChangedEvent e) {
                int postIndex = feedAdapter.g(e.post);
                feedAdapter.c(postIndex);
            }

            public void onEvent(SinglePostRemovedEvent e) {
                int postIndex = feedAdapter.g(e.post);
                feedAdapter.e(postIndex);
            }

            public void onEvent(FriendTopFeed e) {
                filterView.setHeader(e.topFeed.header);
                FriendRequest friendRequest = e.topFeed.friendRequest;

                // Only a request whose state equals 2 is shown as a friend request; a null request
                // or any other state falls back to the news-feed header.
                if (friendRequest != null && 2 == friendRequest.state) {
                    // friend request type
                    filterView.showFriendRequest(friendRequest);
                } else {
                    // News feed type
                    filterView.showNewsFeed();
                }
                feedAdapter.c(0);
            }

            public void onEvent(ShowSinglePostEvent event) {
                pendingPostId = event.postId;
            }
        }));
    }

    @Override
    public void reportScrollOffsets() {
        // Visible positions become feed indexes by subtracting the value returned by c() and
        // clamping at 0. With a value of 1 and visible rows 0 to 5, the pool gets 0 to 4.
        int paddingTop = feedAdapter.c();

        int scrollTop = Math.max(scrollHelper.getFirstVisiblePosition() - paddingTop,
                0);
        int scrollBottom = Math.max(
                scrollHelper.getLastVisiblePosition() - paddingTop, 0);
        feedManager.setVisibleRange(scrollTop, scrollBottom);
    }

    @Override
    public void setHost(FeedListHost host) {
        this.host = host;
    }

    @Override
    public void configureToolbar(android.support.v7.app.ActionBar actionBar) {
        actionBar.show();
        // The host is optional; without setHost the toolbar is still shown, but the FAB is not
        // updated.
        if (host != null) {
            host.updateFab();
        }
    }

    @Override
    public void scrollToTopOrSmooth() {
        // Scrolls smoothly only while b() is below 30; otherwise the list jumps straight to the
        // top.
        if (feedAdapter.b() < 30) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void updatePost(String postId) {
        Logger.getInstance().info("feed-list", "FeedListFragment.updatePost(%s)", postId);
        feedManager.updatePost(postId);
    }

    @Override
    public void reloadFeed() {
        feedManager.reload();
    }

    @Override
    public void updateFriendRequest(FriendRequest fr) {
        feedManager.updateFriendRequest(fr);
    }

    private void loadFeed() {
        feedManager.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume always reloads with the spinner and leaves any pending post id for a
        // later resume.
        if (firstLoad) {
            swipeRefresh.setRefreshing(true);
            loadFeed();
            firstLoad = false;
            return;
        }
        // A pending post is used once: the id is cleared before the pool updates only that post,
        // and this resume skips the full reload.
        if (!TextUtils.isEmpty(pendingPostId)) {
            // We will show this post.
            String postId = pendingPostId;
            pendingPostId = null;
            feedManager.updatePost(postId);
            return;
        }
        // Every other resume reloads the whole feed with the spinner shown.
        swipeRefresh.setRefreshing(true);
        loadFeed();
        firstLoad = false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check means repeated calls unregister only once; the next onCreateView
        // registers a new subscriber.
        if (subscriber != null) {
            EventBus.getDefault().unregister(subscriber);
            subscriber = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static class FeedAdapter extends in.srain.cube.views.a.a_2<FeedItem> {
        @Override
        protected int f(int position) {
            // The view type comes from the FeedItem itself, so each kind of item chooses its own
            // view type.
            return ((FeedItem) h(position)).getViewType();
        }


    }
}
