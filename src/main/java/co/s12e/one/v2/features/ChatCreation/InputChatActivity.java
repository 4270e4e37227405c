/*
 * Composes a new message to one or more recipients given as in-app ids and address-book ids, and
 * sends it as text, a GIF or a voice recording. The intent extras supply the recipients and any
 * earlier draft. Those recipients appear as avatars in a horizontal list, loaded off the main
 * thread. The user can type with an emoji panel, hold a button to record a voice draft of up to 60
 * seconds, or long-press send and release to turn the typed text into a GIF through a network
 * request. onReady builds one message per in-app recipient and posts events for address-book
 * recipients, then finishes with RESULT_OK; back returns the typed text with RESULT_CANCELED. The
 * send path is driven by shared state (voiceDraft, gifSelected, guggyData), and onCreate must read
 * the extras before contacts load and before the views are wired.
 */
package co.s12e.one.v2.features.ChatCreation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.ActionBar;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatPanelDialog;
import co.s12e.one.common.ExpirationPicker;
import co.s12e.one.common.GuggyData;
import co.s12e.one.common.ScreenName;
import co.s12e.one.data.AddressBookCache;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.events.OutAppVoiceSendEvent;
import co.s12e.one.events.TextSendEvent;
import co.s12e.one.events.VoiceSendEvent;
import co.s12e.one.provider.IdGenerator;
import co.s12e.one.logging.Logger;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.services.ChatService;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.DurationFormatter;
import co.s12e.one.utils.KeyboardUtils;
import co.s12e.one.utils.OnboardingTracker;
import co.s12e.one.utils.VoicePlayer;
import co.s12e.one.utils.VoiceRecorder;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.MutableChatMessage;
import co.s12e.one.v2.network.ApiClient;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.calleren.android.ui_library.adapter.SimpleListAdapter;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InputChatActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Views bound once in bindViews; setupListeners dereferences most of them without null checks,
     * so the layout must contain every id it looks up.
     */
    protected View voiceBox, textBox, voiceProgress, voiceBubble, voiceButton, voiceResult, emojiButton;
    protected ImageView voiceResultIcon, voiceResultClose;
    protected EditText textInput;
    protected TextView voiceResultText, expirationButton, voiceTime;
    protected SimpleListAdapter adapter;
    protected int selectionIndex;
    protected TwoWayView recipientList;
    protected boolean suggestionVisible;
    protected ChatPanelDialog panelDialog;
    /**
     * In-app recipient ids and address-book recipient ids from the extras; onReady reads
     * inAppTargets.length directly, so the "targets" extra is expected, while outAppTargets may be
     * null and is checked each time it is used.
     */
    protected String[] inAppTargets, outAppTargets;
    /**
     * Draft text put into the input during setup; onBackPressed returns the current text under the
     * same extra key, so a caller can hand it back on the next launch.
     */
    protected String cachedBatchChatText;
    /**
     * Result of the GIF request: set on success, cleared on error, and attached to every in-app
     * text message that onReady builds while it is non-null.
     */
    protected GuggyData guggyData;

    /**
     * keyboardHeight starts from the saved setting and only ever grows; baseKeyboardHeight is -1
     * until the first global layout, whose measured gap becomes the baseline with no keyboard
     * open.
     */
    private int keyboardHeight = 0, baseKeyboardHeight = -1;
    /**
     * Wall-clock start of the current recording, used to reject recordings shorter than one
     * second.
     */
    private long voiceStartTime;
    /**
     * hasTrackedInput makes the message_input event fire once per activity instance;
     * voiceCancelled makes ACTION_UP finish a recording at most once per press, so a real finger
     * lift after the forced 60-second release is ignored.
     */
    private boolean hasTrackedInput, voiceCancelled;
    /**
     * Reset on every resume; the send event reports whole seconds elapsed since then.
     */
    long createdAtMillis;
    /**
     * Created lazily on the first press and restarted on later presses.
     */
    private ValueAnimator colorAnimator;
    private AnimationDrawable waveAnimation;
    /**
     * Plays back the recorded draft; created in setupListeners and stopped in onStop.
     */
    private VoicePlayer voicePlayer;

    /**
     * Callers that launch this screen get TutorialInputChatActivity from here rather than this
     * class.
     */
    public static Class<?> getTutorialActivityClass() {
        return TutorialInputChatActivity.class;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // voicePlayer is created during onCreate, so it exists by the time the activity can stop;
        // stopping here ends any draft playback when the screen leaves view.
        voicePlayer.stop();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the emoji into the message input at its cursor, as the emoji grid reports clicks
        // through this activity.
        EmojiconsFragment.input(textInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(textInput);
    }

    /**
     * Registers one render delegate per item class the recipient list can hold; both inflate the
     * same avatar layout, reuse a recycled view when one is passed, and load the avatar with the
     * name. loadContacts then fills the adapter asynchronously; setupListeners attaches it to the
     * list.
     */
    protected void setupContactAdapter() {
        adapter = new SimpleListAdapter();
        adapter.registerDelegate(AppContact.class, new SimpleListAdapter.ItemRenderDelegate() {
            @Override
            public View onRenderItem(int position, Object item, View convertView, ViewGroup parent) {
                AppContact user = (AppContact) item;
                // An AppContact's avatar sits on its nested user object, while an
                // AddressBookContact holds it directly.
                String avatar = user.user.avatar;
                String name = user.getName();
                View itemView = convertView;
                if (convertView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.listitem_mfs_selection, parent, false);
                }
                SESimpleDraweeView avatarView = (SESimpleDraweeView) ((ViewGroup) itemView).findViewById(R.id.avatar_view);
                ImageLoader.load(avatarView, avatar, name);
                return itemView;
            }
        });
        adapter.registerDelegate(AddressBookContact.class, new SimpleListAdapter.ItemRenderDelegate() {
            @Override
            public View onRenderItem(int position, Object item, View convertView, ViewGroup parent) {
                AddressBookContact user = (AddressBookContact) item;
                String avatar = user.avatar;
                String name = user.name;
                View itemView = convertView;
                if (convertView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.listitem_mfs_selection, parent, false);
                }
                SESimpleDraweeView avatarView = (SESimpleDraweeView) ((ViewGroup) itemView).findViewById(R.id.avatar_view);
                ImageLoader.load(avatarView, avatar, name);
                return itemView;
            }
        });
        loadContacts();
    }

    /**
     * Each value is taken only when its key is present, so a missing key keeps whatever the field
     * held before. This runs from onCreate and again from setIntent, which refreshes the fields
     * but does not reload contacts or reset the input.
     */
    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("cachedBatchChatText")) {
                cachedBatchChatText = b.getString("cachedBatchChatText");
            }
            if (b.containsKey("targets")) {
                inAppTargets = b.getStringArray("targets");
            }
            if (b.containsKey("suggestion_visible_yet")) {
                suggestionVisible = b.getBoolean("suggestion_visible_yet");
            }
            if (b.containsKey("outAppTargets")) {
                outAppTargets = b.getStringArray("outAppTargets");
            }
            if (b.containsKey("selectionFromSuggestion")) {
                selectionIndex = b.getInt("selectionFromSuggestion");
            }
        }
    }

    /**
     * Looks up every view, wires the input tap and the expiration label, and ends with
     * setupListeners, which needs all of these views found first.
     */
    private void bindViews() {
        voiceBox = findViewById(R.id.voice_box);
        textBox = findViewById(R.id.text_box);
        voiceProgress = findViewById(R.id.voice_progress);
        voiceBubble = findViewById(R.id.voice_bubble);
        voiceButton = findViewById(R.id.voice_button);
        voiceResultIcon = (ImageView) findViewById(R.id.voice_result_icon);
        gifHelpText = (TextView) findViewById(R.id.gif_help_text);
        gifHelpBox = findViewById(R.id.gif_help_box);
        emojiButton = findViewById(R.id.emoji_button);
        voiceResult = findViewById(R.id.voice_result);
        recipientList = (TwoWayView) findViewById(R.id.horizontal_list);
        voiceTime = (TextView) findViewById(R.id.voice_time);
        voiceResultClose = (ImageView) findViewById(R.id.voice_result_close);
        voiceResultText = (TextView) findViewById(R.id.voice_result_text);
        expirationButton = (TextView) findViewById(R.id.expiration_button);
        textInput = (EditText) findViewById(R.id.text_input);
        if (textInput != null) {
            textInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openKeyboardPanel();
                }
            });
        }
        if (expirationButton != null) {
            expirationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExpirationPicker();
                }
            });
        }
        setupListeners();
    }

    /**
     * Order matters: the extras must be read before loadContacts queries the target ids, and
     * before setupListeners copies cachedBatchChatText into the input.
     */
    private void initScreen(Bundle savedInstanceState) {
        readIntentExtras();
        setupContactAdapter();
        bindViews();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_chat_new);
        initScreen(savedInstanceState);
        // Loaded after setup; the layout listener registered there first runs after layout, so it
        // compares new measurements against this saved value.
        keyboardHeight = AppSettings.getInstance().getKeyboardHeight();
    }


    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentScreen(ScreenName.CREATE_BATCH_CHAT);
        HashMap<String, String> args = new HashMap<String, String>();
        // Every analytics event on this screen carries is_tutorial as "1" or "0", taken from
        // whether the first-message wizard is enabled.
        args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
        Analytics.getInstance().track("create_chat", args, true);
        // Restarting the clock on each resume means create_chat_duration counts only from the
        // latest return to the screen.
        createdAtMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the keyboard and dismisses any emoji dialog, drops pending
        // countdown ticks, and puts the voice views back into text-entry mode.
        setPanelState(PanelState.NoKeyboardPanel);
        App.getInstance().setCurrentScreen(null);
        handler3.removeCallbacksAndMessages(null);
        textBox.setVisibility(View.VISIBLE);
        voiceResult.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setBackgroundResource(R.color.text_white);
        voiceBox.setBackgroundColor(getResources().getColor(R.color.secondary_hint));
        voiceBox.setVisibility(View.GONE);
        // Any recording in progress is discarded rather than kept as a draft.
        voiceRecorder.cancel();
    }

    protected void setupListeners() {
        showHomeUp();
        setTitle(R.string.p20_title);
        recipientList.setAdapter(adapter);
        Logger.getInstance().info("InputChatActivity", "onSetupViews");
        // The listener removes itself on the first layout of the send button, so onLayoutReady is
        // called exactly once with that button.
        addSendAction(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                onLayoutReady(v);
            }
        });
        // The button starts disabled; updateSendButton below enables it when the restored or
        // tutorial text is non-blank.
        disableActionButton();
        textInput.setText(cachedBatchChatText);
        // During the tutorial input step the tutorial sentence replaces any cached draft, and
        // select-all-on-focus lets the first keystroke overwrite it.
        if (TutorialController.getInstance().getFirstMessageWizard().isStepInputChatMessage()) {
            textInput.setText(R.string.sending_tutorial_31);
            textInput.setSelectAllOnFocus(true);
        }
        updateSendButton();
        // Added after the text is set above, so programmatic text does not trigger the one-time
        // input event; each user edit re-checks the send button.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
                if (!hasTrackedInput) {
                    hasTrackedInput = true;
                    HashMap<String, String> args = new HashMap<String, String>();
                    args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
                    Analytics.getInstance().track("create_chat.message_input", args, true);
                }
            }
        });
        // Measures the soft keyboard from the gap between the root view height and the visible
        // window frame. Example: root 1920, frame top 63 and bottom 1920, status bar 63 gives 0 as
        // the baseline; with the keyboard open, frame bottom 1120 gives 1920 - 1057 - 63 = 800,
        // which is stored if it beats the saved height.
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int h = contentView.getRootView().getHeight();
                int heightDiff = h - (r.bottom - r.top);
                // getIdentifier returns 0 when the resource is not found, in which case the status
                // bar height is not subtracted.
                int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (identifier > 0) {
                    heightDiff -= getResources().getDimensionPixelSize(identifier);
                }
                if (baseKeyboardHeight == -1) {
                    baseKeyboardHeight = heightDiff;
                } else {
                    // Only a larger height replaces the saved one: with 900 saved, a later 800
                    // measurement leaves 900, and the emoji dialog uses this height.
                    if (heightDiff - baseKeyboardHeight > keyboardHeight) {
                        keyboardHeight = heightDiff - baseKeyboardHeight;
                        AppSettings.getInstance().setKeyboardHeight(keyboardHeight);
                    }
                }
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji button toggles: pressed while the emoji panel is showing it returns to
                // the keyboard, otherwise it opens the emoji panel.
                if (panelState == PanelState.EmojiPanel)
                    setPanelState(PanelState.KeyboardPanel);
                else setPanelState(PanelState.EmojiPanel);
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
                Analytics.getInstance().track("create_chat.emoji", args, true);
            }
        });
        voiceResultClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding the draft drops the send path back to text and re-checks the button,
                // which stays enabled only if there is non-blank text.
                voiceDraft = null;
                updateSendButton();
                textBox.setVisibility(View.VISIBLE);
                voiceResult.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
                Analytics.getInstance().track("create_chat.voice.remove", args, true);
            }
        });
        voiceRecorder = new VoiceRecorder();
        // Created here during onCreate, so countdown ticks run on the main thread and can touch
        // views.
        handler3 = new Handler();
        // mutate() gives this background its own drawable state, so starting and stopping the wave
        // does not animate other views that share the same drawable.
        waveAnimation = (AnimationDrawable) voiceResultIcon.getBackground().mutate();
        voicePlayer = new VoicePlayer(new VoicePlayer.Listener() {
            @Override
            public void onStart() {
                DeviceUtils.vibrate(40);
                waveAnimation.start();
            }

            @Override
            public void onStop() {
                DeviceUtils.vibrate(40);
                waveAnimation.stop();
                // Resets the wave to its first frame so the bubble looks idle after playback.
                waveAnimation.selectDrawable(0);
            }
        });
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Press starts recording, the one-second countdown and a pulsing background,
                    // and hides the keyboard.
                    case MotionEvent.ACTION_DOWN:
                        voiceCancelled = false;
                        voiceButton.setBackgroundResource(R.color.accent_green);
                        voiceBox.setVisibility(View.VISIBLE);
                        textBox.setVisibility(View.GONE);
                        voiceTime.setText(DurationFormatter.format(0));
                        // Resets the progress bar to zero width; the countdown widens it each
                        // second.
                        voiceProgress.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        voiceRecorder.start();
                        voiceStartTime = System.currentTimeMillis();
                        // Starts at 1 because the first tick fires one second after the press.
                        startVoiceCountdown(1);
                        KeyboardUtils.hide(textInput);
                        DeviceUtils.vibrate(40);
                        if (colorAnimator == null) {
                            Integer colorFrom = getResources().getColor(R.color.white);
                            Integer colorTo = getResources().getColor(R.color.secondary_hint);
                            // Pulses the voice box between white and the hint color, 750 ms each
                            // way, reversing forever until release cancels it.
                            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    voiceBox.setBackgroundColor((Integer) animator.getAnimatedValue());
                                }

                            });
                            colorAnimator.setDuration(750L);
                            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                            colorAnimator.start();
                        } else {
                            colorAnimator.start();
                        }
                        break;
                    // Release handling runs only once per press; it swaps the recorder for the
                    // result bubble before finishVoiceRecording decides whether the recording is
                    // kept.
                    case MotionEvent.ACTION_UP:
                        if (!voiceCancelled) {
                            voiceButton.setBackgroundResource(R.color.text_white);
                            voiceBox.setBackgroundColor(getResources().getColor(R.color.secondary_hint));
                            voiceBox.setVisibility(View.GONE);
                            voiceButton.setVisibility(View.GONE);
                            voiceResult.setVisibility(View.VISIBLE);
                            finishVoiceRecording();
                            DeviceUtils.vibrate(40);
                            colorAnimator.cancel();
                            voiceCancelled = true;
                        }
                        break;

                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        voiceBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bubble toggles playback of the draft's "file" entry; if that entry
                // cannot be read, nothing plays.
                if (voiceDraft != null) {
                    if (voicePlayer.isPlaying())
                        voicePlayer.stop();
                    else {
                        try {
                            voicePlayer.play(voiceDraft.getString("file"));
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Puts a custom send view into the action bar. Both the button and the whole custom view send
     * on tap and start the GIF gesture on long press. Any exception during setup is printed and
     * swallowed, leaving the action bar without the send view.
     */
    protected void addSendAction(View.OnLayoutChangeListener listener) {
        try {
            ActionBar actionBar = getSupportActionBar();
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.RIGHT
            );
            View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_send_button, null);
            Button button = (Button) customNav.findViewById(R.id.action_button);
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.getInstance().debug("InputChatActivity", "onLongClick");
                    attachSlideToCancel(v);
                    return true;
                }
            });

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onReady();
                }
            });

            // The layout listener goes on the inner button, so onLayoutReady receives the button
            // rather than the custom view.
            if (listener != null)
                button.addOnLayoutChangeListener(listener);

            actionBar.setCustomView(customNav, lp);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.getCustomView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.getInstance().debug("InputChatActivity", "actionBar-onLongClick");
                    attachSlideToCancel(v);
                    return true;
                }
            });

            actionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReady();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the slide hint and takes over touch on the long-pressed view for the rest of that
     * gesture. The hint text itself holds the state: dragging below the action bar height shows
     * the cancel text, and dragging back restores the slide text; release compares the text to
     * decide the outcome.
     */
    private void attachSlideToCancel(View v) {
        gifHelpText.setText(R.string.p19_gif_slide);
        gifHelpBox.setBackgroundResource(R.color.text_dark_dividers);
        gifHelpBox.setVisibility(View.VISIBLE);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Y is relative to the pressed view; for example, with an action bar size
                        // of 168 px, a finger at y 200 shows cancel and a finger at y 100 shows
                        // the slide hint.
                        if (event.getY() > getActionBarSize()) {
                            gifHelpBox.setBackgroundResource(R.color.accent_red);
                            gifHelpText.setText(getString(R.string.p19_voice_cancel));
                        } else if (event.getY() <= getActionBarSize()) {
                            gifHelpBox.setBackgroundResource(R.color.text_dark_dividers);
                            gifHelpText.setText(getString(R.string.p19_gif_slide));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing in any state other than cancel marks the message as a GIF and
                        // starts generation. Releasing in the cancel state only clears the GIF
                        // flag.
                        // The listener lasts for this one gesture; a later tap is a plain send.
                        v.setOnTouchListener(null);
                        // Cancellation is recognised only by the hint currently showing the cancel
                        // string.
                        if (!getString(R.string.p19_voice_cancel).equals(gifHelpText.getText().toString())) {
                            gifSelected = true;
                            generateGif();
                            break;
                        } else {
                            gifSelected = false;
                            break;
                        }
                }
                return false;
            }
        });
    }

    /**
     * Send is enabled when the trimmed text is non-empty or a voice draft exists; "   " with no
     * draft leaves it disabled.
     */
    protected void updateSendButton() {
        if (textInput.getText().toString().trim().length() > 0 || voiceDraft != null) {
            enableActionButton();
        } else {
            disableActionButton();
        }
    }

    /**
     * handler3 schedules the countdown ticks and is cleared in finishVoiceRecording and onPause;
     * voiceDraft is the recorder's JSON result, read here for "file" and "duration" in
     * milliseconds, and while non-null the send is a voice message.
     */
    private Handler handler3;
    protected VoiceRecorder voiceRecorder;
    private JSONObject voiceDraft;

    /**
     * Each tick, one second after the previous, shows i seconds and widens the progress bar to
     * i/60 of the voice box; for example, i = 15 on a 1000 px box gives 250 px. Ticks chain by
     * re-posting until removeCallbacksAndMessages stops them or i reaches 60, which forces a
     * release.
     */
    private void startVoiceCountdown(final int i) {
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                voiceTime.setText(DurationFormatter.format(i));
                double percent = ((double) i) / 60D;
                voiceProgress.setLayoutParams(new RelativeLayout.LayoutParams((int) (percent * voiceBox.getWidth()), RelativeLayout.LayoutParams.MATCH_PARENT));
                if (i == 60) {
                    simulateVoiceRelease();
                } else {
                    startVoiceCountdown(i + 1);
                }
            }
        }, 1000l);
    }

    /**
     * Dispatches a synthetic ACTION_UP to the voice button so the 60-second limit ends the
     * recording through the same release branch as a real lift.
     */
    private void simulateVoiceRelease() {
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );
        voiceButton.dispatchTouchEvent(motionEvent);
        voiceButton.clearFocus();
    }

    /**
     * Stops the countdown, then either rejects a recording under 1000 ms or keeps the draft.
     * Rejection cancels the recorder, shows a toast, logs error "14" and restores text mode. A
     * kept draft gets a duration label and a bubble width scaled by duration, and the send button
     * is re-checked.
     */
    private void finishVoiceRecording() {
        handler3.removeCallbacksAndMessages(null);
        if (System.currentTimeMillis() - voiceStartTime < 1000) {
            textBox.setVisibility(View.VISIBLE);
            voiceResult.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
            voiceRecorder.cancel();
            showToast(R.string.p19_voice_too_shot);
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("error", "14");
            args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
            Analytics.getInstance().track("create_chat.voice.error", args, true);
        } else {
            voiceDraft = voiceRecorder.stop();
            updateSendButton();
            if (voiceDraft != null) {
                long durationMs = 0;
                try {
                    durationMs = voiceDraft.getLong("duration");
                    // Integer division truncates to whole seconds: 2500 ms becomes 2.
                    durationMs = durationMs / 1000;
                } catch (JSONException e) {
                    return;
                }
                int duration = (int) durationMs;
                DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
                // Bubble width runs linearly from 60 dp at 0 s to the screen width minus 70 dp at
                // 60 s; at density 2 on a 1080 px screen, 30 s gives (940 - 120) * 0.5 + 120 = 530
                // px.
                double percent = (double) duration / 60D;
                voiceResultText.setText(DurationFormatter.format(duration));
                float d = 70 * dm.density;
                int maxWidth = (int) (dm.widthPixels - d);
                int minWidth = (int) (60 * dm.density);
                voiceBubble.setMinimumWidth((int) ((maxWidth - minWidth) * percent + minWidth));
                HashMap<String, String> args = new HashMap<>();
                args.put("voice_message_duration", "" + duration);
                args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
                Analytics.getInstance().track("create_chat.voice", args, true);
            } else {
                textBox.setVisibility(View.VISIBLE);
                voiceResult.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * What sits under the input: nothing, the soft keyboard, or the emoji dialog.
     */
    private enum PanelState {NoKeyboardPanel, KeyboardPanel, EmojiPanel}

    /**
     * The last requested panel; showEmojiPanel reads the previous value before setPanelState
     * overwrites it.
     */
    private PanelState panelState = PanelState.NoKeyboardPanel;
    /**
     * Bound to the main looper so publishContacts can hand results from the background task to the
     * adapter.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void openKeyboardPanel() {
        setPanelState(PanelState.KeyboardPanel);
    }

    @Override
    protected void onReady() {
        // A GIF still on its way sends nothing more once this send has started; without its data
        // this send is plain text.
        if (gifSubscription != null) {
            gifSubscription.unsubscribe();
            if (guggyData == null) {
                gifSelected = false;
            }
        }
        // Disables send first so the message is not built twice from repeated taps.
        disableActionButton();
        String text = textInput.getText().toString();
        long expirationMs = getExpirationMillis();
        List<String> sentTargets = new ArrayList<String>();
        String batchId = null;
        // A batch id is created only for more than one recipient in total: 2 in-app plus 1
        // address-book gives 3 and a shared batch id, while a single recipient gets none.
        if (inAppTargets.length + (outAppTargets != null ? outAppTargets.length : 0) > 1) {
            batchId = ChatMessageRepository.getInstance().newBatchId();
        }
        int inAppCount = inAppTargets.length;
        int outAppCount = outAppTargets != null ? outAppTargets.length : 0;
        int targetCount = inAppCount + outAppCount;
        HashMap<String, String> args = new HashMap<String, String>();
        // Voice takes priority over GIF, and GIF over text, when naming the message type.
        args.put("message_type", voiceDraft != null ? "voice" : (gifSelected ? "gif" : "text"));
        args.put("recipient_count", "" + targetCount);
        args.put("in_app_recipient_count", "" + inAppCount);
        args.put("out_app_recipient_count", "" + outAppCount);
        // Expiration reported in whole minutes: 3600000 ms gives 60.
        args.put("expiration_time", "" + +(expirationMs / 1000 / 60));
        args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
        args.put("create_chat_duration", "" + +(System.currentTimeMillis() - createdAtMillis) / 1000);
        Analytics.getInstance().track("create_chat.send", args, true);
        if (voiceDraft != null) {
            // The voice path saves one message per in-app target directly to the repository and
            // posts a single event carrying the draft and those messages.
            ArrayList<MutableChatMessage> inAppMessages = new ArrayList<MutableChatMessage>();
            for (int i = 0; i < inAppTargets.length; i++) {
                MutableChatMessage message = new MutableChatMessage();
                message.id = IdGenerator.getInstance().nextId();
                message.contextId = inAppTargets[i];
                message.inappReceiverId = inAppTargets[i];
                message.type = ChatMessage.Type.Voice;
                message.body = voiceDraft.toString();
                message.expiration = expirationMs;
                if (batchId != null) {
                    message.batchId = batchId;
                }
                ChatService.prepareOutgoing(message);
                // Zeroed after prepareOutgoing runs, so the saved message has createAt 0 whatever
                // that call set.
                message.createAt = 0;
                ChatMessageRepository.getInstance().save(message);
                inAppMessages.add(message);
            }

            EventBus.getDefault().post(new VoiceSendEvent(
                    voiceDraft,
                    inAppMessages
            ));

            if (outAppTargets != null && outAppTargets.length > 0) {
                // The phone array is sized to the requested ids and filled from the contacts the
                // cache returns; entries beyond the returned contacts stay null.
                List<AddressBookContact> selectedContacts = AddressBookCache.getInstance().getContacts(outAppTargets);
                String[] targetPhones = new String[outAppTargets.length];
                for (int i = 0; i < selectedContacts.size(); i++) {
                    targetPhones[i] = selectedContacts.get(i).getPhoneNumberCombinationString();
                }
                EventBus.getDefault().post(new OutAppVoiceSendEvent(
                        voiceDraft,
                        batchId,
                        expirationMs,
                        targetPhones
                ));
            }

            int duration = 0;
            try {
                duration = (int) (voiceDraft.getLong("duration") / 1000);
            } catch (JSONException e) {
            }
            args.clear();
            args.put("voice_message_duration", "" + duration);
            args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
            Analytics.getInstance().track("create_chat.send.voice", args, true);
        } else {
            // The text path sends each in-app message through sendMessage and records the target;
            // the message type is Guggy when the GIF gesture was chosen, otherwise Text.
            for (int i = 0; i < inAppTargets.length; i++) {
                MutableChatMessage message = new MutableChatMessage();
                message.id = IdGenerator.getInstance().nextId();
                message.inappReceiverId = inAppTargets[i];
                message.body = text;
                message.contextId = inAppTargets[i];
                message.type = gifSelected ? ChatMessage.Type.Guggy : ChatMessage.Type.Text;
                message.expiration = expirationMs;
                if (guggyData != null) {
                    message.guggyResult = guggyData.toJson();
                }
                if (batchId != null) {
                    message.batchId = batchId;
                }
                sendMessage(message);
                sentTargets.add(inAppTargets[i]);
            }
            if (outAppTargets != null && outAppTargets.length > 0) {
                List<AddressBookContact> selectedContacts = AddressBookCache.getInstance().getContacts(outAppTargets);
                String[] targetPhones = new String[outAppTargets.length];
                for (int i = 0; i < selectedContacts.size(); i++) {
                    targetPhones[i] = selectedContacts.get(i).getPhoneNumberCombinationString();
                }
                EventBus.getDefault().post(new TextSendEvent(
                        text,
                        batchId,
                        expirationMs,
                        targetPhones
                ));
            }
            args.clear();
            args.put("text_character_count", "" + text.length());
            args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
            Analytics.getInstance().track("create_chat.send.text", args, true);
        }
        // Only the text path fills sentTargets, so friend requests are marked sent only for text
        // or GIF sends.
        if (sentTargets.size() > 0) {
            FriendRequestRepository.getInstance().markSent(sentTargets);
        }
        // With exactly one recipient the main screen opens straight into that chat, preferring the
        // in-app id and otherwise the address-book id; CLEAR_TOP brings the existing instance
        // forward.
        if (targetCount == 1) {
            String contextId = null;
            if (inAppTargets != null && inAppTargets.length > 0) {
                contextId = inAppTargets[0];
            } else if (outAppTargets != null && outAppTargets.length > 0) {
                contextId = outAppTargets[0];
            }
            Intent i2 = new Intent(this, MainActivity.getTutorialActivityClass());
            i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i2.setAction(MainPageExtras.ACTION_OPEN_CHAT);
            i2.putExtra("contactId", contextId);
            i2.putExtra(MainPageExtras.EXTRA_FROM_NEW_CHAT, true);
            startActivity(i2);
        }
        // On the tutorial input step, completing the send also completes the wizard and onboarding
        // and relaunches the app entry screen flagged as tutorial-finished.
        if (TutorialController.getInstance().getFirstMessageWizard().isStepInputChatMessage()) {
            TutorialController.getInstance().getFirstMessageWizard().complete();
            OnboardingTracker.getInstance().complete();
            Intent i2 = new Intent();
            i2 = new Intent(this, AppLaunchActivity.class);
            i2.putExtra(MainPageExtras.EXTRA_TUTORIAL_FINISHED, true);
            startActivity(i2);
        }
        // Returns the launching intent with RESULT_OK so the caller can tell a send from a back
        // press.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * gifSelected is set on gesture release and read by onReady for the type; gifSubscription is
     * kept so onReady and onBackPressed can cancel a request in flight.
     */
    private boolean gifSelected = false;
    private Subscription gifSubscription;
    private View gifHelpBox;
    private TextView gifHelpText;

    /**
     * Emits the trimmed text and shows the generating hint on the main thread. It then requests
     * GIF data on an IO thread with a fresh request id and delivers the result back on the main
     * thread. A success triggers the send itself. Each release in the slide state starts a new
     * request and replaces the stored subscription.
     */
    private void generateGif() {
        gifSubscription = Observable.just(textInput.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                            @Override
                            public Object call(Object s) {
                                // Runs on the main thread because of the preceding observeOn,
                                // which is required since it changes views.
                                return showLoading((String) s);
                            }

                            public String showLoading(String s) {
                                gifHelpText.setText(getString(R.string.p19_gif_generate));
                                gifHelpBox.setVisibility(View.VISIBLE);
                                hideKeyboard();
                                return s;
                            }
                        }
                )
                .observeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object s) {
                        return fetchGif((String) s);
                    }

                    public Observable<GuggyData> fetchGif(String text) {
                        // A new id per request, so two requests never share one.
                        String requestId = IdGenerator.getInstance().nextId();
                        return ApiClient.getInstance().getService().getGuggyData(
                                ApiClient.getInstance().buildGuggyRequest(requestId, text))
                                .subscribeOn(Schedulers.io()
                                );
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object value) {
                        onGuggyReceived((GuggyData) value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        guggyData = null;
                        gifSelected = false;
                        gifHelpBox.setVisibility(View.GONE);
                    }

                    public void onGuggyReceived(GuggyData value) {
                        // A successful result is kept so that onReady attaches it to each in-app
                        // message, and the send starts immediately. On error the result and the GIF
                        // flag are cleared and only the hint is hidden, so nothing is sent.
                        guggyData = value;
                        gifHelpBox.setVisibility(View.GONE);
                        onReady();
                    }
                });
    }

    /**
     * Looks up both sets of recipients off the main thread and passes them to publishContacts,
     * which moves the adapter update back to the main thread.
     */
    protected void loadContacts() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<AppContact> contacts = FriendRequestRepository.getInstance().getAppContacts(inAppTargets);
                List<AddressBookContact> addressBookContacts = AddressBookCache.getInstance().getContacts(outAppTargets);
                publishContacts(contacts, addressBookContacts);
                return null;
            }
        }.execute();
    }

    /**
     * Null lists are skipped; in-app contacts are added before address-book contacts, so their
     * avatars come first in the list.
     */
    protected void publishContacts(final List<AppContact> inAppContacts, final List<AddressBookContact> outAppContacts) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inAppContacts != null) {
                    adapter.addItems(inAppContacts);
                }
                if (outAppContacts != null) {
                    adapter.addItems(outAppContacts);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back key, including returning the draft
                // text.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Cancelling the GIF request keeps a late success from calling onReady after the user has
        // left.
        if (gifSubscription != null) {
            gifSubscription.unsubscribe();
        }
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
        Analytics.getInstance().track("create_chat.back", args, true);
        Intent i = new Intent();
        // The current text goes back under the same key readIntentExtras reads, so a caller can
        // restore the draft on the next launch.
        i.putExtra("cachedBatchChatText", textInput.getText().toString());
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    /**
     * Expiration in milliseconds, applied to every message and event; 0 means the default, shown
     * by its own label.
     */
    private long expirationMillis;

    public long getExpirationMillis() {
        return expirationMillis;
    }

    public void setExpirationMillis(long expirationMillis) {
        this.expirationMillis = expirationMillis;
    }

    /**
     * Splits the expiration into days, hours and minutes and joins the non-zero parts with ", ".
     * For example, 90061000 ms is 1501 minutes, giving 1 day, 1 hour and 1 minute. Seconds are
     * dropped, so a non-zero value under 60000 ms yields an empty label.
     */
    protected String formatExpiration() {
        String label = null;
        if (0 == getExpirationMillis())
            label = getString(R.string.p17_expiration_default);
        else {
            long expirationMinutes = getExpirationMillis() / 1000 / 60;
            long expirationDays = expirationMinutes / 24 / 60;
            long expirationHours = (expirationMinutes - expirationDays * 24 * 60) / 60;
            expirationMinutes = expirationMinutes % 60;
            StringBuilder builder = new StringBuilder();
            if (0 < expirationDays)
                builder.append(getString(R.string.p17_expiration_days, expirationDays));
            if (0 < expirationHours) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(getString(R.string.p17_expiration_hour, expirationHours));
            }
            if (0 < expirationMinutes) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(getString(R.string.p17_expiration_mins, expirationMinutes));
            }
            label = builder.toString();
        }
        return label;
    }

    protected void showExpirationPicker() {
        // Closes the keyboard and any emoji dialog before the picker appears.
        setPanelState(PanelState.NoKeyboardPanel);
        ExpirationPicker.show(this, getExpirationMillis(), new ExpirationPicker.ExpirationListener() {
            @Override
            public void onExpirationSet(long days, long hours, long minutes, long value) {
                // Only the combined millisecond value is stored; the separate day, hour and minute
                // arguments are not used here.
                setExpirationMillis(value);
                expirationButton.setText(formatExpiration());

                HashMap<String, String> args = new HashMap<String, String>();
                args.put("expiration_time", "" + value / 1000 / 60);
                args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
                Analytics.getInstance().track("create_chat.expiration", args, true);
            }
        });

    }

    /**
     * The new state is recorded only after acting, so showEmojiPanel can still see which panel was
     * showing before.
     */
    protected void setPanelState(PanelState state) {
        switch (state) {
            case NoKeyboardPanel:
                toggleKeyboard(false);
                break;
            case KeyboardPanel:
                toggleKeyboard(true);
                break;
            case EmojiPanel:
                showEmojiPanel();
                break;
        }
        panelState = state;
    }

    protected void toggleKeyboard(boolean showKeyboard) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any emoji dialog is dismissed on every keyboard change, so both the keyboard and the
        // hidden state remove it.
        if (panelDialog != null) {
            panelDialog.dismiss();
            panelDialog = null;
        }
        if (!showKeyboard) {
            textInput.clearFocus();
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        } else {
            textInput.requestFocus();
            imm.showSoftInput(textInput, 0);
        }
    }

    /**
     * Requests the keyboard and then shows the emoji dialog sized to the measured keyboard height.
     * When nothing was showing before, the dialog is posted 20 ms later instead of immediately.
     * toggleKeyboard dismisses any earlier dialog first, so only one is ever kept in panelDialog.
     */
    protected void showEmojiPanel() {
        toggleKeyboard(true);
        if (panelState == PanelState.NoKeyboardPanel) {
            textInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    panelDialog = ChatPanelDialog.newInstance(keyboardHeight, ChatPanelDialog.EMOJI_PANEL, null, textInput, null);   //showing emoticons on Dialog
                    panelDialog.show(getSupportFragmentManager(), null);
                }
            }, 20);
        } else {
            panelDialog = ChatPanelDialog.newInstance(keyboardHeight, ChatPanelDialog.EMOJI_PANEL, null, textInput, null);   //showing emoticons on Dialog
            panelDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Called once with the send button after its first layout; this class does nothing here.
     */
    protected void onLayoutReady(View v) {
    }

}
