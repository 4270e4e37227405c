/*
 * Shows one poll, looked up by id in ContentStore, and closes the host activity when the user
 * closes, mutes or votes, when content is added, or when the poll expires or is deleted.
 * onViewCreated resolves the id, then loadContent fetches the poll on the io scheduler, fills the
 * analytics parameters and hands the poll to showContent, which builds the poll view. While
 * resumed, the fragment is registered on the default EventBus and rechecks that the poll still
 * exists, and onTick keeps the shown poll current. analyticsParams is shared by every tracked
 * event, so close, mute and vote events carry the counts from the last load.
 */
package co.s12e.one.v2.features.OutAppPoll;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.s12e.one.R;
import co.s12e.one.events.PollDeletedEvent;
import co.s12e.one.events.PollExpiredEvent;
import co.s12e.one.notifications.ChatEventTracker;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.feed.ui.views.ContentView;
import co.s12e.one.v2.feed.ui.views.ImageContentView;
import co.s12e.one.v2.feed.ui.views.TextContentView;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.ui.items.events.ContentAddEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentVoteEvent;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.view.activity.BaseFragment;

import de.greenrobot.event.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class OutAppPollWidget extends BaseFragment {
    /**
     * Key under which the activity's arguments and the saved state carry the poll id.
     */
    static final String POLL_DATA_KEY = "poll_data_key";

    private LinearLayout container;

    private String pollId;
    private ContentView pollView;
    private View pollContentView;
    private FeedItem pollItem;
    private Content content;
    /**
     * Filled by loadContent; until a load succeeds it is empty, so close events tracked before
     * then carry no parameters.
     */
    private HashMap<String, String> analyticsParams = new HashMap<String, String>();

    @Override
    public void onResume() {
        super.onResume();
        // Handlers receive nothing posted while the fragment is paused; the existence check on
        // each resume catches a poll removed in the meantime.
        EventBus.getDefault().register(this);
        verifyPollExists();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feed_outapp_poll_widget, container, false);

        this.container = (LinearLayout) root.findViewById(R.id.feed_outapp_poll_widget_container);

        root.findViewById(R.id.feed_outapp_poll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().track("custom_notification.out_app_poll.close", analyticsParams, false);
                closeWidget();
            }
        });

        root.findViewById(R.id.feed_outapp_poll_mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mutePoll();
            }
        });
        return root;
    }

    /**
     * Mutes out-of-app polls from the poll's author as of the current time, and does nothing
     * before content has loaded. The widget closes only when the store emits a value, so an error
     * or a completion without a value leaves it open.
     */
    private void mutePoll() {
        if (content != null) {
            ContactStore.muteOutappPoll(content.author.id, System.currentTimeMillis())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            Analytics.getInstance().track("custom_notification.out_app_poll.mute", analyticsParams, false);
                            closeWidget();
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Saved state takes precedence over the fragment arguments; with neither, the widget
        // closes and no load starts.
        String pollId = null;
        if (savedInstanceState != null) {
            pollId = savedInstanceState.getString(POLL_DATA_KEY);
        }
        if (pollId == null) {
            // nothing saved, read the fragment arguments
            final Bundle args = getArguments();
            pollId = args == null ? null : args.getString(POLL_DATA_KEY);
        }
        if (pollId == null) {
            // Couldn't get poll id, close!
            closeWidget();
            return;
        }
        this.pollId = pollId;

        loadContent();
    }

    private void loadContent() {

        // Errors are ignored, so a failed lookup leaves the widget open without a poll view; only
        // a null result closes it.
        ContentStore.getContent(pollId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Subscriber<Content>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Content c) {
                        content = c;
                        // poll not found in db
                        if (content == null) {
                            closeWidget();
                        } else {
                            analyticsParams.clear();
                            Content.PollData data = content.getPollData();
                            // Options are counted by type. For example, three options of which two
                            // are images give option_count 3, text_option_count 1 and
                            // image_option_count 2. Any type other than IMAGE counts as text.
                            int imageOptionCount = 0;
                            int textOptionCount = 0;
                            for (Content.PollOption option : data.options) {
                                if (option.type == Content.PollOptionType.IMAGE) {
                                    ++imageOptionCount;
                                } else {
                                    ++textOptionCount;
                                }
                            }

                            analyticsParams.put("option_count", String.valueOf(data.options.size()));
                            analyticsParams.put("text_option_count", String.valueOf(textOptionCount));
                            analyticsParams.put("image_option_count", String.valueOf(imageOptionCount));
                            // A missing or empty content id is sent as an empty string.
                            analyticsParams.put("mocha_content_id", TextUtils.isEmpty(content.mochaContentId) ? "" : content.mochaContentId);

                            Analytics.getInstance().track("custom_notification.out_app_poll", analyticsParams, false);

                            showContent(content);
                        }
                    }
                });
    }

    @Override
    protected void onTick(long deltaTime) {
        // Refreshes only on ticks whose deltaTime is a multiple of 10 (20 runs, 25 does not), and
        // only after showContent has set the view and the item. An expired poll is posted as a
        // PollExpiredEvent, which this fragment receives through onEvent and closes on; otherwise
        // the item is updated and rebound.
        if (deltaTime % 10 == 0 && pollView != null && pollItem != null) {
            if (pollItem.getContent().isExpired()) {
                PollExpiredEvent event = new PollExpiredEvent(pollId);
                EventBus.getDefault().post(event);
            } else {
                pollItem.update();
                pollView.bind(0, pollItem);
            }
        }
    }

    private void closeWidget() {
        // Finishing the host activity removes the fragment as well, and OutAppPollActivity's
        // finish adds the fade-out.
        getActivity().finish();
    }

    private void showContent(final Content content) {
        if (content == null) {
            closeWidget();
            return;
        }
        Content.PollData data = content.getPollData();
        pollItem = FeedItem.create(content);

        // A single option uses the text layout; any other count, including zero, uses the image
        // layout.
        if (data.options.size() == 1) {
            pollView = new TextContentView();
        } else {
            pollView = new ImageContentView();
        }

        View contentView = pollView.createView(LayoutInflater.from(container.getContext()), container);
        pollView.bind(0, FeedItem.create(content));
        // When the poll is shown again after an edit, the previous poll view is removed first so
        // the container never holds two. Index 0 places the poll view before the container's other
        // children.
        if (pollContentView != null) {
            container.removeView(pollContentView);
        }
        pollContentView = contentView;
        container.addView(contentView, 0);
    }

    /**
     * Any content addition closes the widget, whichever content it concerns.
     */
    public void onEventMainThread(ContentAddEvent contentAddEvent) {
        closeWidget();
    }

    public void onEventMainThread(ContentEditEvent contentEditEvent) {
        // The event's content is not inspected. Once a poll has loaded, every edit refetches this
        // poll and redraws it, and a null result reaches showContent, which closes the widget.
        if (content != null) {
            ContentStore.getContent(pollId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new Subscriber<Content>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Content c) {
                            content = c;
                            showContent(c);
                        }
                    });
        }
    }

    public void onEventMainThread(ContentVoteEvent contentVoteEvent) {
        // Only a vote on this poll counts; TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(contentVoteEvent.contentId, pollId)) {
            Analytics.getInstance().track("custom_notification.out_app_poll.vote", analyticsParams, false);
            closeWidget();
        }
    }

    /**
     * Plain onEvent handlers run on the posting thread, so these may be called off the main
     * thread; onPollRemoved moves the close onto the UI thread.
     */
    public void onEvent(PollExpiredEvent event) {
        onPollRemoved(event.contentId);
    }

    public void onEvent(PollDeletedEvent event) {
        onPollRemoved(event.contentId);
    }

    /**
     * Closes the widget if the poll is no longer in the store.
     */
    private void verifyPollExists() {

        ContentStore.getContent(pollId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Subscriber<Content>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Content c) {
                        if (c == null) {// Poll not found in DB
                            // A null lookup goes through the same path as a delete event for this
                            // poll's own id.
                            onPollRemoved(pollId);
                        }
                    }
                });


    }

    private void onPollRemoved(String pollId) {
        // A null id and the removal of other polls are ignored. For this poll, the close is posted
        // to the UI thread and the poll is dropped from ChatEventTracker.
        if (pollId != null && pollId.equals(this.pollId)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeWidget();
                }
            });
            ChatEventTracker.getInstance().removePoll(pollId);
        }
    }
}
