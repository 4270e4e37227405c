/*
 * Shows one piece of content above a tabbed pager of comment lists, with a comment input, mention
 * suggestions and a collapsible app bar. ContentDetailState holds the loaded content, the comment
 * models and the selected tab. Background tasks fill it, and their main-thread halves rebind views
 * from it. Each onResume registers for bus events and reloads the content, which rebuilds the
 * content view and every tab. Bus events that arrive while the screen is resumed start lighter
 * refreshes of the content or the comments. Subclasses hook in through onTabsReady and
 * onPageChanged.
 */
package co.s12e.one.v2.features.ContentDetail;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.databinding.ContentDetailBinding;
import co.s12e.one.events.ContentRemovedEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.ClipboardUtils;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.events.CommentAddedEvent;
import co.s12e.one.v2.events.CommentDeleteEvent;
import co.s12e.one.v2.events.CommentDeletedEvent;
import co.s12e.one.v2.events.CommentSavedEvent;
import co.s12e.one.v2.events.ContentRefreshEvent;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.features.ContentDetail.requests.DeleteCommentRequest;
import co.s12e.one.v2.features.ContentDetail.requests.DeleteCommentsRequest;
import co.s12e.one.v2.features.ContentDetail.widget.CommentTabView;
import co.s12e.one.v2.features.ContentDetail.widget.MentionEditText;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.feed.ui.views.AudioContentView;
import co.s12e.one.v2.feed.ui.views.ContentView;
import co.s12e.one.v2.feed.ui.views.DefaultContentView;
import co.s12e.one.v2.feed.ui.views.EventContentView;
import co.s12e.one.v2.feed.ui.views.FileContentView;
import co.s12e.one.v2.feed.ui.views.ImageContentView;
import co.s12e.one.v2.feed.ui.views.LinkContentView;
import co.s12e.one.v2.feed.ui.views.PollContentView;
import co.s12e.one.v2.feed.ui.views.QuoteContentView;
import co.s12e.one.v2.feed.ui.views.TextContentView;
import co.s12e.one.v2.feed.ui.views.VideoContentView;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.ui.items.events.ContentAddEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.widgets.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class ContentDetailActivity extends BaseActivity {
    /**
     * Starts empty in onCreate and only holds content after a loadContent task finishes, so views
     * are bound from it only in task callbacks.
     */
    protected ContentDetailState contentDetailState;
    protected ContentDetailBinding binding;

    /**
     * Read once from the launch extras in readIntentExtras; any extra that was not put reads as
     * null.
     */
    private String contentId;
    /**
     * When it equals the contact id of a non-private comment model, that model's tab is selected
     * first.
     */
    private String commentTarget;
    private String commentSource;
    private String commentText;
    /**
     * Only the value "comments" opens with the comment list shown and the app bar collapsed; any
     * other value, including null, keeps the content expanded.
     */
    private String viewMode;
    /**
     * Created once in setupViewPager, then cleared and refilled each time setupCommentTabs
     * rebuilds the tabs.
     */
    private CommentPagerAdapter pagerAdapter;
    /**
     * Kept so the previous listener can be removed before a new one is added on each tab rebuild.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    private GestureDetectorCompat gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event makes the toolbar's touch listener consume it, so the
        // rest of the gesture reaches the detector; otherwise onDoubleTap would never fire.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            collapseComments();
            return true;
        }
    };

    /**
     * Coalescing flags: refreshing and commentsReloading mark a task in flight, and the pending
     * flags record that another request came in meanwhile. All four are read and written inside
     * synchronized(this).
     */
    private boolean pendingRefresh = false;
    private boolean refreshing = false;
    private boolean pendingCommentsReload = false;
    private boolean commentsReloading = false;
    /**
     * Cached in setupToolbar; bindContentView replaces its child with the view for the current
     * content.
     */
    private LinearLayout contentContainer;

    /**
     * Kept so refreshComments can rebind updated content into the existing view instead of
     * recreating it.
     */
    private ContentView contentView;

    /**
     * Passed to every CommentListFragment when the tabs are built, so comment actions from any tab
     * end up here.
     */
    private CommentActionListener commentActionListener = new CommentActionListener() {
        @Override
        public void onUserSelected(String name) {
            // Resolves the user by name asynchronously and opens their profile by id once
            // UserStore emits the user.
            Action1<User> onUserLoaded = new Action1<User>() {
                @Override
                public void call(User user) {
                    Intent intent = ProfileInfoActivity.createUserIdIntent(App.getContext(), user.id);
                    startActivity(intent);
                }
            };
            UserStore.getUserByName(name).subscribe(onUserLoaded);
        }

        @Override
        public void onDeleteComment(Comment comment) {
            // A private tab uses the single-comment request; any other tab wraps the comment in a
            // one-element list for the batch request.
            if (contentDetailState.getCurrentModel().isPrivate) {
                App.getInstance().getRequestQueue().enqueue(new DeleteCommentRequest(contentDetailState.getContent().id, comment.id));
            } else {
                List<Comment> allComments = new ArrayList<>();
                allComments.add(comment);
                App.getInstance().getRequestQueue().enqueue(new DeleteCommentsRequest(contentDetailState.getContent().id, allComments));
            }
            Analytics.getInstance().track("comments.delete.one", null, true);
        }

        @Override
        public void onDeleteAllComments(Comment comment) {
            // Deletes the comment together with every comment getCommentsFrom returns for it, all
            // in one batch request.
            List<Comment> commentsFrom = contentDetailState.getCommentsFrom(comment);
            commentsFrom.add(comment);
            App.getInstance().getRequestQueue().enqueue(new DeleteCommentsRequest(contentDetailState.getContent().id, commentsFrom));
            Analytics.getInstance().track("comments.delete.all", null, true);
        }

        @Override
        public boolean hasOtherComments(Comment comment) {
            // The comment itself is not in this count, because onDeleteAllComments adds it
            // separately; so the result is true only when at least one further comment exists.
            return contentDetailState.getCommentsFrom(comment).size() > 0;
        }

        @Override
        public void onCopyComment(Comment comment) {
            ClipboardUtils.copyToClipboard(comment.text);
            showToast(R.string.t_comment_copied);
            Analytics.getInstance().track("comments.copy", null, true);
        }
    };
    /**
     * Feeds the mention suggestion list. It is created in setupCommentList and refilled on each
     * mention typed in a private tab.
     */
    private CommentAdapter2 commentAdapter;

    /**
     * Starts TutorialContentDetailActivity, the subclass, not this class. contentId, comment
     * source and text are always put, even when null. Empty viewMode and commentTarget are left
     * out, so readIntentExtras reads them as null.
     */
    public static void start(Context context, String contentId, String commentSource, String viewMode, String commentMessage, String commentTarget) {
        Intent intent = new Intent(context, TutorialContentDetailActivity.class);
        intent.setAction(AnalyticsEvents.ActionConstants.ACTION);
        intent.putExtra("contentId", contentId);
        intent.putExtra("comment_source", commentSource);
        intent.putExtra("comment_text", commentMessage);
        if (!TextUtils.isEmpty(viewMode)) {
            intent.putExtra("viewMode", viewMode);
        }
        if (!TextUtils.isEmpty(commentTarget)) {
            intent.putExtra("comment_target", commentTarget);
        }
        context.startActivity(intent);
    }

    /**
     * Starts nothing. It builds a ParcelableIntent for the tutorial screen from the activity
     * ActivityTracker reports as current, and stores it inside the given intent under
     * PARCELABLE_INTENT. The keys match readIntentExtras, and a null noteType is stored as an
     * empty string. The argument order differs from start: commentTarget comes before viewMode.
     */
    public static void putDetailExtras(Intent intent, String contentId, String commentSource, String commentTarget, String viewMode, String text, String source, ContactManager.NoteType noteType) {
        IntentUtils.ParcelableIntent action = new IntentUtils.ParcelableIntent(ActivityTracker.getInstance().getCurrentActivity(), TutorialContentDetailActivity.class);
        action.setAction(AnalyticsEvents.ActionConstants.ACTION);
        action.putExtra("contentId", contentId);
        action.putExtra("comment_source", commentSource);
        action.putExtra("comment_text", text);
        if (!TextUtils.isEmpty(commentTarget)) {
            action.putExtra("comment_target", commentTarget);
        }
        if (!TextUtils.isEmpty(viewMode)) {
            action.putExtra("viewMode", viewMode);
        }
        if (!TextUtils.isEmpty(source)) {
            action.putExtra("source", source);
        }
        action.putExtra("noteType", noteType == null ? "" : noteType.toString());
        intent.putExtra(AnalyticsEvents.IntentExtras.PARCELABLE_INTENT, action);
    }

    /**
     * Extras are read first because setupInputListeners prefills the input from commentText. The
     * state starts empty, and content only arrives through loadContent in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_content_details);
        contentDetailState = new ContentDetailState();

        // On a restore, comment list fragments brought back by the fragment manager are removed.
        // New ones are added by setupCommentTabs once content has loaded.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof CommentListFragment) {
                        fragmentTransaction.remove(fragment);
                    }
                }
                // Now, before the fragment manager builds their views at start.
                fragmentTransaction.commitNowAllowingStateLoss();
            }
        }

        // The pager adapter is created here but stays unattached to the ViewPager until
        // setupCommentTabs runs after the first load.
        setupToolbar();
        setupViewPager();
        setupInputListeners();
        setupCommentList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Comment list fragments are removed again on every start. Unlike in onCreate, this commit
        // is asynchronous and is allowed after state has been saved. loadContent in onResume
        // refills the tabs afterwards.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof CommentListFragment) {
                    fragmentTransaction.remove(fragment);
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are only received between onResume and onPause. loadContent runs on each resume,
        // so every return to the screen rebuilds the content view and the tabs.
        eventBus.register(this);
        loadContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override
    public void onTick(long tick) {
        // Expiry is checked on every tenth tick only, for example ticks 10, 20 and 30; content
        // with an expiration of 0 or less is never closed here.
        if (tick % 10 == 0) {
            if (contentDetailState.getContent() != null && contentDetailState.getContent().expiration > 0) {
                if (contentDetailState.getContent().isExpired()) {
                    finish();
                }
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.collapsingToolbar.setTitle(getString(R.string.p27_comments_screen_title));
        contentContainer = binding.contentContainer;

        // The detector is driven from the toolbar's touch listener, so a double tap anywhere on
        // the toolbar calls collapseComments.
        gestureDetector = new GestureDetectorCompat(toolbar.getContext(), gestureListener);
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupInputListeners() {
        binding.commentInput.setMentionListener(new MentionEditText.MentionListener() {
            @Override
            public void onMention(String text) {
                // Suggestions appear only in a private tab, filtered by the typed text through the
                // state; in other tabs a mention does nothing and the list stays hidden.
                CommentListModel model = contentDetailState.getCurrentModel();
                if (model != null && model.isPrivate) {
                    binding.mentionSuggestions.setVisibility(View.VISIBLE);
                    commentAdapter.setItems(contentDetailState.getContactsByName(text));
                    commentAdapter.refresh();
                }
            }

            @Override
            public void onMentionDismissed() {
                binding.mentionSuggestions.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.getInstance().debug("onTextChanged", "   i:"+start+"   i1:"+before+"  i2:"+count);
                // Keeps the send button disabled while the input is empty.
                binding.sendButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so either collapses the app bar and
                // scrolls to the newest comment; analytics fires only when focus is gained.
                showComments();
                if (hasFocus) {
                    Analytics.getInstance().track("comments.message_input", null, true);
                }
            }
        });
        binding.commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments();
            }
        });

        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, sending is refused with a toast and the typed text stays in the
                // input.
                if (!ConnectivityUtils.isOnline()) {
                    showToast(R.string.t_bad_network);
                } else {
                    sendComment();
                }
            }
        });

        // Setting the prefilled text fires onTextChanged, which enables the send button.
        if (!TextUtils.isEmpty(commentText)) {
            binding.commentInput.setText(commentText);
        }
    }

    private void bindContentView() {
        // Rebuilds the content view from scratch. The container is emptied, and a view class is
        // chosen by the code from ContentDetailState.getContentType; any code outside 1 to 9 gets
        // DefaultContentView. The item is always bound at position 0 and added as the container's
        // first child.
        Content content = contentDetailState.getContent();

        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(contentContainer.getContext());
        LinearLayout group = contentContainer;

        switch ((ContentDetailState.getContentType(content))) {
            case 1:
                contentView = new TextContentView();
                break;
            case 2:
                contentView = new ImageContentView();
                break;
            case 3:
                contentView = new VideoContentView();
                break;
            case 4:
                contentView = new AudioContentView();
                break;
            case 5:
                contentView = new FileContentView();
                break;
            case 6:
                contentView = new PollContentView();
                break;
            case 7:
                contentView = new EventContentView();
                break;
            case 8:
                contentView = new QuoteContentView();
                break;
            case 9:
                contentView = new LinkContentView();
                break;
            default:
                contentView = new DefaultContentView();
        }

        View view = contentView.createView(inflater, group);
        contentView.bind(0, FeedItem.create(content));

        contentContainer.addView(view, 0);
    }

    private void setupViewPager() {
        // Tabs are linked to the pager now, but no tabs exist until setupCommentTabs sets the
        // adapter after the content has loaded.
        pagerAdapter = new CommentPagerAdapter(contentDetailState, getSupportFragmentManager());
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    private void setupCommentTabs() {
        // Does nothing while the comment models are null. The adapter is detached before it is
        // cleared and refilled, so the pager never shows a half-rebuilt adapter.
        if (contentDetailState.getCommentModels() != null) {
            // Also serves as the default tab when no model matches commentTarget. With a limit of
            // 2 and three tabs, the third tab is selected. A limit equal to the tab count is out
            // of range and leaves the pager's current item unchanged.
            int selectedTab = contentDetailState.getOffscreenLimit();

            binding.viewPager.setAdapter(null);
            binding.viewPager.setOffscreenPageLimit(selectedTab);

            pagerAdapter.clear();
            for (int i = 0; i < contentDetailState.getCommentModels().size(); i++) {
                CommentListModel model = contentDetailState.getCommentModels().get(i);
                // Only a non-private model whose contact id equals commentTarget can override the
                // default; if several match, the last one wins.
                if (!model.isPrivate && !TextUtils.isEmpty(commentTarget) && model.contact != null && commentTarget.equals(model.contact.id)) {
                    selectedTab = i;
                }
                pagerAdapter.addFragment(CommentListFragment.newInstance(model, commentActionListener));
            }
            binding.viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            // Custom tab views are applied after setAdapter, because TabLayout rebuilds its tabs
            // from the linked pager's adapter when the adapter changes.
            for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
                binding.tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(this, i));
            }

            // Without this removal, each reload would add one more listener, and every tab click
            // would run selectTab and onPageChanged once per listener.
            if (tabSelectedListener != null) {
                binding.tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            }
            // Extends the pager-syncing listener, so tab clicks still move the pager while also
            // recording the tab in the state and resetting the input.
            tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(binding.viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    contentDetailState.selectTab(tab.getPosition());
                    onPageChanged(tab.getPosition());
                }
            };
            binding.tabLayout.addOnTabSelectedListener(tabSelectedListener);
            if (binding.tabLayout.getTabCount() > 0) {
                if (selectedTab >= 0 && selectedTab < binding.tabLayout.getTabCount()) {
                    binding.viewPager.setCurrentItem(selectedTab);
                }
                // Called directly so the state and the input match the current page even when
                // setCurrentItem triggers no new tab selection.
                contentDetailState.selectTab(binding.viewPager.getCurrentItem());
                onPageChanged(binding.viewPager.getCurrentItem());
            }
            if (TextUtils.equals(viewMode, "comments")) {
                showComments();
            } else {
                hideComments();
            }

            // Runs after the tabs, listeners and comment visibility are in place, so subclasses
            // can find the tab views.
            onTabsReady();
        }
    }

    protected void onTabsReady() { }

    /**
     * Runs on every tab selection and after each tab rebuild, and clears any draft typed in the
     * previous tab.
     */
    protected void onPageChanged(int position) {
        binding.commentInput.setText("");
        CommentListModel model = contentDetailState.getCurrentModel();
        // The hint names the contact for a single-contact tab and addresses everyone otherwise.
        String hint = model.isSingleContact() ? getString(R.string.p27_send_to_somebody, model.contact.getName()) : getString(R.string.p27_send_to_all);
        binding.commentInput.setHint(hint);

        // The pending-request indicator is only updated for models with a contact; for others it
        // keeps its last visibility.
        if (model.contact != null) {
            boolean pendingRequest = FriendRequestRepository.getInstance().hasPendingRequest(model.contact.id);
            binding.pendingRequestIndicator.setVisibility(pendingRequest ? View.VISIBLE : View.INVISIBLE);
        }

        InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.hideSoftInputFromWindow(binding.commentInput.getWindowToken(), 0);
    }

    /**
     * Does nothing until the pager has at least one page view. Otherwise it collapses the app bar
     * with animation and scrolls the current fragment to its last comment.
     */
    private void showComments() {
        if (binding.viewPager.getChildCount() > 0) {
            binding.appBarLayout.setExpanded(false, true);
            CommentListFragment frag = (CommentListFragment) pagerAdapter.getItem(binding.viewPager.getCurrentItem());
            frag.scrollToLastItem();
        }
    }

    /**
     * The reverse of showComments: scroll to the top, expand the app bar and hide the keyboard; it
     * also does nothing before the pager has page views.
     */
    private void hideComments() {
        if (binding.viewPager.getChildCount() > 0) {
            CommentListFragment frag = (CommentListFragment) pagerAdapter.getItem(binding.viewPager.getCurrentItem());
            frag.scrollToTop();
            binding.appBarLayout.setExpanded(true, true);

            InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(binding.commentInput.getWindowToken(), 0);
        }
    }

    private void collapseComments() {
        hideComments();
    }

    private void readIntentExtras() {
        // Both start and putDetailExtras always put contentId, so intents they build carry extras;
        // keys that were not put read back as null.
        Bundle extras = getIntent().getExtras();
        contentId = extras.getString("contentId");
        commentTarget = extras.getString("comment_target");
        commentSource = extras.getString("comment_source");
        commentText = extras.getString("comment_text");
        viewMode = extras.getString("viewMode");
    }

    private void loadContent() {
        // Loads the content and comments on the shared thread pool; the main-thread half then
        // checks the result and builds the screen.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The load runs at display priority, the level Android uses for threads that serve
                // the UI.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

                contentDetailState.load(contentId, commentSource);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Missing content, or content of UNKNOWN type, closes the screen before anything
                // is tracked or bound.
                if (contentDetailState.getContent() == null || contentDetailState.getContent().type == Content.Type.UNKNOWN) {
                    finish();
                    return;
                }

                boolean isOwner = contentDetailState.getContent().author.id.equals(App.getInstance().getUserId());

                HashMap<String, String> properties = new HashMap<>();
                // Holds the same value as the commentSource field, read again from the intent.
                properties.put("comment_source", getIntent().getExtras().getString("comment_source"));
                properties.put("content_type", contentDetailState.getContent().type.stringValue());
                properties.put("content_owner", isOwner ? "1" : "0");
                Analytics.getInstance().track("comments", properties, true);

                // The content view is bound first and the tabs second, so a subclass's onTabsReady
                // sees loaded content.
                bindContentView();
                setupCommentTabs();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Content removal, edits and additions all go to refreshComments, which merges bursts of them.
     */
    public void onEvent(ContentRemovedEvent event) {
        refreshComments();
    }

    public void onEvent(ContentEditEvent event) {
        refreshComments();
    }

    public void onEvent(ContentAddEvent event) {
        refreshComments();
    }

    /**
     * Updates each CommentTabView in place from the adapter without rebuilding any fragments; tabs
     * with other custom views are skipped.
     */
    private void refreshTabViews() {
        for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
            View customView = binding.tabLayout.getTabAt(i).getCustomView();
            if (customView instanceof CommentTabView) {
                pagerAdapter.updateTabView((CommentTabView) customView, i);
            }
        }
    }

    /**
     * Only one refresh runs at a time, and a call during a run just sets pendingRefresh. When the
     * run ends, one follow-up is started by posting ContentRemovedEvent, which comes back here
     * through onEvent while the activity is registered. For example, three calls during one run
     * cause a single follow-up.
     */
    private void refreshComments() {
        synchronized (this) {
            if (refreshing) {
                pendingRefresh = true;
                return;
            } else {
                pendingRefresh = false;
                refreshing = true;
            }
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                contentDetailState.refresh();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skipped before bindContentView has created a view or when the refreshed content
                // is null.
                if (contentView != null && contentDetailState.getContent() != null) {
                    contentView.bind(0, FeedItem.create(contentDetailState.getContent()));
                }

                boolean refresh = false;
                // Uses the same lock as at the start, so a concurrent call either sees refreshing
                // still true and sets the pending flag, or starts a new run after it.
                synchronized (ContentDetailActivity.this) {
                    refreshing = false;
                    if (pendingRefresh) {
                        refresh = true;
                        pendingRefresh = false;
                    }
                }

                if (refresh) {
                    eventBus.post(new ContentRemovedEvent(contentId));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Merges calls the same way as refreshComments, but the follow-up calls reloadComments
     * directly rather than through the bus, so it does not depend on bus registration.
     */
    private void reloadComments() {
        synchronized (this) {
            if (commentsReloading) {
                pendingCommentsReload = true;
                return;
            } else {
                commentsReloading = true;
            }
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                contentDetailState.loadComments();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Comments are fetched in the background but applied to the state on the main
                // thread, just before the tab views are refreshed.
                contentDetailState.applyComments();
                refreshTabViews();

                boolean refresh = false;
                synchronized (ContentDetailActivity.this) {
                    commentsReloading = false;
                    if (pendingCommentsReload) {
                        refresh = true;
                        pendingCommentsReload = false;
                    }
                }

                if (refresh) {
                    reloadComments();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendComment() {
        final String text = binding.commentInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // The input is cleared before the task starts. task.execute uses AsyncTask's serial
            // executor, so comments sent one after another are added in order.
            binding.commentInput.setText("");

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    contentDetailState.addComment(text);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    refreshTabViews();
                }
            };
            task.execute();
        }
    }

    public void onEvent(CommentDeletedEvent event) {
        reloadComments();
        showToast(R.string.t_comment_deleted);
    }

    public void onEvent(ContentRefreshEvent event) {
        // state.refresh runs on whichever thread delivers the event; loadContent then reloads
        // everything and rebuilds the screen.
        contentDetailState.refresh();
        loadContent();
    }

    public void onEvent(CommentSavedEvent event) {
        reloadComments();
    }

    public void onEvent(CommentDeleteEvent event) {
        reloadComments();
        // The toast goes through runOnUiThread, so it shows on the main thread whichever thread
        // delivers this event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.t_comment_deleted);
            }
        });
    }

    public void onEvent(CommentAddedEvent event) {
        reloadComments();
    }

    @Override
    public void onBackPressed() {
        // While suggestions are open, back only closes them; a second back leaves the screen.
        if (binding.mentionSuggestions.getVisibility() == View.VISIBLE) {
            binding.mentionSuggestions.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the mention suggestion RecyclerView. Picking a contact there inserts the contact's
     * name as a mention in the comment input.
     */
    public void setupCommentList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.mentionList.setLayoutManager(layoutManager);
        binding.mentionList.setHasFixedSize(true);
        binding.mentionList.addItemDecoration(new DividerDecoration(this, R.dimen.divider_width, R.color.text_dark_dividers));

        commentAdapter = new CommentAdapter2(new HideFabCallback.ContactSelectListener() {
            @Override
            public void onContactSelected(Contact contact) {
                binding.commentInput.setSelectedMention(contact.getName());
            }
        });
        binding.mentionList.setAdapter(commentAdapter);
    }
}
