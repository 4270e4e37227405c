/*
 * A fragment that shows one chat thread and sends messages into it. Pages of chat messages and
 * shared posts are read from local repositories on background AsyncTasks, merged with time labels,
 * and shown in a reversed RecyclerView through MessageAdapter. Thread mode 1 lists all messages
 * and shows the input bar; mode 2 lists only posts, filtered by sender. The list in adapter.items
 * is shared by the load task, the deletion handlers and the tick refresh, while the flags
 * needsReload, loadPending and canLoadMore decide when loadMessages may replace or extend it.
 * Voice recording is driven by a touch listener and a one-second timer, and playback state kept in
 * VoiceState is read back by the row holders through VoiceMessageCallback.
 */
package co.s12e.one.activities.chat;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.common.DeprecatedActivity;
import co.s12e.one.common.GuggyData;
import co.s12e.one.data.AddressBookCache;
import co.s12e.one.data.ContentRepository;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.data.VoiceListenLog;
import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.events.ContentRemovedEvent;
import co.s12e.one.image.ImageSize;
import co.s12e.one.events.OutAppVoiceSendEvent;
import co.s12e.one.events.TextSendEvent;
import co.s12e.one.events.VoiceSendEvent;
import co.s12e.one.logging.Logger;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.notifications.ChatEventTracker;
import co.s12e.one.provider.IdGenerator;
import co.s12e.one.services.ChatConfig;
import co.s12e.one.services.ChatConfigProvider;
import co.s12e.one.services.ChatService;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.AppConfig;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.DurationFormatter;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.utils.VoicePlayer;
import co.s12e.one.utils.VoiceRecorder;
import co.s12e.one.v2.events.ChatMessageSendFailureEvent;
import co.s12e.one.v2.events.ContentSendFailureEvent;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.feed.ui.holders.ContentHolderFactory;
import co.s12e.one.v2.feed.ui.views.DefaultContentView;
import co.s12e.one.v2.feed.ui.views.ImageContentView;
import co.s12e.one.v2.feed.ui.views.LinkContentView;
import co.s12e.one.v2.feed.ui.holders.ManyImagesContentView;
import co.s12e.one.v2.feed.ui.views.PollContentView;
import co.s12e.one.v2.feed.ui.holders.SingleImageContentView;
import co.s12e.one.v2.feed.ui.views.TextContentView;
import co.s12e.one.v2.feed.ui.holders.ThreeImagesContentView;
import co.s12e.one.v2.feed.ui.holders.ThreeImagesGridContentView;
import co.s12e.one.v2.feed.ui.holders.TwoImagesContentView;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.ui.items.events.ContentAddEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.guggy.GuggyVideoCache;
import co.s12e.one.v2.images.ImageRequestBuilder;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageSendFailureInfo;
import co.s12e.one.v2.model.ChatMessageStore;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentSendFailureInfo;
import co.s12e.one.v2.model.MutableChatMessage;
import co.s12e.one.v2.network.ApiClient;
import co.s12e.one.v2.network.GuggyRequest;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.GuggyVideoView;
import co.s12e.one.v2.widgets.SoftKeyboardSizeWatchLayout;
import co.s12e.one.v2.widgets.SpaceItemDecoration;
import co.s12e.one.v2.widgets.autolink.SEAutoLinkTextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calleren.android.ui_library.ui.FilterView;
import com.calleren.android.ui_library.ui.Switch;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the ChatPanelDialog listener only to record analytics when the user creates a link, poll
 * or image from the media panel.
 */
public class ChatPage extends BaseFragment implements ChatPanelDialog.ChatPanelListener {

    /**
     * Maps a guggy message id to the body whose request has already been posted. The table is
     * static, so it is shared by every holder and every page for the life of the process. A
     * message whose stored body is non-empty is not requested again when its row is rebound.
     */
    private static final Hashtable<String, String> guggySentBodies = new Hashtable<>();
    /**
     * Set directly by newInstance rather than through the arguments bundle, which only carries the
     * top item id and the initial mode.
     */
    private String chatId;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private View sendButton;
    private ImageView newButton;
    private ImageView stickerButton;
    private EditText textInput;
    private View inputContainer;
    private View voiceBox;
    private TextView voiceTime;
    private View voiceProgress;
    private View voiceButton;
    private View voiceHelpBox;
    private TextView voiceHelpText;
    private Handler handler2;
    private long voiceStartTime;
    private FilterView filterView;
    /**
     * Set when loadMessages was asked to refresh while the user was scrolled away from the newest
     * item; the scroll listener runs the deferred load once position 0 is visible again.
     */
    private boolean loadPending;
    /**
     * 1 means all messages with the text input shown; 2 means posts only, with the sender filter
     * shown instead of the input.
     */
    private int threadMode;
    private Switch cmsToggle;
    private ChatPanelDialog panelDialog;
    private InputMode inputMode;

    /**
     * Cleared as soon as a next-page load starts so that further scroll events cannot queue
     * another one; applyPage sets it again unless the new page came back empty.
     */
    private boolean canLoadMore = true;
    /**
     * Number of items consumed so far, passed to loadMessages as the offset of the next page.
     */
    private long paginationCursor;

    private AsyncTask<Void, Void, PageResult> loadTask;
    /**
     * Forces loadMessages to run even while the user is scrolled away, and makes the resulting
     * page scroll to position 0 (the newest item). loadPage clears it.
     */
    private boolean needsReload;
    private Contact contact;
    /**
     * Set after the contact-insert screen is launched, so that coming back to this page closes the
     * activity instead of reloading.
     */
    private boolean finishOnResume;
    private boolean hasResumed = false;
    private VoiceRecorder voiceRecorder;
    /**
     * Playback state shared by the player listener and the row holders: state 0 is idle, 1 is
     * waiting for playback to start, 2 is playing.
     */
    private VoiceState voiceState;
    private VoicePlayer voicePlayer;
    private View cmsContainer;
    /**
     * Despite its name this holds the layout manager's visible child count, which the scroll
     * listener adds to the first visible position.
     */
    private int lastVisiblePosition;
    private int itemCount;
    private int firstVisiblePosition;
    /**
     * Last measured soft-keyboard height, read from settings at startup and kept up to date by the
     * size listener; the emoji and media panels are opened with this height.
     */
    private int keyboardHeight;
    private ValueAnimator voiceAnimator;
    /**
     * True when the chat id is an address-book id that has no entry in AddressBookCache; applyPage
     * then shows the contact-not-found dialog once.
     */
    private boolean contactMissing;
    private boolean contactPromptShown;

