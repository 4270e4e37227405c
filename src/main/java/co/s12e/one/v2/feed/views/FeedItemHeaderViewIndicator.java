/*
 * Shows a feed item's header status: a send-failed row with retry and close buttons, a progress
 * indicator while the content is sending, and a delivery-failed row with a close button. bind()
 * sets each visibility from the item's Content and attaches the position to every button. The
 * three click listeners are static and shared by every instance, so each one recovers its item
 * with FeedItem.fromView. While content is sending, bind() schedules a two-minute timeout that
 * marks it failed if it is still sending, and the window attach and detach callbacks remove and
 * repost that single pending task.
 */
package co.s12e.one.v2.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.CommentProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.util.FeedPage;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FeedItemHeaderViewIndicator extends LinearLayout {

    private View deliverFailedIndicator;
    private View sendFailedIndicator;
    private View progressIndicator;
    /**
     * Pending timeout for the current bind, or null. bind sets it, and it is cleared by the next
     * bind or when it runs. The window callbacks read it to repost or remove it.
     */
    private Runnable progressTimeoutTask;

    private View sendFailedRetryButton;
    private View sendFailedCloseButton;

    private View deliverFailedCloseButton;

    public FeedItemHeaderViewIndicator(Context context) {
        super(context);
        initViews();
    }

    public FeedItemHeaderViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FeedItemHeaderViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Must run on every rebind because the view is reused: position tags and every visibility are
     * rewritten each time. deliverFailedIndicator is hidden on every bind, whatever the content's
     * state.
     */
    public void bind(final int position, final FeedItem item) {
        // Associates the position with each button so the static listeners below can look up the
        // item from the clicked view through FeedItem.fromView.
        item.bindPosition(sendFailedRetryButton, position);
        item.bindPosition(sendFailedCloseButton, position);
        item.bindPosition(deliverFailedCloseButton, position);

        final Content feedContent = item.getContent();
        sendFailedIndicator.setVisibility(feedContent.isSendFailed() ? VISIBLE : GONE);
        final boolean isSending = feedContent.isSending();
        progressIndicator.setVisibility(isSending ? VISIBLE : GONE);
        // Only one timeout is pending per view at a time. A later bind cancels a pending one, so
        // a timeout runs only with the position, item and content captured by the latest bind.
        if (progressTimeoutTask != null) {
            progressIndicator.removeCallbacks(progressTimeoutTask);
            progressTimeoutTask = null;
        }
        if (isSending) {
            // Once the timeout elapses, a content that is still sending is treated as failed
            progressTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Reads the content again by id instead of trusting the captured feedContent,
                    // whose sending flag dates from bind time. toBlocking().first() waits for the
                    // first emission.
                    Content content = ContentStore.getContent(feedContent.id).toBlocking().first();
                    boolean stillSending = content.isSending();
                    Logger.getInstance().info("FeedItemHeaderViewIndicator", "show progress timeout, id:%s, isSending:%s", content.id, stillSending);
                    if (stillSending) {
                        // Posting a ContentEditEvent with the bound position and item announces
                        // that this row's item changed after it was marked failed.
                        FeedPage.SendStatus.markFailed(feedContent);
                        ContentEditEvent event = new ContentEditEvent();
                        event.position = position;
                        event.item = item;
                        event.post();
                    }
                    // Clearing the field means a later attach won't repost a task that has already
                    // run.
                    progressTimeoutTask = null;
                }
            };
            // 120 * 1000 ms = 120000 ms, which is two minutes. The task is posted on
            // progressIndicator, and the next bind removes it through that same view.
            progressIndicator.postDelayed(progressTimeoutTask, 120 * 1000);

        }

        deliverFailedIndicator.setVisibility(View.GONE);
    }

    /**
     * Inflates the layout into this LinearLayout and looks up each child once. All three
     * constructors call it, so the fields are set before bind() can run.
     */
    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.feed_list_item_header_indicator, this);
        deliverFailedIndicator = root.findViewById(R.id.deliver_failed_indicator);
        sendFailedIndicator = root.findViewById(R.id.send_failed_indicator);
        progressIndicator = root.findViewById(R.id.progress_indicator);

        sendFailedRetryButton = root.findViewById(R.id.send_failed_retry_button);
        sendFailedRetryButton.setOnClickListener(resendListener);
        sendFailedCloseButton = root.findViewById(R.id.send_failed_close_button);
        sendFailedCloseButton.setOnClickListener(deleteSendFailedListener);

        deliverFailedCloseButton = root.findViewById(R.id.deliver_failed_close_button);
        deliverFailedCloseButton.setOnClickListener(deliveryFailedDeleteListener);

    }

    /**
     * One static instance serves every row, and a view with no associated item (fromView returns
     * null) is ignored. It deletes the failed content through CommentProvider, then tracks the
     * event.
     */
    private static OnClickListener deleteSendFailedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedItem item = FeedItem.fromView(v);
            if (item != null) {
                CommentProvider.getInstance().deleteContent(v, item.getContent());
                HashMap<String, String> params = new HashMap<>();
                params.put("content_type", item.getContentType());
                params.put("event_source", item.getEventSource());
                Analytics.getInstance().track("content.send_fail.delete", params, true);
            }
        }
    };

    /**
     * Requests a resend by posting a ResendRequest for the content id, tagged Source.CONTENT, on
     * the default EventBus, then tracks the event.
     */
    private static OnClickListener resendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedItem item = FeedItem.fromView(v);
            if (item != null) {
                Content content = item.getContent();
                EventBus.getDefault().post(
                        new FeedPage.ResendRequest(content.id, FeedPage.Source.CONTENT)
                );
                HashMap<String, String> params = new HashMap<>();
                params.put("content_type", item.getContentType());
                params.put("event_source", item.getEventSource());
                Analytics.getInstance().track("content.send_fail.resend", params, true);
            }
        }
    };

    /**
     * Tracks the delivery-failed close tap in Analytics with the item's content type and event
     * source.
     */
    private static OnClickListener deliveryFailedDeleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedItem item = FeedItem.fromView(v);
            if (item != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("content_type", item.getContentType());
                params.put("event_source", item.getEventSource());
                Analytics.getInstance().track("content.delivery_fail.delete", params, true);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first prevents a duplicate post. Reposting restarts the full two minutes, so a
        // view that is detached and reattached waits longer than two minutes in total.
        if (progressTimeoutTask != null) {
            progressIndicator.removeCallbacks(progressTimeoutTask);
            progressIndicator.postDelayed(progressTimeoutTask, 120 * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressTimeoutTask != null) {
            // Removes the pending timeout but leaves the field set, so onAttachedToWindow can
            // repost it if the view comes back.
            removeCallbacks(progressTimeoutTask);
        }
    }
}
