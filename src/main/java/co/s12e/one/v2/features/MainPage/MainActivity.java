/*
 * Hosts a two-page pager, with the feed at position 0 and the chat thread list at position 1, kept
 * in step with a toolbar switch and with a floating button that opens a create menu of chat, link,
 * image and poll entries. The activity registers with the default EventBus on resume and
 * unregisters on pause. While registered, its onEvent handlers forward content, chat and
 * friend-request changes to the cached feed and chat fragments, which stay null until the pager or
 * fragment manager supplies them. Code that changes the page itself sets skipPageEvent, so the
 * page listener records swipe analytics only for user swipes. Protected no-op hooks and flag
 * methods let a subclass change toolbar enablement, tutorial tracking and menu callbacks.
 */
package co.s12e.one.v2.features.MainPage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.ChatSessionHelper;
import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.events.BadgeResetEvent;
import co.s12e.one.bus.CreateMenuOpenedEvent;
import co.s12e.one.common.ScreenName;
import co.s12e.one.events.FriendRequestEvent;
import co.s12e.one.events.ConnectionChangedEvent;
import co.s12e.one.events.NoteUpdateEvent;
import co.s12e.one.events.ContentUpdateEvent;
import co.s12e.one.events.ShareSuccessEvent;
import co.s12e.one.events.UnreadCountEvent;
import co.s12e.one.events.ContentRemovedEvent;
import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.local_search.LocalSearchManager;
import co.s12e.one.managers.NotificationCenter;
import co.s12e.one.logging.Logger;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.push.xiaomipush.XiaomiPushReceiver;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.ChatCreationIntents;
import co.s12e.one.v2.events.ContentLinkEvent;
import co.s12e.one.v2.events.ChatMessageSendFailureEvent;
import co.s12e.one.v2.events.ContentSendFailureEvent;
import co.s12e.one.v2.features.ActivityCenter.NoteActivity;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.ChatCreation.CreateChatActivity;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.features.Search.SearchContentActivity;
import co.s12e.one.v2.model.ChatMessageSendFailureInfo;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentSendFailureInfo;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.widgets.CustomTypefaceSpan;