    /**
     * The top item id makes the first load include and scroll to that message; initialModeFeed
     * picks thread mode 2 instead of 1.
     */
    public static ChatPage newInstance(String chatId, String topContentId, boolean initialModeFeed) {
        ChatPage page = new ChatPage();
        page.chatId = chatId;
        Bundle args = new Bundle();
        args.putString("topItemId", topContentId);
        args.putBoolean("feedMode", initialModeFeed);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onTick(long ts) {
        // Only every tenth tick value does any work, since it walks the whole item list.
        if (ts % 10 == 0) {
            int position = 0;
            for (Object item : adapter.items) {
                if (item instanceof Content) {
                    Content content = (Content) item;
                    // Only posts with an expiration are touched. An expired one is routed through
                    // ContentRemovedEvent, which this page itself handles in onContentDeleted; a
                    // live one has its row rebound.
                    if (content.expiration > 0) {
                        if (content.isExpired()) {
                            eventBus.post(new ContentRemovedEvent(content.id));
                        } else {
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
                position++;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.page_chat_v2, container, false);
        boolean init = getArguments().getBoolean("feedMode");
        // feedMode true starts in posts-only mode 2, otherwise all-messages mode 1.
        threadMode = init ? 2 : 1;
        // The order matters: initAdapter needs the RecyclerView found by initViews, and
        // setupCmsToggle calls applyThreadMode, which needs the input and cms containers and the
        // text input.
        initViews(content);
        initAdapter();
        setupCmsToggle();
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so changes posted while the page is
        // stopped are picked up by the reload in onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the screenshot config flag is on, a refresh event makes this page send a screenshot
     * notice message to the other side.
     */
    public void onEvent(ChatRefreshEvent event) {
        if (AppConfig.screenshotEnabled.getValue()) {
            sendScreenshot();
        }
    }

    public void onEvent(ContentRemovedEvent event) {
        // Each of these handlers looks only at the first id in the event.
        onContentDeleted((String) event.getContentIds().get(0));
    }

    public void onEvent(ContentSendFailureEvent event) {
        onMessageDeleted(((ContentSendFailureInfo) event.getFailures().get(0)).contentId);
    }

    public void onEvent(ChatMessageSendFailureEvent event) {
        onMessageDeleted(((ChatMessageSendFailureInfo) event.getFailures().get(0)).chatMessageId);
    }

    /**
     * The MainThread suffix makes EventBus deliver this one on the main thread.
     */
    public void onEventMainThread(ChatMessageIdsEvent event) {
        onMessageDeleted((String) event.ids.get(0));
    }

    /**
     * Edits and additions reuse onContentDeleted: it re-reads the content and either replaces or
     * removes its row, or reloads the page when the content is not shown.
     */
    public void onEvent(ContentEditEvent event) {
        onContentDeleted(event.contentId);
    }

    public void onEvent(ContentAddEvent event) {
        onContentDeleted(event.contentId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishOnResume) {
            getActivity().finish();
        } else {
            if (!hasResumed) {
                hasResumed = true;
            }
            // Every resume asks for a fresh first page; if the user is scrolled away it is
            // deferred through loadPending.
            loadMessages(0);
            // Marks this chat as the one on screen until onPause clears it again.
            App.getInstance().setCurrentChatId(chatId);
            Analytics.getInstance().track("chat_thread", null, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setInputMode(InputMode.NO_KEYBOARD);
        // The draft is saved per chat id and put back into the input by initViews.
        String newDraft = textInput.getText().toString();
        AppSettings.getInstance().setDraft(chatId, newDraft);
        App.getInstance().setCurrentChatId(null);
        // Any recording in progress is discarded and any playback stopped, and VoiceState returns
        // to idle so no row shows a playing state after returning.
        voiceRecorder.cancel();
        resetVoiceUi();
        voicePlayer.stop();
        voiceState.message = null;
        voiceState.state = 0; // reset state
        voiceState.startTime = 0;
    }


    private void setupCmsToggle() {
        cmsToggle = (Switch) LayoutInflater.from(getActivity()).inflate(R.layout.ui_cms_toggle_chat, null);
        // Checked (mode 1) or not (mode 2) before the listener is attached, so this initial state
        // does not trigger a mode flip.
        cmsToggle.setChecked(threadMode == 1);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(cmsToggle, params);
        actionBar.setDisplayShowCustomEnabled(true);
        cmsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean checked) {
                // The flip runs 150 ms after the switch changes. The new mode is derived from
                // threadMode rather than from the checked flag, so each change simply toggles
                // between 1 and 2.
                buttonView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final int newMode = threadMode == 1 ? 2 : 1;
                        applyThreadMode(newMode);
                        // applyThreadMode swaps the visible containers first; switchThreadMode
                        // then stores the mode and forces a reload from offset 0.
                        switchThreadMode(newMode);
                        if (newMode == 1) {
                            Analytics.getInstance().track("chat_thread.toggle.all", null, true);
                        } else {
                            Analytics.getInstance().track("chat_thread.toggle.content", null, true);
                        }
                    }
                }, 150);
            }
        });
        // Shows the containers for the initial mode.
        applyThreadMode(threadMode);
    }

    private void applyThreadMode(int newMode) {
        // Mode 1 shows the text input and hides the sender filter; mode 2 does the opposite.
        inputContainer.setVisibility(newMode == 1 ? View.VISIBLE : View.GONE);
        cmsContainer.setVisibility(newMode == 1 ? View.GONE : View.VISIBLE);
        // Also hides the keyboard and closes any emoji or media panel, since the input may have
        // just been hidden.
        setInputMode(InputMode.NO_KEYBOARD);
    }

    private void initViews(View content) {
        keyboardHeight = AppSettings.getInstance().getKeyboardHeight();
        Context app = App.getContext();
        float density = app.getResources().getDisplayMetrics().density;
        ((SoftKeyboardSizeWatchLayout) content.findViewById(R.id.content))
                .setOnSizeChangedListener(new SoftKeyboardSizeWatchLayout.OnSizeChangedListener() {
            @Override
            public void onHidden() {
            }

            @Override
            public void onSizeChanged(int w) {
                // Any keyboard size change scrolls to the newest message. A changed height is
                // stored so that later panels open at the same height as the keyboard.
                scrollToLatest();
                if (keyboardHeight != w) {
                    keyboardHeight = w;
                    AppSettings.getInstance().setKeyboardHeight(keyboardHeight);
                }
            }
        });
        recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        sendButton = content.findViewById(R.id.send_button);
        newButton = (ImageView) content.findViewById(R.id.new_button);
        stickerButton = (ImageView) content.findViewById(R.id.sticker_button);
        textInput = (EditText) content.findViewById(R.id.text_input);
        inputContainer = content.findViewById(R.id.input_container);
        cmsContainer = content.findViewById(R.id.cms_container);

        filterView = (FilterView) content.findViewById(R.id.filter_view);

        // Reverse layout puts item 0 at the bottom, so adapter.items runs from newest (index 0) to
        // oldest.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the full notifyDataSetChanged calls made on every load and voice
        // state change redraw without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) (12 * density)));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisiblePosition = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Reaching the newest item runs a load that was deferred while the user was
                // reading older messages.
                if (firstVisiblePosition == 0) {
                    if (loadPending) {
                        loadPending = false;
                        loadMessages(0);
                    }
                }
                // Loads the next page when the visible window comes within five items of the end.
                // For example, with 40 items, 10 visible and the first visible at 26: 10 + 26 + 5
                // = 41 ≥ 40, so the page at paginationCursor is requested.
                if (canLoadMore && lastVisiblePosition + firstVisiblePosition + 5 >= itemCount) {
                    canLoadMore = false;
                    loadMessages(paginationCursor);
                }
            }
        });

        // The draft is restored before the text watcher is attached, so updateSendButton is called
        // once at the end of initViews to match the buttons to the restored text.
        textInput.setText(AppSettings.getInstance().getDraft(chatId));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.getInstance().info("chat", "sendButton setOnClickListener");
                sendText();
            }
        });

        // Long-press on send to make a guggy message is offered only when the config flag is on.
        if (AppConfig.guggyEnabled.getValue()) {
            sendButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Logger.getInstance().info("chat", "sendButton setOnLongClickListener");

                    voiceHelpText.setText(R.string.p19_gif_slide);
                    voiceHelpBox.setBackgroundResource(R.color.text_dark_dividers);
                    voiceHelpBox.setVisibility(View.VISIBLE);

                    // This touch listener exists only for the duration of one long press and
                    // removes itself on ACTION_UP.
                    sendButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v1, MotionEvent event1) {
                            switch (event1.getAction()) {
                                case MotionEvent.ACTION_MOVE: {
                                    // Dragging above the voice button's top edge switches the hint
                                    // to the cancel text; dragging back below restores the slide
                                    // hint.
                                    if (event1.getY() < voiceButton.getY()) {
                                        voiceHelpBox.setBackgroundResource(R.color.accent_red);
                                        voiceHelpText.setText(getString(R.string.p19_voice_cancel));
                                    } else if (event1.getY() >= voiceButton.getY()) {
                                        if (voiceHelpBox != null) {
                                            voiceHelpBox.setBackgroundResource(R.color.text_dark_dividers);
                                            voiceHelpText.setText(getString(R.string.p19_gif_slide));
                                        }
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    // Whether to send is decided from the hint text: if it still
                                    // reads as cancel at release, nothing is sent and the hint is
                                    // hidden.
                                    if (!getString(R.string.p19_voice_cancel).equals(voiceHelpText.getText().toString())) {
                                        sendGuggy();
                                    } else {
                                        voiceHelpBox.setVisibility(View.GONE);
                                    }
                                    sendButton.setOnTouchListener(null);
                                    break;
                                }
                            }
                            // Returning false leaves the touch to the button's own click and
                            // long-click handling.
                            return false;
                        }
                    });

                    return true;
                }
            });
        }

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit swaps between the voice button and the send button.
                updateSendButton("" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToLatest();
                    Analytics.getInstance().track("chat_thread.message_input", null, true);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event1) {
                // Any touch on the list closes the keyboard and panels; returning false lets the
                // list still scroll.
                setInputMode(InputMode.NO_KEYBOARD);
                return false;
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new button toggles between the media panel and the keyboard; analytics
                // records whether it opened or cancelled the panel.
                if (inputMode != InputMode.MEDIA) {
                    Analytics.getInstance().track("chat_thread.create", null, true);
                } else {
                    Analytics.getInstance().track("chat_thread.create.cancel", null, true);
                }
                setInputMode(inputMode == InputMode.MEDIA ? InputMode.KEYBOARD : InputMode.MEDIA);
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMode != InputMode.EMOJI) {
                    Analytics.getInstance().track("chat_thread.emoji", null, true);
                }
                // The sticker button toggles between the emoji panel and the keyboard.
                setInputMode(inputMode == InputMode.EMOJI ? InputMode.KEYBOARD : InputMode.EMOJI);
            }
        });

        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputMode(InputMode.KEYBOARD);
            }
        });

        // Filter indices: 0 shows everyone, 1 shows posts from the friend (receive icon), 2 shows
        // posts from the current user (send icon). Feed mode starts on 1.
        filterView.addTextItem(getString(R.string.t_all));
        filterView.addImageResource(R.drawable.btn_cms_receive);
        filterView.addImageResource(R.drawable.btn_cms_send);
        filterView.setSelectedIndex(threadMode == 2 ? 1 : 0);
        filterView.setListener(new FilterView.OnSelectionChangeListener() {
            @Override
            public void onSelected(int index) {
                // The filter is applied inside loadPage, so a change forces a fresh first page and
                // jumps to the newest item.
                needsReload = true;
                loadMessages(0);
                String audience = "all";
                // Maps the index back to an analytics label: 2 is "me", 1 is "friend", anything
                // else "all".
                if (filterView.getSelectedIndex() == 2) {
                    audience = "me";
                } else if (filterView.getSelectedIndex() == 1) {
                    audience = "friend";
                }
                Analytics.getInstance().track("chat_thread.cms.sender." + audience, null, true);
            }
        });

        initVoiceViews(content);

        updateSendButton("" + textInput.getText());
    }

    private void updateSendButton(String s) {
        // Blank or whitespace-only text shows the voice button; any other text shows the send
        // button, so the two never show together.
        if (TextUtils.isEmpty(s.trim())) {
            voiceButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            voiceButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initVoiceViews(View content) {
        voiceHelpText = (TextView) content.findViewById(R.id.voice_help_text);
        voiceBox = content.findViewById(R.id.voice_box);
        voiceTime = (TextView) content.findViewById(R.id.voice_time);
        voiceProgress = content.findViewById(R.id.voice_progress);
        voiceButton = content.findViewById(R.id.voice_button);
        voiceHelpBox = content.findViewById(R.id.voice_help_box);
        // Used only for the recording timer, so cancelVoiceTicks can remove every callback on it
        // without touching other views.
        handler2 = new Handler();
        voiceRecorder = new VoiceRecorder();
        voiceState = new VoiceState();
        voicePlayer = new VoicePlayer(new VoicePlayer.Listener() {
            @Override
            public void onStart() {
                DeviceUtils.vibrate(40);
                // The move to state 2 happens when audio actually starts; between onVoicePlay and
                // here the row shows the loading state.
                voiceState.state = 2;
                adapter.notifyDataSetChanged();
                // A friend's voice message is marked as played once, and the updated copy is saved
                // so the played look survives a reload.
                if (voiceState.message != null && !voiceState.message.voicePlayed) {
                    voiceState.message = voiceState.message.cloneWithAttrUpdate(ChatMessage.AttrUpdate.ATTR_VOICE_PLAYED, true);
                    ChatMessageRepository.getInstance().update(voiceState.message.toMutable());
                }

                // Latency is the time from the tap in onVoicePlay (voiceState.startTime) to the
                // start of playback.
                long endTime = System.currentTimeMillis();
                VoiceListenLog listenLog = new VoiceListenLog();
                listenLog.setMessageId(voiceState.message.id);
                listenLog.setSenderId(voiceState.message.sender.id);
                listenLog.setStartTime(voiceState.startTime);
                listenLog.setEndTime(endTime);

                // Size and duration are optional fields of the voice body JSON; a body that is not
                // valid JSON leaves them unset.
                try {
                    JSONObject object = new JSONObject(voiceState.message.body);
                    if (object.has("size")) {
                        listenLog.setSize(object.optLong("size", -1L));
                    }
                    if (object.has("duration")) {
                        listenLog.setDuration(object.optLong("duration", -1L));
                    }
                } catch (JSONException e) {
                }

                NetworkInfo info = ConnectivityUtils.getNetworkInfo(getActivity());
                if (info != null) {
                    listenLog.setNetwork(info.toString());
                }
                HashMap<String, String> eventProperties = new HashMap<String, String>();
                // For example, a tap at 10 000 ms and a start at 10 350 ms report a latency of
                // 350.
                eventProperties.put("listen_message_latency", "" + (endTime - voiceState.startTime));
                Analytics.getInstance().track("message.play", eventProperties, true);
                Logger.getInstance().info("ChatService", "DOWNLOAD VOICE: %s", listenLog);
            }

            @Override
            public void onStop() {
                DeviceUtils.vibrate(40);
                // When playback ends, the state returns to idle and every row is rebound so the
                // animation stops.
                voiceState.message = null;
                voiceState.state = 0;
                adapter.notifyDataSetChanged();
            }
        });

        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Press down starts a recording: the voice box replaces the new button,
                        // the timer and progress bar restart from zero, and the hint shows the
                        // slide-to-cancel text.
                        voiceButton.setBackgroundResource(R.color.accent_green);
                        voiceBox.setVisibility(View.VISIBLE);
                        newButton.setVisibility(View.GONE);
                        voiceTime.setText(DurationFormatter.format(0));
                        voiceProgress.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        voiceHelpBox.setBackgroundResource(R.color.text_dark_dividers);
                        voiceHelpText.setText(getString(R.string.p19_voice_slide));
                        // A null tag means "not cancelled"; the move handler sets it when the
                        // finger slides above the button.
                        voiceHelpBox.setTag(null);
                        voiceHelpBox.setVisibility(View.VISIBLE);
                        voiceHelpText.setText(R.string.p19_voice_slide);

                        // The start time is kept so that sendVoiceMessage can reject recordings
                        // shorter than one second, and the first timer tick is due one second
                        // later.
                        voiceRecorder.start();
                        voiceStartTime = System.currentTimeMillis();
                        tickVoiceTimer(1);
                        DeviceUtils.vibrate(40);

                        // The pulsing background animator is built on the first recording and
                        // reused later; it fades between white and the hint color every 750 ms,
                        // reversing forever until ACTION_UP cancels it.
                        if (voiceAnimator == null) {
                            Integer colorFrom = getResources().getColor(R.color.white);
                            Integer colorTo = getResources().getColor(R.color.secondary_hint);
                            voiceAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            voiceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    voiceBox.setBackgroundColor((Integer) animator.getAnimatedValue());
                                }
                            });
                            voiceAnimator.setDuration(750);
                            voiceAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            voiceAnimator.setRepeatMode(ValueAnimator.REVERSE);
                            voiceAnimator.start();
                        } else {
                            voiceAnimator.start();
                        }

                        Analytics.getInstance().track("chat_thread.voice", null, true);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Release restores the input row, stops the timer and then either sends or
                        // discards the recording, depending on the cancel tag and length.
                        resetVoiceUi();
                        sendVoiceMessage();
                        DeviceUtils.vibrate(40);

                        voiceAnimator.cancel();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The cancel tag is set only on the first move above the button; moving
                        // back below clears it, so the last position before release decides.
                        if (event.getY() < voiceButton.getY() && voiceHelpBox.getTag() == null) {
                            voiceHelpBox.setBackgroundResource(R.color.accent_red);
                            voiceHelpText.setText(getString(R.string.p19_voice_cancel));
                            voiceHelpBox.setTag(1);
                        } else if (event.getY() >= voiceButton.getY()) {
                            if (voiceHelpBox != null) {
                                voiceHelpBox.setBackgroundResource(R.color.text_dark_dividers);
                                voiceHelpText.setText(getString(R.string.p19_voice_slide));
                                voiceHelpBox.setTag(null);
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    private void resetVoiceUi() {
        voiceButton.setBackgroundResource(R.color.text_white);
        voiceBox.setVisibility(View.GONE);
        newButton.setVisibility(View.VISIBLE);
        voiceHelpBox.setVisibility(View.GONE);
        // Stops the pending timer ticks so that a released or cancelled recording cannot keep
        // updating or auto-release.
        cancelVoiceTicks();
    }

    // Updates the recording timer every second and stops recording after 60 seconds
    private void tickVoiceTimer(final int seconds) {
        // Each tick reschedules the next one a second later. The progress bar width is seconds /
        // 60 of the voice box, so at 30 seconds it fills half the box.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                voiceTime.setText(DurationFormatter.format(seconds));
                final double progress = 1.0 * seconds / 60.0;
                voiceProgress.setLayoutParams(new RelativeLayout.LayoutParams((int) (progress * voiceBox.getWidth()), ViewGroup.LayoutParams.MATCH_PARENT));
                // At 60 seconds the recording is ended by simulating a release of the voice
                // button.
                if (seconds == 60) {
                    releaseVoiceButton();
                } else {
                    tickVoiceTimer(seconds + 1);
                }
            }
        }, 1000);
    }

    private void releaseVoiceButton() {
        // A synthetic ACTION_UP goes through the same touch listener as a real release, so the UI
        // reset, animator cancel and send all happen in one place.
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0);
        voiceButton.dispatchTouchEvent(ev);
    }

    private void cancelVoiceTicks() {
        // A null token removes every pending runnable and message on this handler.
        handler2.removeCallbacksAndMessages(null);
    }

    private void sendVoiceMessage() {
        // A tag set by sliding up means the user cancelled; otherwise anything under 1000 ms
        // counts as too short and is discarded with a toast and an error event.
        if (voiceHelpBox.getTag() != null) {
            voiceRecorder.cancel();
            Analytics.getInstance().track("chat_thread.voice.cancel", null, true);
        } else if (System.currentTimeMillis() - voiceStartTime < 1000) {
            voiceRecorder.cancel();
            showLongToast(R.string.p19_voice_too_shot);
            HashMap<String, String> eventProperties = new HashMap<String, String>();
            eventProperties.put("error", "14");
            Analytics.getInstance().track("chat_thread.voice.error", eventProperties, true);
        } else {
            // stop returns the recording description as JSON, or null, in which case nothing is
            // sent or tracked.
            final JSONObject object = voiceRecorder.stop();
            if (object != null) {
                // A chat without an in-app contact is sent out of app to the address-book phone
                // numbers; with no cache entry for the chat id, only a log line is written.
                if (contact == null || contact.isOutAppContact()) {
                    AddressBookContact addressBookContact = AddressBookCache.getInstance().getContact(chatId);
                    if (addressBookContact != null) {
                        EventBus.getDefault().post(new OutAppVoiceSendEvent(object, null, 0, addressBookContact.getPhoneNumberCombinationString()));
                    } else {
                        Logger.getInstance().info("chat", "failed to send out-app chat message to %s", chatId);
                    }
                } else {
                    // An in-app voice message gets a fresh id and is saved locally before the send
                    // event is posted, so the reload triggered by needsReload can already show it.
                    MutableChatMessage message = new MutableChatMessage();
                    message.id = IdGenerator.getInstance().nextId();
                    message.contextId = chatId;
                    message.inappReceiverId = chatId;
                    message.type = ChatMessage.Type.Voice;
                    message.body = object.toString();
                    ChatService.prepareOutgoing(message);
                    ChatMessageRepository.getInstance().save(message);
                    ArrayList<MutableChatMessage> messages = new ArrayList<>();
                    messages.add(message);
                    EventBus.getDefault().post(new VoiceSendEvent(object, messages));
                }


                // Forces the next load to run and scroll to the newest item even if the user was
                // scrolled away.
                needsReload = true;
                int duration = 0;
                try {
                    // Duration is stored in milliseconds and reported in whole seconds, for
                    // example 4 500 becomes 4; a missing field reports 0.
                    duration = (int) (object.getLong("duration") / 1000);
                } catch (JSONException e) {
                }
                HashMap<String, String> eventProperties = new HashMap<String, String>();
                eventProperties.put("voice_message_duration", "" + duration);
                Analytics.getInstance().track("chat_thread.voice.send", eventProperties, true);
            }
        }
    }

    private void initAdapter() {
        // The callback links rows to the page's single VoicePlayer, so starting one message
        // replaces whatever was playing before.
        adapter = new MessageAdapter(this, chatId, new VoiceMessageCallback() {
            @Override
            public void onVoicePlay(ChatMessage message, String source) {
                // Playback starts in the loading state 1; the player listener moves it to 2 once
                // audio starts.
                voicePlayer.play(source);
                voiceState.message = message;
                voiceState.state = 1;
                voiceState.startTime = System.currentTimeMillis();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVoiceStop() {
                voicePlayer.stop();
                voiceState.message = null;
                voiceState.state = 0;
                voiceState.startTime = 0;
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isVoicePlaying(String id) {
                // Rows compare by message id, so after a reload the new row for the same message
                // still shows as playing.
                return voiceState.state == 2 && voiceState.message != null && voiceState.message.id.equals(id);
            }

            @Override
            public boolean isVoiceLoading(String id) {
                return voiceState.state == 1 && voiceState.message != null && voiceState.message.id.equals(id);
            }

            @Override
            public void onMessagesChanged() {
                // Only marks the page stale; the change shows up on the next loadMessages call.
                needsReload = true;
            }
        });

        recyclerView.setAdapter(adapter);

    }

    private long getSortTime(Object item) {
        if (item instanceof Content) {
            return ((Content) item).createAt;
        } else if (item instanceof ChatMessage) {
            return ((ChatMessage) item).createAt;
        }
        // Time labels are Strings and get Long.MAX_VALUE, which the label pass skips.
        return Long.MAX_VALUE;
    }

    /**
     * Loads one page into the adapter. A timestamp of 0 replaces the list with the first page; any
     * other value is the item offset of the next, older page, which is appended. A separate
     * cleanup task runs with each load.
     */
    private void loadMessages(final long timestamp) {
        // Read on every call; applyPage clears the arguments after the first use, so later loads
        // neither enlarge the first page nor jump back to that item.
        final String topItemId = getArguments().getString("topItemId");
        final String currentUserId = App.getInstance().getUserId();
        // The filter index is read here on the main thread and captured by the background task.
        final int selectedFilterIndex = filterView.getSelectedIndex();
        // Runs only for a forced reload, a next page, or while the newest item is at position 0.
        // Otherwise the load is deferred through loadPending, and the scroll listener runs it once
        // the list is back at position 0. This keeps the list from being replaced while the user
        // reads older items.
        // An empty list reports no visible position (-1): nothing to keep, so it loads too.
        if (needsReload || timestamp != 0 || firstVisiblePosition <= 0) {
            if (loadTask != null) {
                // cancel(true) on an AsyncTask stops its onPostExecute from running, so a slower,
                // older load cannot overwrite the list after a newer one.
                loadTask.cancel(true);
            }
            loadTask = new AsyncTask<Void, Void, PageResult>() {

                @Override
                protected PageResult doInBackground(Void... params) {
                    return loadPage(params);
                }

                @Override
                protected void onPostExecute(PageResult page) {
                    applyPage(page);
                }

                protected PageResult loadPage(Void... ignored) {
                    // Background AsyncTask threads default to a low priority; raising it shortens
                    // the wait before the page appears.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                    boolean contactChanged = false;
                    // Default page size. It is also returned as nextCursor, so each normal page
                    // advances the offset by 20.
                    int cursor = 20;
                    List<String> contentIds = new ArrayList<String>();
                    HashMap<String, Content> contentById = new HashMap<String, Content>();
                    List<Object> messages = new ArrayList<Object>();
                    // The contact is looked up only once per page; contactChanged tells applyPage
                    // to set the title.
                    if (contact == null) {
                        contact = FriendRequestRepository.getInstance().getContact(chatId);
                        if (AddressBookContact.isAddressBookContactId(chatId)) {
                            contactMissing = AddressBookCache.getInstance().getContact(chatId) == null;
                        }
                        contactChanged = true;
                    }

                    List<ChatMessage> chatMessages;

                    if (threadMode == 1) {
                        if (topItemId != null) {
                            cursor = (int) ChatMessageRepository.getInstance().getMessagePosition(topItemId, chatId);
                            // Rounds the top item's position up to whole pages so it is included
                            // in the first load. For example, position 45 gives 45 / 20 * 20 + 20
                            // = 60 items.
                            cursor = cursor / 20 * 20 + 20;
                        }
                        chatMessages = ChatMessageRepository.getInstance().getMessages(chatId, timestamp, cursor);
                        // Marks the chat's messages as ready and waits for the result before
                        // continuing.
                        ChatMessageStore.markChatMessageAsReady(chatId, ChatMessageStore.CHAT_MESSAGE_FILTER_CONTACT_ID).toBlocking().first();
                    } else {
                        chatMessages = ChatMessageRepository.getInstance().getPostMessages(chatId, timestamp, 20);
                    }

                    // A missing result gives an empty page with no scroll; with timestamp 0 this
                    // clears the list.
                    if (chatMessages == null) {
                        return new PageResult(messages, cursor, -1, contactChanged);
                    }

                    Object topItem = null;

                    for (ChatMessage message : chatMessages) {
                        if (message.type == ChatMessage.Type.Post) {
                            // A post message's body is the id of the content it shares; these ids
                            // are collected so all contents are fetched in one call.
                            contentIds.add(message.body);
                        }
                    }

                    // pageIndex counts pages by offset: for example, an offset of 40 with the
                    // default cursor of 20 reports page 2.
                    if (timestamp >= cursor && chatMessages.size() > 0) {
                        int pageIndex = (int) (timestamp / cursor);
                        HashMap<String, String> eventProperties = new HashMap<String, String>();
                        eventProperties.put("page_index", "" + pageIndex);
                        Analytics.getInstance().track("chat_thread.pagination", eventProperties, false);
                    }

                    if (contentIds.size() > 0) {
                        List<Content> contentList = ContentRepository.getInstance().getContents(contentIds.toArray(new String[contentIds.size()]));
                        if (contentList != null) {
                            for (Content content : contentList) {
                                contentById.put(content.id, content);
                            }
                        }
                    }

                    for (ChatMessage message : chatMessages) {
                        if (message.type == ChatMessage.Type.Post) {
                            Content content = contentById.get(message.body);
                            // Each content is taken out of the map when used, so a second post
                            // message sharing the same content finds null and is skipped, and the
                            // content shows only once.
                            contentById.remove(message.body);
                            if (content == null) {
                                continue;
                            }
                            // The sender filter applies only in mode 2. Index 2 keeps posts
                            // authored by the current user, index 1 keeps everyone else's, and
                            // other posts are dropped.
                            if (threadMode != 2 || selectedFilterIndex == 0) {
                                messages.add(content);
                            } else if (selectedFilterIndex == 2 && content.author.id.equals(currentUserId)
                                    || selectedFilterIndex == 1 && !content.author.id.equals(currentUserId)) {
                                messages.add(content);
                            } else {
                                continue;
                            }
                        } else {
                            // Ordinary messages are kept unless expired.
                            if (!message.isExpired()) {
                                messages.add(message);
                            }
                        }

                        if (topItemId != null && message != null) {
                            // Records the row added for the message with the top item id, so its
                            // final index, after time labels are added, can be found below.
                            if (message.id.equals(topItemId) && topItem == null && messages.size() > 0) {
                                topItem = messages.get(messages.size() - 1);
                            }
                        }
                    }

                    // Insert a timestamp label after each group of items more than five minutes apart
                    if (messages.size() > 0) {
                        // Labels are measured from the last labelled item, not the neighbour. For
                        // example, oldest to newest at 10:00, 10:02 and 10:09: 10:00 gets a label
                        // at the end, 10:02 is within five minutes, and 10:09 is nine minutes
                        // after 10:00 and gets its own label. Inserting at i + 1 while walking
                        // down leaves the indices not yet visited unchanged.
                        long last = getSortTime(messages.get(messages.size() - 1));
                        messages.add(DurationFormatter.formatTime(last));
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            long next = getSortTime(messages.get(i));
                            if (next != Long.MAX_VALUE && next - last > 300000L) {
                                messages.add(i + 1, DurationFormatter.formatTime(next));
                                last = next;
                            }
                        }
                    }

                    int scrollPosition = -1;

                    if (topItem != null) {
                        scrollPosition = messages.indexOf(topItem);
                    }

                    // A forced reload wins over the top item and scrolls to the newest item.
                    if (needsReload) {
                        needsReload = false;
                        scrollPosition = 0;
                    }

                    return new PageResult(messages, cursor, scrollPosition, contactChanged);
                }

                final protected void applyPage(final PageResult page) {
                    if (page.contactChanged && contact != null) {
                        // The title is set only after the contact was loaded in this task.
                        setTitle2(contact.getName());
                    }
                    if (timestamp == 0) {
                        // A first page replaces everything and restarts pagination at its own
                        // size.
                        adapter.items.clear();
                        adapter.items.addAll(page.items);
                        canLoadMore = true;
                        paginationCursor = page.nextCursor;
                    } else {
                        adapter.items.addAll(page.items);
                        // The offset grows by each page's size: after a first page of 20 and one
                        // more page, the next request starts at 40.
                        paginationCursor += page.nextCursor;
                        // An empty page leaves canLoadMore false, which stops further pagination
                        // until a first-page load resets it.
                        if (page.items.size() != 0) {
                            canLoadMore = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (topItemId != null) {
                        getArguments().clear();
                    }
                    if (page.scrollPosition != -1) {
                        // The scroll is posted so it runs after the RecyclerView has laid out the
                        // new items.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(page.scrollPosition);
                            }
                        });
                    }
                    // The dialog is shown at most once for the life of this page.
                    if (contactMissing && !contactPromptShown) {
                        contactPromptShown = true;
                        showContactNotFoundDialog();
                    }
                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Runs with every load: purges local data for this chat and clears its pending event
            // tracking, including each removed content.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    return cleanupChat(params);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    onCleanupDone(aVoid);
                }

                protected Void cleanupChat(Void... ignored) {
                    if (chatId != null) {
                        ChatMessageRepository.getInstance().cleanUp(chatId);
                        List<String> removedContentIds = ContentRepository.getInstance().cleanUpChat(chatId);
                        if (removedContentIds != null) {
                            for (String removedContentId : removedContentIds) {
                                ChatEventTracker.getInstance().clearContent(removedContentId);
                            }
                        }
                        ChatEventTracker.getInstance().clearChat(chatId);
                    }
                    return null;
                }

                protected void onCleanupDone(Void ignored) {
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The user is reading older items and nothing forces a reload, so the refresh waits
            // for the scroll listener.
            loadPending = true;
        }
    }

    private void showContactNotFoundDialog() {
        // The dialog cannot be cancelled or dismissed by its buttons' default handling, so the
        // user must either add the contact or leave the chat.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.p19_address_book_contact_not_found_popup_text)
                .positiveText(R.string.p19_address_book_contact_not_found_popup_update)
                .negativeText(R.string.p19_address_book_contact_not_found_popup_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(Intent.ACTION_INSERT,
                                ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                                contact.getName());
                        int index = 0;
                        // The number string is split on ';', empty parts are skipped, and only the
                        // first three numbers are used as primary, secondary and tertiary phone.
                        for (String phone : contact.addressBookContact.getPhoneNumberCombinationString().split(";")) {
                            if (!TextUtils.isEmpty(phone)) {
                                if (index == 0) {
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                                            phone);
                                } else if (index == 1) {
                                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
                                            phone);
                                } else if (index == 2) {
                                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE,
                                            phone);
                                }
                                index++;
                            }
                        }
                        startActivityForResult(intent, 666);
                        // The page closes itself on the next resume, so the user returns from the
                        // contacts screen to the previous screen.
                        finishOnResume = true;
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        getActivity().finish();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    /**
     * Refreshes one content row after it changes. Content not in the list triggers a full reload;
     * otherwise the row is re-read in the background and then replaced or removed.
     */
    private void onContentDeleted(final String id) {
        Content existing = null;
        for (Object item : adapter.items) {
            if (item instanceof Content) {
                if (((Content) item).id.equals(id)) {
                    existing = (Content) item;
                    break;
                }
            }
        }
        if (existing == null) {
            loadMessages(0);
        } else {
            final Content target = existing;
            new AsyncTask<Void, Void, Content>() {

                @Override
                protected Content doInBackground(Void... params) {
                    return removeContent(params);
                }

                @Override
                protected void onPostExecute(Content newContent) {
                    refreshContent(newContent);
                }

                protected Content removeContent(Void... ignored) {
                    // The fresh copy is read first; then local chat data tied to that content and
                    // the chat's pending event tracking are cleared.
                    final Content newContent = ContentRepository.getInstance().getContent(id);
                    ChatMessageRepository.getInstance().cleanUpContent(id);
                    ChatEventTracker.getInstance().clearContent(id);
                    ChatEventTracker.getInstance().clearChat(chatId);
                    return newContent;
                }

                protected void refreshContent(Content newContent) {
                    // The row is located again after the background work, because the list may
                    // have changed meanwhile; if it is gone, nothing happens.
                    int inAdapter = adapter.items.indexOf(target);
                    if (inAdapter != -1) {
                        // A content that no longer exists or has expired is removed; otherwise the
                        // row shows the new copy.
                        if (newContent == null || newContent.isExpired()) {
                            adapter.items.remove(inAdapter);
                            adapter.notifyItemRemoved(inAdapter);
                        } else {
                            adapter.items.set(inAdapter, newContent);
                            adapter.notifyItemChanged(inAdapter);
                        }
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same pattern as onContentDeleted, for chat messages: a message not in the list triggers a
     * reload, otherwise the row is re-read and then updated or removed.
     */
    private void onMessageDeleted(final String id) {
        ChatMessage existing = null;
        for (Object item : adapter.items) {
            if (item instanceof ChatMessage) {
                if (((ChatMessage) item).id.equals(id)) {
                    existing = (ChatMessage) item;
                    break;
                }
            }
        }
        if (existing == null) {
            loadMessages(0);
        } else {
            final ChatMessage target = existing;
            new AsyncTask<Void, Void, ChatMessage>() {

                @Override
                protected ChatMessage doInBackground(Void... params) {
                    return deleteMessage(params);
                }

                @Override
                protected void onPostExecute(ChatMessage newMessage) {
                    refreshMessage(newMessage);
                }

                protected ChatMessage deleteMessage(Void... ignored) {
                    ChatEventTracker.getInstance().clearChat(chatId);
                    ChatMessageRepository.getInstance().cleanUpMessage(id);
                    // The message is looked up after cleanUpMessage, so a null result means the
                    // cleanup removed it.
                    return ChatMessageRepository.getInstance().findById(id);
                }

                protected void refreshMessage(ChatMessage newMessage) {
                    int inAdapter = adapter.items.indexOf(target);
                    if (inAdapter != -1) {
                        // A message in the Deleting state is treated like a missing one and taken
                        // off the list.
                        if (newMessage == null || newMessage.isExpired() || newMessage.state == ChatMessage.State.Deleting) {
                            // Neighbours are clamped to the list bounds, so at either end the
                            // message itself stands in for the missing neighbour, and it is not a
                            // String.
                            Object prev = adapter.items.get(Math.max(inAdapter - 1, 0));
                            Object next = adapter.items.get(Math.min(inAdapter + 1, adapter.items.size() - 1));
                            if (next instanceof String && prev instanceof String) {
                                // the message is alone between two timestamps: drop its timestamp too
                                adapter.items.remove(inAdapter + 1);
                                adapter.notifyItemRemoved(inAdapter + 1);
                                adapter.items.remove(inAdapter);
                                adapter.notifyItemRemoved(inAdapter);
                            } else {
                                adapter.items.remove(inAdapter);
                                adapter.notifyItemRemoved(inAdapter);
                            }
                        } else {
                            adapter.items.set(inAdapter, newMessage);
                            adapter.notifyItemChanged(inAdapter);
                        }
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void scrollToLatest() {
        // Delayed by 100 ms so it runs after the layout change from the keyboard or a new item.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        }, 100);
    }

    private void sendText() {
        final String input = textInput.getText().toString();
        // Only for an in-app contact whose app contact reports isMocha can typed text change the
        // chat server configuration.
        if (!TextUtils.isEmpty(input) && (contact != null && !contact.isOutAppContact()) && contact.appContact.isMocha()) {
            ChatConfigProvider provider = ChatConfigProvider.getInstance();
            if (input.startsWith("||command||")) {
                // Text after the prefix is the setting: "off" switches back to the default
                // servers, anything else is a ';'-separated server list.
                if (input.startsWith("||command||overwrite-chat-server||")) {
                    String server = input.replace("||command||overwrite-chat-server||", "");
                    ChatConfig chatConfig = provider.getConfig();
                    if (server.equals("off")) {
                        chatConfig.setUseDefault(true);
                        provider.saveConfig(chatConfig);
                    } else {
                        chatConfig.setUseDefault(false);
                        List<String> serverList = new ArrayList<String>();
                        // Empty parts are skipped, so "a;;b;" gives the servers a and b.
                        for (String serverName : server.split(";")) {
                            if (serverName.length() > 0) {
                                serverList.add(serverName);
                            }
                        }
                        chatConfig.setServers(serverList.toArray(new String[serverList.size()]));
                        provider.saveConfig(chatConfig);
                    }
                }
            }
        }

        // Sending uses trimmed text, so whitespace-only input sends nothing.
        String text = textInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            // A chat with no in-app contact goes out of app as a text event to the address-book
            // numbers; if the cache has no entry, it is only logged.
            if (contact == null || contact.isOutAppContact()) {
                AddressBookContact addressBookContact = AddressBookCache.getInstance().getContact(chatId);
                if (addressBookContact != null) {
                    EventBus.getDefault().post(new TextSendEvent(text, null, 0, addressBookContact.getPhoneNumberCombinationString()));
                } else {
                    Logger.getInstance().info("ChatService", "failed to send out-app chat message to %s", chatId);
                }
            } else {
                // In-app text is handed to ChatActivity.sendMessage; the id is not set here.
                MutableChatMessage message = new MutableChatMessage();
                message.contextId = chatId;
                message.inappReceiverId = chatId;
                message.body = text;
                message.type = ChatMessage.Type.Text;
                ((ChatActivity) getActivity()).sendMessage(message);
            }

            // Forces the next load to show the sent message at the bottom.
            needsReload = true;
            // Clearing the input also fires the text watcher, which shows the voice button again.
            textInput.setText("");
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put("text_character_count", "" + text.length());
            Analytics.getInstance().track("chat_thread.message_send", eventProperties, true);
        }
    }

    private Observable<MutableChatMessage> prepareGuggy(final MutableChatMessage message) {
        // Requests guggy data for the message id and body on an io thread, then attaches the
        // result to the same message object.
        return ApiClient.getInstance().getService().getGuggyData(ApiClient.getInstance().buildGuggyRequest(message.id, message.body))
                .subscribeOn(Schedulers.io())
                .map(new Func1<GuggyData, MutableChatMessage>() {
                    @Override
                    public MutableChatMessage call(GuggyData guggyData) {
                        // A result already on the message is kept, so the first stored result
                        // wins.
                        if (message.guggyResult == null) {
                            message.guggyResult = guggyData.toJson();
                        }
                        return message;
                    }
                });
    }

    private void sendScreenshot() {
        // A screenshot notice has an empty body; ScreenshotHolder builds its text from the sender
        // alone.
        MutableChatMessage message = new MutableChatMessage();
        message.id = IdGenerator.getInstance().nextId();
        message.contextId = chatId;
        message.inappReceiverId = chatId;
        message.body = "";
        message.type = ChatMessage.Type.Screenshot;
        ((ChatActivity) getActivity()).sendMessage(message);
    }

    private void sendGuggy() {
        // Turns the current input into a guggy message. The chain hops threads: a blank check on
        // io, message building and UI on the main thread, the guggy request on io, and sending on
        // the main thread.
        Observable.just(textInput.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String body) {
                        // Blank text emits nothing further, so the hint stays as it was and the
                        // input is not cleared.
                        return !TextUtils.isEmpty(body);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, MutableChatMessage>() {
                    @Override
                    public MutableChatMessage call(String body) {
                        MutableChatMessage message = null;
                        voiceHelpText.setText(getString(R.string.p19_gif_generate));
                        voiceHelpBox.setVisibility(View.VISIBLE);
                        // With no in-app contact the text is sent out of app as a plain text
                        // event, and null travels down the chain in place of a message.
                        if (contact == null || contact.isOutAppContact()) {
                            AddressBookContact addressBookContact = AddressBookCache.getInstance().getContact(chatId);
                            if (addressBookContact != null) {
                                EventBus.getDefault().post(new TextSendEvent(body, null, 0, addressBookContact.getPhoneNumberCombinationString()));
                            } else {
                                Logger.getInstance().info("ChatService", "failed to send out-app chat message to %s", chatId);
                            }
                        } else {
                            message = new MutableChatMessage();
                            message.id = IdGenerator.getInstance().nextId();
                            message.contextId = chatId;
                            message.inappReceiverId = chatId;
                            message.body = body;
                            message.type = ChatMessage.Type.Guggy;
                        }
                        return message;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<MutableChatMessage, Observable<MutableChatMessage>>() {
                    @Override
                    public Observable<MutableChatMessage> call(MutableChatMessage message) {
                        // Null is passed through without a request so the final onNext still runs
                        // and clears the input.
                        return message == null ? Observable.just((MutableChatMessage) null) : prepareGuggy(message);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MutableChatMessage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure only the hint is hidden; the typed text stays in the input.
                        voiceHelpBox.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(MutableChatMessage message) {
                        if (message != null) {
                            ((ChatActivity) getActivity()).sendMessage(message);
                        }

                        // Runs for both in-app and out-of-app sends, after the guggy data has
                        // arrived for in-app ones.
                        needsReload = true;
                        textInput.setText("");
                        voiceHelpBox.setVisibility(View.GONE);
                    }

                });
    }

    private void switchThreadMode(int newMode) {
        threadMode = newMode;
        // Forces the load to run even if scrolled away, so the list switches content at once.
        needsReload = true;
        loadMessages(0);
    }

    private void setInputMode(InputMode newMode) {
        // The new button returns to its media icon on every mode change; only showMediaPanel swaps
        // it to the keypad icon.
        newButton.setImageResource(R.drawable.btn_chat_multi_media);
        switch (newMode) {
            case NO_KEYBOARD: {
                toggleKeyboard(false);
                break;
            }
            case KEYBOARD: {
                toggleKeyboard(true);
                break;
            }
            case EMOJI: {
                showEmojiPanel();
                break;
            }
            case MEDIA: {
                showMediaPanel();
                break;
            }
        }
        // Stored after the switch, so the button handlers compare the clicked target with the
        // previous mode.
        inputMode = newMode;
    }

    private void toggleKeyboard(boolean show) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any open panel is closed first, so only one of keyboard and panel is owned by this page
        // at a time.
        if (panelDialog != null) {
            panelDialog.dismiss();
            panelDialog = null;
        }
        if (show) {
            textInput.requestFocus();
            // The keyboard is requested 200 ms after focus is taken instead of at once.
            textInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(textInput, 0);
                }
            }, 200L);
        } else {
            textInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    private void showPanel(int panelType) {
        // The keyboard is brought up before the panel dialog opens, and the dialog is given the
        // stored keyboard height and the text input.
        toggleKeyboard(true);
        panelDialog = ChatPanelDialog.newInstance(keyboardHeight, panelType, chatId, textInput, this);
        panelDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void showEmojiPanel() {
        showPanel(ChatPanelDialog.EMOJI_PANEL);
    }

    private void showMediaPanel() {
        // While the media panel is open the new button shows a keypad icon, and tapping it returns
        // to the keyboard.
        newButton.setImageResource(R.drawable.ico_keypad);
        showPanel(ChatPanelDialog.MEDIA_PANEL);
    }

    @Override
    public void onLinkCreate() {
        Analytics.getInstance().track("chat_thread.create.link", null, true);
    }

    @Override
    public void onPollCreate() {
        Analytics.getInstance().track("chat_thread.create.poll", null, true);
    }

    @Override
    public void onImageCreate() {
        Analytics.getInstance().track("chat_thread.create.image", null, true);
    }

    /**
     * Row for guggy messages, shown either as a GIF image or as a video; the static
     * guggySentBodies table makes sure a missing result is requested only once.
     */
    private static class GuggyMessageHolder extends BaseMessageHolder {

        private SESimpleDraweeView imageView;
        private GuggyVideoView videoView;
        private ImageView errorView;
        private MessageAdapter adapter;

        public GuggyMessageHolder(View itemView, DeprecatedActivity activity, MessageAdapter adapter, String chatId, String chatTitle, VoiceMessageCallback callback, boolean isMine) {
            super(itemView, activity, chatId, chatTitle, callback, isMine);
            imageView = (SESimpleDraweeView) itemView.findViewById(R.id.image);
            videoView = (GuggyVideoView) itemView.findViewById(R.id.video);
            errorView = (ImageView) itemView.findViewById(R.id.error_view_image);
            this.adapter = adapter;
        }

        public void bind(ChatMessage message, int position) {
            super.bind(message);
            // The error icon is reset on each bind because holders are reused for other messages.
            errorView.setVisibility(View.GONE);
            bindGuggy(message, imageView, videoView, isMine, position);
        }

        private void bindGuggy(final ChatMessage message, final SESimpleDraweeView image, final GuggyVideoView video, boolean isMine, final int position) {
            long start = System.currentTimeMillis();
            ChatMessage.GuggyData data = message.getGuggyData();
            // A GIF URL is preferred over an MP4; with neither, and no prior request for this id,
            // a placeholder is shown and a GuggyRequest event is posted.
            if (data != null && !TextUtils.isEmpty(data.gif)) {
                loadGif(data, image, isMine);
                logLoadTime(start, "LOCAL, url:" + data.gif);
            } else if (data != null && !TextUtils.isEmpty(data.mp4)) {
                loadVideo(data, video, image, isMine, position);
                logLoadTime(start, "LOCAL, url:" + data.mp4);
            } else if (TextUtils.isEmpty(guggySentBodies.get(message.id))) {
                guggySentBodies.put(message.id, message.body);
                // The placeholder differs for own messages and the friend's.
                image.setImageResource(isMine ? R.drawable.ico_gif_sending : R.drawable.ico_gif_friend);
                EventBus.getDefault().post(new GuggyRequest(message.body, message.id));
            }
            // The inherited long-click listener is attached to the video view as well.
            video.setOnLongClickListener(longClickListener);
        }

        private void loadGif(ChatMessage.GuggyData data, SESimpleDraweeView image, boolean isMine) {
            if (data.gif != null) {
                // The view is sized from the stored width and height plus one before loading, so
                // the row keeps its size while the image loads.
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = in.srain.cube.f.d_2.a((int) (data.width + 1));
                params.height = in.srain.cube.f.d_2.a((int) (data.height + 1));
                image.setLayoutParams(params);
                ImageLoader.load(image, ImageRequestBuilder.newBuilder()
                        .resize((int) (data.width + 1), (int) (data.height + 1))
                        .url(data.gif)
                        .build());
            }
        }

        private void loadVideo(final ChatMessage.GuggyData data, final GuggyVideoView video, final SESimpleDraweeView image, boolean isMine, int position) {
            final long start = System.currentTimeMillis();
            final String videoTag = (String) video.getTag();
            // The view's tag holds the reqId of the video already bound, so rebinding the same
            // message does nothing, while a reused view with another reqId is reset and loaded
            // again.
            if (TextUtils.isEmpty(videoTag) || !videoTag.equals(data.reqId)) {
                // Until the video is ready, the image view is shown at the video's size and the
                // video view is hidden.
                image.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = in.srain.cube.f.d_2.a((int) (data.width + 1));
                params.height = in.srain.cube.f.d_2.a((int) (data.height + 1));
                image.setLayoutParams(params);
                video.setVisibility(View.GONE);
                video.setTag(data.reqId);

                Observable.just(data.reqId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<String>>() {
                            @Override
                            public Observable<String> call(String id) {
                                // A cached file for reqId + ".mp4" is used when present; otherwise
                                // the URL is resolved through the cache.
                                final String path = GuggyVideoCache.getPath(id + ".mp4");
                                return TextUtils.isEmpty(path) ? resolveVideoUrl(data) : Observable.just(path);
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Any failure in finding or resolving the video shows the error
                                // icon on the row.
                                errorView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onNext(final String filePath) {
                                // The image view is passed to the player along with the video
                                // size; taps then toggle playback of the same path.
                                video.initPlayer(data.width, data.height, image);
                                video.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        video.playOrStop(filePath);
                                    }
                                });
                                video.playVideo(filePath);
                                logLoadTime(start, filePath);
                            }
                        });
            }
        }

        private Observable<String> resolveVideoUrl(final ChatMessage.GuggyData data) {
            // Wraps the blocking fetchUrl call so it runs on an io thread and emits one value, the
            // URL it returns.
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onNext(GuggyVideoCache.fetchUrl(data));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        private void logLoadTime(long start, String path) {
            // Time in milliseconds from the start of binding to the point the source was chosen or
            // playback began, written to the debug log.
            long passed = System.currentTimeMillis() - start;
            Logger.getInstance().debug("v2.network.GetGuggyUrlJob", "load GUGGY passed:%s, msg:%s", passed, path);
        }

    }

    /**
     * Row for text and voice messages: one layout holds both a text view and a voice box, and bind
     * shows the one the message type needs.
     */
    private static class TextVoiceMessageHolder extends BaseMessageHolder {

        private SEAutoLinkTextView textView;
        private View voiceBox;
        private TextView voiceText;
        private ImageView voiceIcon;

        public TextVoiceMessageHolder(View itemView, DeprecatedActivity activity, String chatId, String chatTitle, VoiceMessageCallback callback, boolean isMine) {
            super(itemView, activity, chatId, chatTitle, callback, isMine);
            textView = (SEAutoLinkTextView) itemView.findViewById(R.id.text_view);
            voiceBox = itemView.findViewById(R.id.voice_box);
            voiceText = (TextView) itemView.findViewById(R.id.voice_text);
            voiceIcon = (ImageView) itemView.findViewById(R.id.voice_icon);
            // Own messages always use the right-side animation, set once here; a friend's icon is
            // chosen on each bind from its played state.
            if (isMine) {
                voiceIcon.setBackgroundResource(R.drawable.animation_sound_right);
            }
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);

            Resources res = App.getContext().getResources();

            if (message.type == ChatMessage.Type.Voice) {
                textView.setVisibility(View.GONE);
                voiceBox.setVisibility(View.VISIBLE);
                // A friend's message shows as unplayed, with the accent color, until voicePlayed
                // is set by the page's player listener.
                if (!isMine) {
                    voiceText.setTextColor(res.getColor(message.voicePlayed ? R.color.text_dark_hints : R.color.accent_green1));
                    voiceIcon.setBackgroundResource(message.voicePlayed ? R.drawable.animation_sound_left_read : R.drawable.animation_sound_left);
                }

                // mutate gives this row its own drawable state, so starting the animation here
                // does not animate other rows that share the same resource.
                final AnimationDrawable animation = (AnimationDrawable) voiceIcon.getBackground().mutate();
                // Stays 1 when the body is not valid JSON, so the bubble still gets a little width
                // beyond the minimum.
                int duration = 1;
                try {
                    JSONObject object = new JSONObject(message.body);
                    duration = (int) (object.getLong("duration") / 1000);
                    voiceText.setText(DurationFormatter.format(duration));
                } catch (JSONException e) {
                    voiceText.setText("");
                }

                // Voice bubble width grows with the duration, up to 80% of the screen at 60 seconds
                final float density = res.getDisplayMetrics().density;
                final float screenWidth = res.getDisplayMetrics().widthPixels;
                // For example, at density 2 on a 1080-pixel screen: minimum 160, range 864 − 160 =
                // 704, so a 30-second message gets 704 × 0.5 + 160 = 512 pixels.
                int minWidth = (int) (density * 80);
                int maxWidth = (int) (screenWidth * 0.8) - minWidth;
                int currentWidth = (int) (maxWidth * (1.0 * duration / 60) + minWidth);
                voiceBox.setMinimumWidth(currentWidth);

                // The animation state is applied when the view is attached, starting only for the
                // message the callback reports as playing and otherwise resetting to the first
                // frame.
                voiceIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (voiceCallback.isVoicePlaying(message.id)) {
                            animation.start();
                        } else {
                            animation.stop();
                            animation.selectDrawable(0);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }

                });
            } else if (message.type == ChatMessage.Type.Text) {
                // Text rows use the auto-link text view and share the holder's long-click
                // listener.
                voiceBox.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setAutoLinkText(message.body);
                textView.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * One instance per page, mutated by the adapter callback and the player listener; startTime is
     * the tap time used for the listen latency.
     */
    private static class VoiceState {
        public ChatMessage message;
        public int state;
        public long startTime;
    }

    /**
     * Result of one page load: items are added in adapter order, nextCursor is the number of items
     * read, and a scrollPosition of -1 means no scroll.
     */
    private static class PageResult {
        List<Object> items;
        int scrollPosition;
        int nextCursor;
        boolean contactChanged;

        PageResult(List<Object> items, int nextCursor, int scrollPosition, boolean contactChanged) {
            this.items = items;
            this.scrollPosition = scrollPosition;
            this.nextCursor = nextCursor;
            this.contactChanged = contactChanged;
        }
    }

    private static class TimestampHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TimestampHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void bind(Object item) {
            // Time labels are stored in adapter.items as Strings and shown as they are.
            textView.setText(String.valueOf(item));
        }
    }

    private static class ScreenshotHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private Context context;

        public ScreenshotHolder(View itemView, Context context) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            this.context = context;
        }

        public void bind(ChatMessage message) {
            // The text depends on whether the current user sent the notice; otherwise it names the
            // sender.
            if (App.getInstance().getUserId().equals(message.sender.id)) {
                textView.setText(R.string.msg_screenshot_me);
            } else {
                textView.setText(context.getResources().getString(R.string.msg_screenshot_friend, message.sender.name));
            }
        }

    }

    /**
     * Adapter over a mixed list of Content, ChatMessage and String label items; getItemViewType
     * maps each item to a view type number and onCreateViewHolder builds the matching holder.
     */
    private static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String chatId;
        private ChatPage host;
        private String currentUserId;
        private ArrayList<Object> items = new ArrayList<>();
        private VoiceMessageCallback listener;

        public MessageAdapter(ChatPage host, String chatId, VoiceMessageCallback listener) {
            this.host = host;
            // The current user id is captured once when the adapter is created and decides which
            // messages use the "mine" layouts.
            this.currentUserId = App.getInstance().getUserId();
            this.chatId = chatId;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // 1 to 9 are post layouts, 11 is a time label, 12 to 15 are text and voice rows (mine
            // and friend, normal and unknown layouts), 16 and 17 are guggy rows and 18 is a
            // screenshot notice; any other number gets the default post view.
            switch (viewType) {
                case 1:
                    holder = new ContentHolderFactory(new TextContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 2:
                    holder = new ContentHolderFactory(new ImageContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 3:
                    holder = new ContentHolderFactory(new SingleImageContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 4:
                    holder = new ContentHolderFactory(new ThreeImagesContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 5:
                    holder = new ContentHolderFactory(new ThreeImagesGridContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 6:
                    holder = new ContentHolderFactory(new ManyImagesContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 7:
                    holder = new ContentHolderFactory(new TwoImagesContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 8:
                    holder = new ContentHolderFactory(new PollContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case 9:
                    holder = new ContentHolderFactory(new LinkContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;

                // 12 and 14 build the same holder class with isMine true and differ only in their
                // layout.
                case 12: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chat_mine, parent, false);
                    holder = new TextVoiceMessageHolder(itemView, (ChatActivity) host.getActivity(), chatId, host.getTitle2(), listener, true);
                    break;
                }

                case 13: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chat_friend, parent, false);
                    holder = new TextVoiceMessageHolder(itemView, (ChatActivity) host.getActivity(), chatId, host.getTitle2(), listener, false);
                    break;
                }

                case 14: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chat_mine_unknown, parent, false);
                    holder = new TextVoiceMessageHolder(itemView, (ChatActivity) host.getActivity(), chatId, host.getTitle2(), listener, true);
                    break;
                }

                case 15: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chat_friend_unknown, parent, false);
                    holder = new TextVoiceMessageHolder(itemView, (ChatActivity) host.getActivity(), chatId, host.getTitle2(), listener, false);
                    break;
                }

                case 16: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_guggy_mine, parent, false);
                    holder = new GuggyMessageHolder(itemView, (ChatActivity) host.getActivity(), this, chatId, host.getTitle2(), listener, true);
                    break;
                }

                case 17: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_guggy_friend, parent, false);
                    holder = new GuggyMessageHolder(itemView, (ChatActivity) host.getActivity(), this, chatId, host.getTitle2(), listener, false);
                    break;
                }

                case 18: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_screenshot, parent, false);
                    holder = new ScreenshotHolder(itemView, parent.getContext());
                    break;
                }

                case 11: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chat_timestamp, parent, false);
                    holder = new TimestampHolder(itemView);
                    break;
                }

                default: {
                    holder = new ContentHolderFactory(new DefaultContentView()).createHolder(LayoutInflater.from(parent.getContext()), parent);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding dispatches on the holder class, not the view type, and anything that is not
            // a known holder is bound as a time label.
            if (holder instanceof ContentHolderFactory.Holder) {
                Content content = (Content) items.get(position);
                ((ContentHolderFactory.Holder) holder).contentView.bind(position, FeedItem.create(content));
            } else if (holder instanceof TextVoiceMessageHolder) {
                ((TextVoiceMessageHolder) holder).bind((ChatMessage) items.get(position));
            } else if (holder instanceof GuggyMessageHolder) {
                ((GuggyMessageHolder) holder).bind((ChatMessage) items.get(position), position);
            } else if (holder instanceof ScreenshotHolder) {
                ((ScreenshotHolder) holder).bind((ChatMessage) items.get(position));
            } else {
                ((TimestampHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Post types choose a post view, chat messages choose by type and sender, and Strings
            // are time labels.
            Object item = items.get(position);
            if (item instanceof Content) {
                Content post = (Content) item;
                switch (post.type) {
                    case POLL: {
                        type = 8;
                        break;
                    }

                    case LINK: {
                        type = 9;
                        break;
                    }

                    case TEXT: {
                        type = 1;
                        break;
                    }

                    case IMAGE: {
                        Content.ImageData images = post.getImageData();
                        // By image count: 0 gives 1, 1 gives 3, 2 or 4 give 7, 3 gives 4 or 5
                        // depending on orientation, and 5 or more give 6.
                        switch (images.images.size()) {
                            case 0: {
                                type = 1;
                                break;
                            }

                            case 1: {
                                type = 3;
                                break;
                            }

                            case 2:
                            case 4: {
                                type = 7;
                                break;
                            }

                            case 3: {
                                String url1 = images.images.get(0);
                                String url2 = images.images.get(1);
                                String url3 = images.images.get(2);
                                ImageSize size1 = ImageSize.parse(url1);
                                ImageSize size2 = ImageSize.parse(url2);
                                ImageSize size3 = ImageSize.parse(url3);
                                // A side counts as vertical only if its size can be parsed from
                                // the URL and it is taller than wide.
                                boolean vertical1 = size1 != null && size1.width < size1.height;
                                boolean vertical2 = size2 != null && size2.width < size2.height;
                                boolean vertical3 = size3 != null && size3.width < size3.height;
                                // True when at least two of the three images are vertical. For
                                // example, portrait, portrait and landscape give 5; one portrait
                                // or none gives 4.
                                boolean leftLayout = vertical1 && vertical2 || vertical1 && vertical3 || vertical2 && vertical3;
                                type = leftLayout ? 5 : 4;
                                break;
                            }

                            default: {
                                type = 6;
                            }
                        }
                        break;
                    }

                    default: {
                        type = 0;
                    }
                }
            } else if (item instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) item;
                // Text, post and voice messages share the text/voice holder and are split only by
                // sender.
                if (Arrays.asList(ChatMessage.Type.Text, ChatMessage.Type.Post, ChatMessage.Type.Voice).contains(message.type)) {
                    type = message.sender.id.equals(currentUserId) ? 12 : 13;
                } else {
                    if (message.type == ChatMessage.Type.Guggy) {
                        type = message.sender.id.equals(currentUserId) ? 16 : 17;
                    } else if (message.type == ChatMessage.Type.Screenshot) {
                        type = 18;
                    } else {
                        // Any other message type falls back to the "unknown" layouts, again split
                        // by sender.
                        type = message.sender.id.equals(currentUserId) ? 14 : 15;
                    }
                }
            } else if (item instanceof String) {
                type = 11;
            } else {
                type = -1;
            }
            return type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Lets message rows start and stop voice playback and read its state without holding the page
     * or the player.
     */
    public interface VoiceMessageCallback {
        void onVoiceStop();

        void onVoicePlay(ChatMessage message, String source);

        boolean isVoicePlaying(String id);

        void onMessagesChanged();

        boolean isVoiceLoading(String id);
    }

    /**
     * Which input surface is shown below the list: nothing, the soft keyboard, the emoji panel or
     * the media panel.
     */
    private enum InputMode {
        NO_KEYBOARD, KEYBOARD, EMOJI, MEDIA
    }
}