import com.melnykov.fab.FloatingActionButton;
import com.calleren.android.ui_library.ui.Switch;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Request code for the create-chat screen. onActivityResult reacts only to this code, so
     * results for the content creation requests, which use 3855, pass through its switch with no
     * effect.
     */
    public static final int REQ_CODE_CREATE_CHAT = 0xff0f;

    protected ViewPager viewPager;

    protected FloatingActionButton createFab;

    private View createMenu;

    private ChatThreadListFragment chatFragment;
    private FeedListView feedFragment;
    private View contentOverlay;
    /**
     * Handed to the feed on every resume. When the feed calls updateFab, the floating button is
     * shown again.
     */
    private FeedListHost fabCallback;
    private Switch toggleSwitch;
    /**
     * Wall-clock millis of the last accepted create-menu toggle, used by the 500 ms debounce in
     * toggleCreateMenu.
     */
    private long lastToggleTime;
    /**
     * Set just before code changes the page, so onPageSelected skips the swipe analytics event.
     * onPageSelected clears it after each selection.
     */
    private boolean skipPageEvent;
    private View createChatButton;
    private View createLinkButton;
    private View createPollButton;
    private View createImageButton;
    /**
     * Last unread values computed in onPrepareOptionsMenu. The red_dot and counter analytics
     * params reuse them, so they reflect the most recent menu preparation rather than a fresh
     * query.
     */
    private UnreadState unreadState = new UnreadState();
    /**
     * True between the toggle that opens the create menu and the one that closes it. It flips
     * before the animations start, so their listeners read the new state.
     */
    private boolean createMenuOpen = false;

    private AsyncTask<Void, Void, Void> friendRequestTask = null;

    public static Class<?> getTutorialActivityClass() {
        return TutorialMainActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(9);
        setContentView(R.layout.activity_main_v2);
        // initViews must run first because setupPager and setupToolbar use viewPager. setupToolbar
        // assigns toggleSwitch, which onPrepareOptionsMenu reads, and it follows setupPager
        // because it may move the pager to page 1, which needs the adapter.
        initViews();
        setupPager();
        setupToolbar();
        resetBadgeCount();
    }

    private void resetBadgeCount() {
        // Runs once per creation, not on resume. It passes -1L as the active chat session and
        // posts a BadgeResetEvent for subscribers.
        ChatSessionHelper.setActiveSession(-1L);
        EventBus.getDefault().post(new BadgeResetEvent(3, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local search store is created lazily per user, named after the user id plus "_db"
        // (user 42 gives "42_db"). It is skipped when an instance already exists.
        if (LocalSearchManager.get(this) == null) {
            LocalSearchManager.init(this, App.getInstance().getUserId() + "_db");
        }

        // Paired with the unregister in onPause, so the activity holds an EventBus registration
        // only while resumed.
        registerAndRefresh();

        // The feed can still be null here if the pager has not built or restored it yet.
        if (feedFragment != null) {
            feedFragment.setHost(fabCallback);
        }

        // A page requested by a push takes effect on resume. The notification page opens a new
        // activity, while the chat list case switches tabs and clears the pending marker inside
        // showChatTab.
        if (XiaomiPushReceiver.isNotifyPage()) {
            startActivity(NoteActivity.newIntentFromPush(this));
        } else if (XiaomiPushReceiver.isChatList()) {
            showChatTab();
        }
    }

    /**
     * Refreshes what may have changed while paused. It re-registers for events, rebuilds the menu
     * so unread icons update, reports the current page, reloads the friend request and calls the
     * onRefresh hook.
     */
    protected void registerAndRefresh() {
        EventBus.getDefault().register(this);
        supportInvalidateOptionsMenu();
        trackCurrentPage();

        loadFriendRequest();
        onRefresh();
    }

    /**
     * Under EventBus defaults this runs on the posting thread. It only forces a menu rebuild so
     * onPrepareOptionsMenu recomputes the notification icons.
     */
    public void onEvent(NoteUpdateEvent event) {
        Logger.getInstance().info("MainActivity", "NoteUpdateEvent");
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Clears the current screen while paused; trackCurrentPage sets it again on the next
        // resume.
        App.getInstance().setCurrentScreen((ScreenName)null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls, including the postId lookup in PagerAdapter.getItem,
        // see this intent instead of the launch one.
        setIntent(intent);
        if (intent != null) {
            // Extras are checked in a fixed order: show chats, then show feed, then open chat. An
            // intent carrying several of them triggers only the first match.
            if (intent.hasExtra(MainPageExtras.EXTRA_SHOW_CHATS)) {
                showChatTab();
            } else if (intent.hasExtra(MainPageExtras.EXTRA_SHOW_FEED)) {
                skipPageEvent = true;
                viewPager.setCurrentItem(0);
                if (feedFragment != null) {
                    String postId = intent.getStringExtra("postId");
                    // With no post id the feed scrolls to the top. The id is still passed to
                    // updateTopPostId, even when it is null or empty.
                    if (TextUtils.isEmpty(postId)) {
                        feedFragment.scrollToTopOrSmooth();
                    }
                    feedFragment.updateTopPostId(postId);
                }
                // Removed so a later getItem call does not reuse the same post id.
                intent.removeExtra("postId");
            } else if (intent.hasExtra(MainPageExtras.EXTRA_OPEN_CHAT)) {
                // Forwards the contactId extra to the chat screen. FLAG_ACTIVITY_CLEAR_TOP reuses
                // an existing chat activity in the task and finishes the activities above it.
                Intent intentChat = new Intent(this, ChatActivity.class);
                intentChat.setAction(ChatActions.ACTION_OPEN_CHAT);
                intentChat.putExtra("contactId", intent.getStringExtra("contactId"));
                intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentChat);
            }
        }
    }

    /**
     * Moves to the chat page (index 1) as a programmatic change, so no swipe event is tracked. It
     * also clears the push receiver's pending page so onResume does not switch again.
     */
    private void showChatTab() {
        XiaomiPushReceiver.clearPendingPage();
        skipPageEvent = true;
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        configActionBar(menu);
        return true;
    }

    /**
     * Enables or disables search, overflow and the toolbar switch together, based on
     * isActionBarDisabled. This class returns true there, so all three stay disabled unless a
     * subclass overrides it.
     */
    private void configActionBar(Menu menu) {
        boolean disable = isActionBarDisabled();
        Logger.getInstance().info("MainActivity", "configActionBar: enabled=" + disable);
        menu.findItem(R.id.action_search).setEnabled(!disable);
        menu.findItem(R.id.action_overflow).setEnabled(!disable);
        // Relies on setupToolbar having installed the custom view that holds the switch.
        getSupportActionBar().getCustomView().findViewById(R.id.action_toggle).setEnabled(!disable);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem notificationItem = menu.findItem(R.id.action_notification);
        MenuItem menuItem = menu.findItem(R.id.action_overflow);

        // The notification and overflow icons use their notice variants only when something is
        // unread and the action bar is enabled. For example, hasUnread true with
        // isActionBarDisabled true keeps the plain icons.
        boolean hasUnRead = NotificationCenter.getInstance().hasUnread();
        if (hasUnRead && !isActionBarDisabled()) {
            notificationItem.setIcon(R.drawable.ico_actionbar_notice_notice);
            menuItem.setIcon(R.drawable.ico_actionbar_more_notice);
        } else {
            notificationItem.setIcon(R.drawable.ico_actionbar_notice);
            menuItem.setIcon(R.drawable.ico_actionbar_more);
        }

        // show the unread chat indicator on the toggle
        long unReadMessages =  ChatMessageRepository.getInstance().getUnreadCount(null, true);
        // Any nonzero count shows the dot on the switch. A count of zero, or a disabled action
        // bar, hides it.
        if (unReadMessages != 0 && !isActionBarDisabled()) {
            toggleSwitch.setIndicatorVisible(true);
        } else {
            toggleSwitch.setIndicatorVisible(false);
        }

        unreadState.hasUnread = hasUnRead;
        // The long count is narrowed to int for the analytics params; values beyond the int range
        // would wrap.
        unreadState.unreadCount = (int)unReadMessages;
        Logger.getInstance().info("MainActivity", "onPrepareOptionsMenu hasUnRead:%s, unreadMessages:%s", hasUnRead, unReadMessages);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every listed item counts as handled; only unknown ids defer to the
        // superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(SearchContentActivity.newIntent(this));
                Analytics.getInstance().track("main.action_bar.search", null, true);
                break;
            // Selecting the overflow item itself only records analytics, carrying the current
            // red-dot flag.
            case R.id.action_overflow:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("red_dot", Analytics.toFlag(unreadState.hasUnread));
                Analytics.getInstance().track("main.action_bar.more", params, true);
                break;
            case R.id.action_notification:
                startActivity(NoteActivity.newIntent(this));
                params = new HashMap<String, String>();
                params.put("red_dot", Analytics.toFlag(unreadState.hasUnread));
                Analytics.getInstance().track("main.action_bar.more.notifications", params, true);
                break;
            case R.id.action_profile:
                startActivity(ProfileInfoActivity.createUserIdIntent(this, App.getInstance().getUserId()));
                Analytics.getInstance().track("main.action_bar.more.my_profile", null, true);
                break;
            case R.id.action_add_contact:
                startActivity(AddContactsActivity.createIntent(this, "main.action_bar"));
                Analytics.getInstance().track("main.action_bar.more.add_contacts", null, true);
                break;
            default: handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //switch on request code
        switch (requestCode) {
            case REQ_CODE_CREATE_CHAT:
                // Any result, including a cancel, switches to the chat page as a programmatic
                // change. resultCode and data are not examined.
                skipPageEvent = true;
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }


    /**
     * Overwrites the cached chat list used by the event handlers and the title click. getItem
     * creates one only when this field is still null.
     */
    public void setChatFragment(ChatThreadListFragment fragment) {
        this.chatFragment = fragment;
    }

    /** Keeps the feed page that the fragment manager restores, which the adapter does not build. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FeedListView) {
            feedFragment = (FeedListView) fragment;
        }
    }


    private void initViews() {
        contentOverlay = findViewById(R.id.content_overlay);
        // Tapping the dimmed overlay closes the create menu, but only while the menu is visible,
        // so taps during the overlay's fade-out do nothing.
        contentOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createMenu.getVisibility() == View.VISIBLE) {
                    toggleCreateMenu();
                }
            }
        });

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        createMenu = findViewById(R.id.cms);
        createMenu.setVisibility(View.INVISIBLE);
        createMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intercept on menu container to prevent any events pass to overlay
            }
        });

        createChatButton = findViewById(R.id.btn_create_chat);
        createChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each create entry closes the menu first, then opens its screen and records which
                // page the button was used on: 0 is reported as content_view, anything else as
                // chat_view.
                toggleCreateMenu();
                openCreateChat();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("create_button_source", viewPager.getCurrentItem() == 0 ? "content_view" : "chat_view");
                Analytics.getInstance().track("main.create.chat", params, true);
            }
        });

        createLinkButton = findViewById(R.id.btn_create_link);
        createLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCreateMenu();
                openCreateLink();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("create_button_source", viewPager.getCurrentItem() == 0 ? "content_view" : "chat_view");
                Analytics.getInstance().track("main.create.link", params, true);
            }
        });

        createPollButton = findViewById(R.id.btn_create_poll);
        createPollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCreateMenu();
                openCreatePoll();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("create_button_source", viewPager.getCurrentItem() == 0 ? "content_view" : "chat_view");
                Analytics.getInstance().track("main.create.poll", params, true);
            }
        });

        createImageButton = findViewById(R.id.btn_create_image);
        createImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCreateMenu();
                openCreateImage();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("create_button_source", viewPager.getCurrentItem() == 0 ? "content_view" : "chat_view");
                Analytics.getInstance().track("main.create.image", params, true);
            }
        });

        // Closing from this button records a cancel event with button set to "1". Closing by an
        // overlay tap or by back records no event.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCreateMenu();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("button", "1");
                Analytics.getInstance().track("main.create.cancel", params, true);
            }
        });

        createFab = (FloatingActionButton) findViewById(R.id.fab);
        // Subclass hook, called once createFab is assigned and before its click listener is set.
        onFabReady();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls alike, keeping the switch and
                // screen tracking in step with the page.
                syncToggleWithPage();
                trackCurrentPage();
                // While the feed is null, the feed calls and swipe analytics are skipped entirely,
                // but skipPageEvent is still reset below.
                if (feedFragment != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Uses the unread chat count from the last menu preparation; for example,
                    // unreadCount 3 gives "1".
                    params.put("red_dot", unreadState.unreadCount > 0 ? "1" : "0");

                    if (position == 0) {
                        feedFragment.reportScrollOffsets();
                        if (!skipPageEvent) {
                            Analytics.getInstance().track("main.swipe.content_view", params, true);
                        }
                    } else if (position == 1)  {
                        // On moving to the chat page, the feed is given the support action bar to
                        // configure.
                        feedFragment.configureToolbar(getSupportActionBar());
                        if (!skipPageEvent) {
                            Analytics.getInstance().track("main.swipe.chat_view", params, true);
                        }
                    }
                }
                // Cleared after every selection, so the flag covers only the one page change that
                // set it.
                skipPageEvent = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        createFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClicked();
            }
        });

        // Handed to the feed through setHost in onResume. Each updateFab call from the feed shows
        // the floating button.
        fabCallback = new FeedListHost() {
            @Override
            public void updateFab() {
                createFab.show();
            }
        };
    }

    /**
     * Records whether tutorial mode is on and which page the tap came from, then toggles the menu.
     */
    protected void onFabClicked() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("is_tutorial", isTutorialMode() ? "1" : "0");
        params.put("create_button_source", viewPager.getCurrentItem() == 0 ? "content_view" : "chat_view");
        Analytics.getInstance().track("main.create", params, true);
        toggleCreateMenu();
    }

    public void toggleCreateMenu() {
        // Calls within 500 ms of the last accepted toggle are dropped, so a second tap cannot
        // start a competing animation. For example, a toggle at t=10,000 ms blocks others until
        // t=10,500 ms.
        if (System.currentTimeMillis() - lastToggleTime < 500) {
            return;
        }

        // The hook runs only for accepted toggles, before the state flips.
        onMenuToggling();
        lastToggleTime = System.currentTimeMillis();

        Animation animation;
        // Opening plays zoom_rotate_in on the button and posts CreateMenuOpenedEvent. Closing
        // plays zoom_rotate_out and posts nothing.
        if (createMenuOpen) {
            animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.zoom_rotate_out);
        } else {
            animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.zoom_rotate_in);
            EventBus.getDefault().post(new CreateMenuOpenedEvent());
        }
        createMenuOpen = !createMenuOpen;

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The listeners see the already flipped flag. When closing, the hidden button is
                // made visible as its animation starts.
                if (!createMenuOpen) {
                    createFab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When opening, the menu reveal waits until the button animation ends, and then
                // the button is hidden behind the menu.
                if (createMenuOpen) {
                    createFab.setVisibility(View.INVISIBLE);
                    animateCreateMenu();
                }
            }
        });

        // When closing, the menu collapses right away. On Lollipop and later, the button animation
        // is delayed by the reveal duration, so the button reappears after the menu is gone.
        if (!createMenuOpen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animation.setStartOffset(getResources().getInteger(R.integer.duration_create_menu));
            }
            animateCreateMenu();
        }

        createFab.startAnimation(animation);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateCreateMenu() {
        // Whether the menu opens or closes is decided by its current visibility, not by
        // createMenuOpen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int width = createMenu.getWidth();
            int height = createMenu.getHeight();
            // No point inside the menu is farther from any corner than the menu's diagonal, so a
            // circle of this radius covers the whole menu. For example, 1080x1920 gives about
            // 2202.
            int finalRadius = (int)Math.hypot(width, height);

            int extra = (int) getResources().getDimension(R.dimen.action_button_size_margin);
            // The reveal centers on the floating button's center, measured from the menu's
            // bottom-right corner and moved in by the margin. For example, a 1080x1920 menu, a 168
            // px button and a 48 px margin give cx=1080-84-48=948 and cy=1920-84-48=1788.
            int cx = (int) (createMenu.getWidth() - createFab.getWidth() / 2);
            int cy = (int) (createMenu.getHeight() - createFab.getHeight() / 2);
            cx -= extra;
            cy -= extra;

            int duration = getResources().getInteger(R.integer.duration_create_menu);
            Animator animator;

            if (createMenu.getVisibility() != View.VISIBLE) {
                animateOverlay(R.anim.alpha_on, true);
                animator = ViewAnimationUtils.createCircularReveal(createMenu, cx, cy, 0, finalRadius);
                // The menu becomes visible after the reveal is created and before it starts, so
                // the circle clips it from radius 0 outward.
                createMenu.setVisibility(View.VISIBLE);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                    }
                });
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(duration);
                animator.start();
                animateCreateButtons(true);
                return;
            } else {
                animator = ViewAnimationUtils.createCircularReveal(createMenu, cx, cy, finalRadius, 0);
                // The menu is hidden only when the collapse ends, and the overlay fades out after
                // that, so the content stays dimmed until the circle reaches radius 0.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        createMenu.setVisibility(View.INVISIBLE);
                        animateOverlay(R.anim.alpha_off, false);
                    }
                });
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(duration);
                animator.start();
                animateCreateButtons(false);
            }
        } else {
            // Below Lollipop there is no reveal. Visibility switches at once, and only the overlay
            // fade and the button animations play.
            if (createMenu.getVisibility() != View.VISIBLE) {
                createMenu.setVisibility(View.VISIBLE);
                animateOverlay(R.anim.alpha_on, true);
                animateCreateButtons(true);
            } else {
                createMenu.setVisibility(View.INVISIBLE);
                animateOverlay(R.anim.alpha_off, false);
                animateCreateButtons(false);
            }
        }
    }

    /**
     * The start offsets step by 50 ms. Opening starts poll at 50 ms and chat at 200 ms, and
     * closing reverses the order so chat goes first.
     */
    private void animateCreateButtons(boolean open) {
        View viewMessage = findViewById(R.id.btn_create_chat);
        View viewLink = findViewById(R.id.btn_create_link);
        View viewImage = findViewById(R.id.btn_create_image);
        View viewPoll = findViewById(R.id.btn_create_poll);
        if (open) {
            // Opening uses createZoomOut, which ends with each button visible; closing uses
            // createZoomIn, which ends with it invisible.
            viewMessage.startAnimation(createZoomOut(viewMessage, 200));
            viewLink.startAnimation(createZoomOut(viewLink, 150));
            viewImage.startAnimation(createZoomOut(viewImage, 100));
            viewPoll.startAnimation(createZoomOut(viewPoll, 50));
        } else {
            viewMessage.startAnimation(createZoomIn(viewMessage, 50));
            viewLink.startAnimation(createZoomIn(viewLink, 100));
            viewImage.startAnimation(createZoomIn(viewImage, 150));
            viewPoll.startAnimation(createZoomIn(viewPoll, 200));
        }
    }

    /**
     * The overlay is set visible when a fade-in starts and set GONE only when a fade-out ends, so
     * it intercepts taps for as long as it is drawn.
     */
    private void animateOverlay(int animation, final boolean isShow) {
        Animation alphaAnimation = AnimationUtils.loadAnimation(getBaseContext(), animation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isShow) {
                    contentOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    contentOverlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });// start the animation

        contentOverlay.startAnimation(alphaAnimation);
    }

    /**
     * Marks the view visible for the length of R.anim.zoom_in, including its start delay, and sets
     * it INVISIBLE when the animation ends. The menu close path uses it.
     */
    public Animation createZoomIn(final View view, long startOffset) {
        view.setVisibility(View.VISIBLE);
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomOut.setStartOffset(startOffset);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return zoomOut;
    }

    /**
     * The reverse of createZoomIn: the view is flagged INVISIBLE until R.anim.zoom_out ends and
     * then set VISIBLE. The menu open path uses it.
     */
    public Animation createZoomOut(final View view, long startOffset) {
        view.setVisibility(View.INVISIBLE);
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        zoomOut.setStartOffset(startOffset);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return zoomOut;
    }

    private void setupPager() {
        // The first friend request load is posted to run after the current main-thread work,
        // giving the pager a chance to create the feed. onPostExecute skips the update if the feed
        // is still null.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadFriendRequest();
            }
        });

    }

    private void setupToolbar() {
        setTitle(R.string.p04_title);

        // Inflated without a parent because setCustomView below supplies its layout params.
        final View customToolbarView = getLayoutInflater().inflate(R.layout.ui_cms_toggle, null);

        // The title is upper-cased and set in the bundled bold typeface across its whole length.
        SpannableString s = new SpannableString(getString(R.string.p04_title).toUpperCase());
        View appIconView = customToolbarView.findViewById(R.id.app_icon);
        appIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title scrolls whichever page is showing back to the top. On the chat
                // page chatFragment is used without a null check, so it must already be set.
                if (viewPager.getCurrentItem() == 0) {
                    if (feedFragment != null) {
                        feedFragment.scrollToTopOrSmooth();
                    }
                } else {
                    chatFragment.scrollToTop();
                }
                Analytics.getInstance().track("main.action_bar.app_name", null, true);
            }
        });
        s.setSpan (new CustomTypefaceSpan (this, "SourceSansPro-Bold.otf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) appIconView).setText(s);
        toggleSwitch = (Switch) customToolbarView.findViewById(R.id.action_toggle);
        // Starts visible; onPrepareOptionsMenu then sets the dot from the unread chat count.
        toggleSwitch.setIndicatorVisible(true);
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("red_dot", Analytics.toFlag(unreadState.unreadCount > 0));
                // Checked maps to the chat page (1) and unchecked to the feed (0). Both are
                // applied as programmatic page changes.
                if (isChecked) {
                    selectPage(1);
                    Analytics.getInstance().track("main.action_bar.toggle.content_view", params, true);
                } else {
                    selectPage(0);
                    Analytics.getInstance().track("main.action_bar.toggle.chat_view", params, true);
                }
            }
        });

        getSupportActionBar().setCustomView(customToolbarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only the launch intent is checked here for a chats request, which opens page 1 without
        // setting skipPageEvent. Later intents go through onNewIntent.
        if (getIntent() != null && getIntent().hasExtra(MainPageExtras.EXTRA_SHOW_CHATS)) {
            viewPager.setCurrentItem(1);
            getIntent().removeExtra(MainPageExtras.EXTRA_SHOW_CHATS);
        }
    }

    /**
     * Reports the visible page and sets the app's current screen. The chat page adds the unread
     * counter from the last menu preparation.
     */
    private void trackCurrentPage() {
        if (viewPager.getCurrentItem() == 0) {
            Analytics.getInstance().track("content_view", null, true);
            App.getInstance().setCurrentScreen(ScreenName.MAIN_CONTENTS);
        } else if (viewPager.getCurrentItem() == 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("unread_chat_counter", "" + (unreadState == null ? 0 : unreadState.unreadCount));
            Analytics.getInstance().track("chat_view", params, true);
            App.getInstance().setCurrentScreen(ScreenName.MAIN_CHATS);
        }
    }

    /**
     * Sets skipPageEvent before changing the page, so onPageSelected treats the change as
     * programmatic.
     */
    private void selectPage(int pageIndex) {
        skipPageEvent = true;
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * getCount allows only pages 0 and 1, so the switch is checked exactly when the chat page
     * shows.
     */
    private void syncToggleWithPage() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                toggleSwitch.setChecked(false);
                break;
            case 1:
                toggleSwitch.setChecked(true);
                break;
        }
    }
    /**
     * Plain holder for the values cached by onPrepareOptionsMenu; its fields start as false and 0.
     */
    private class UnreadState {
        public boolean hasUnread;
        public int unreadCount;
    }

    private void openCreateChat() {
        startCreateChat(false);
    }

    /**
     * openCreateChat, the only caller, passes false, so restore_mfs is never added. The result
     * returns under REQ_CODE_CREATE_CHAT.
     */
    private void startCreateChat(boolean isGrpsCenter) {
        Intent createIntent = new Intent(this, CreateChatActivity.getTutorialActivityClass());
        createIntent.setAction(ChatCreationIntents.ACTION_CREATE_CHAT);
        if (isGrpsCenter) {
            createIntent.putExtra("restore_mfs", true);
        }
        startActivityForResult(createIntent, REQ_CODE_CREATE_CHAT);
    }

    /**
     * Link, image and poll share one screen and differ only in the intent category. All three use
     * request code 3855.
     */
    protected void openCreateLink() {
        Intent intent = new Intent(this, CreateContentActivity.getActivityClass());
        intent.setAction(CreateContentActivity.ACTION_CREATE);
        intent.addCategory(CreateContentActivity.CATEGORY_LINK);
        startActivityForResult(intent, 3855);
    }

    protected void openCreateImage() {
        Intent intent = new Intent(this, CreateContentActivity.getActivityClass());
        intent.setAction(CreateContentActivity.ACTION_CREATE);
        intent.addCategory(CreateContentActivity.CATEGORY_IMAGE);
        startActivityForResult(intent, 3855);
    }

    protected void openCreatePoll() {
        Intent intent = new Intent(this, CreateContentActivity.getActivityClass());
        intent.setAction(CreateContentActivity.ACTION_CREATE);
        intent.addCategory(CreateContentActivity.CATEGORY_POLL);
        startActivityForResult(intent, 3855);
    }

    /**
     * FragmentPagerAdapter keeps fragments in the FragmentManager by position and calls getItem
     * only when none exists for that position. After the activity is recreated, the manager
     * restores the fragments without calling getItem, so the cached fields are filled through this
     * method, setChatFragment or onAttachFragment.
     */
    protected class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    String postId = null;

                    Intent intent = getIntent();
                    // The feed is created with the intent's postId when that extra is present,
                    // otherwise with null.
                    if (intent != null && intent.hasExtra("postId")) {
                        postId = intent.getStringExtra("postId");
                    }
                    if (feedFragment == null) {
                        FeedListFragment instance = FeedListFragment.newInstance(postId);
                        feedFragment = (FeedListView) instance;
                    }
                    fragment = (Fragment) feedFragment;
                    break;
                case 1:
                    if (chatFragment == null) {
                        chatFragment = ChatThreadListFragment.newInstance();
                    }
                    fragment = chatFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: 0 is the feed and 1 is the chat list.
            return 2;
        }
    }

    /**
     * New chat message ids refresh the unread dot through the menu and reload the chat list if it
     * exists.
     */
    public void onEvent(ChatMessageIdsEvent event) {
        supportInvalidateOptionsMenu();
        if (chatFragment != null) {
            chatFragment.refresh();
        }
    }

    public void onEvent(ContentRemovedEvent event) {
        // Only the first removed id reaches the feed, and get(0) requires the list to be
        // non-empty.
        List<String> contentIds = event.getContentIds();
        if (feedFragment != null) {
            feedFragment.updatePost(contentIds.get(0));
        }

        if (chatFragment != null) {
            chatFragment.refresh();
        }
    }

    public void onEvent(ContentSendFailureEvent failureEvent) {
        if (feedFragment != null) {
            // The first failure is cast to ContentSendFailureInfo, and its content id refreshes
            // that post; the failure list must not be empty.
            ContentSendFailureInfo info = (ContentSendFailureInfo) failureEvent.getFailures().get(0);
            feedFragment.updatePost(info.contentId);
        }

        if (chatFragment != null) {
            chatFragment.refresh();
        }
    }

    public void onEvent(ChatMessageSendFailureEvent failureEvent) {
        if (feedFragment != null) {
            // The chat message id of the first failure is passed to the feed's updatePost.
            ChatMessageSendFailureInfo info = (ChatMessageSendFailureInfo) failureEvent.getFailures().get(0);
            feedFragment.updatePost(info.chatMessageId);
        }

        if (chatFragment != null) {
            chatFragment.refresh();
        }
    }

    public void onEvent(UnreadCountEvent event) {
    }

    public void onEvent(ContentUpdateEvent event) {
    }

    public void onEvent(ShareSuccessEvent successEvent) {
        // Under EventBus defaults onEvent runs on the posting thread, so the toast is moved to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onEvent(ContentLinkEvent event) {
        Content content = event.content;
        // Opens the link in an app that handles ACTION_VIEW for the URL. Tracking sends an empty
        // string when mochaContentId is null or empty.
        String url = content.getLinkData().url;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mocha_content_id", TextUtils.isEmpty(content.mochaContentId) ? "" : content.mochaContentId);
        Analytics.getInstance().track("content.link", params, true);
    }

    public void onEvent(FriendRequestEvent event) {
        loadFriendRequest();
    }

    /**
     * onEventMainThread delivers on the main thread, so the feed reload runs on the UI thread
     * whichever thread posted the change.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        reloadFeed();
    }

    private void reloadFeed() {
        if (feedFragment != null) {
            feedFragment.reloadFeed();
        }
    }

    /*
    * Loads the latest unread friend request, if any, and passes it to the feed fragment.
    * */
    private void loadFriendRequest() {
        // Runs on the thread pool executor, so it does not queue behind serial AsyncTasks. An
        // unread friend_request count of 0 skips the repository and yields null.
        new AsyncTask<Void, Void, FriendRequest>(){

            @Override
            protected FriendRequest doInBackground(Void... voids) {
                if (NotificationCenter.getInstance().getUnreadCount("friend_request") > 0L) {
                    return FriendRequestRepository.getInstance().getLatestUnread();
                }
                return null;
            }

            @Override
            protected void onPostExecute(FriendRequest friendRequest) {
                // Null is passed on as well, so the feed also learns when there is no unread
                // request.
                if (feedFragment != null) {
                    feedFragment.updateFriendRequest(friendRequest);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open create menu first. A press within 500 ms of the last toggle is
        // dropped by the debounce and does nothing.
        if (createMenuOpen) {
            toggleCreateMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hook run at the end of every resume; empty here.
     */
    protected void onRefresh() {

    }

    protected void onFabReady() {

    }

    protected void onMenuHidden() {

    }

    /**
     * Called at the start of each accepted toggle, before createMenuOpen flips; empty here.
     */
    protected void onMenuToggling() {

    }

    /**
     * Returning true disables search, overflow and the switch and keeps the unread icons and dot
     * hidden. An override returning false enables them.
     */
    protected boolean isActionBarDisabled() {
        return true;
    }

    /**
     * Reported as is_tutorial in the create-button analytics; false here.
     */
    protected boolean isTutorialMode() {
        return false;
    }
}
