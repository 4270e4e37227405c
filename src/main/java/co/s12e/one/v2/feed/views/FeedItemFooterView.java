/*
 * Renders the footer of a feed item: a horizontal strip of recipients, time and expiration text,
 * and an action bar with share, favourite, comment and reaction buttons. init inflates the layout
 * once and wires the buttons to static listeners shared by every footer. bind fills the views for
 * one FeedItem and returns the visibility the footer should take. bind passes each clickable view
 * to item.bindPosition, and the shared listeners look the item up again with FeedItem.fromView on
 * the clicked view. Clicks forward content, open the comment screen, toggle the favourite or queue
 * a reaction comment, and each is tracked with Analytics.
 */
package co.s12e.one.v2.feed.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.provider.CommentProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.feed.data.binder.AdapterBinder;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.data.pool.FeedPoolHolder;
import co.s12e.one.v2.feed.core.item.comment.CommentDraft;
import co.s12e.one.v2.feed.model.items.FeedItemModel;
import co.s12e.one.v2.feed.util.TextBinder;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.features.ContentDetail.comment.CommentFactory;
import co.s12e.one.v2.features.ContentDetail.comment.CommentRequestFactory;
import co.s12e.one.v2.features.ForwardContent.ForwardActivity;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.Content;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedItemFooterView extends LinearLayout {

    /**
     * One static listener is shared by all footers. It tracks an event on every scroll state
     * change, including the return to idle, so a single drag can log several events.
     */
    private static final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Analytics.getInstance().track("content.recipient.scroll", null, true);
        }
    };

    private RecyclerView recipientList;
    private TextView timeText;
    private TextView expirationText;
    private View actionView;
    private View shareButton;
    private View favouriteButton;
    private View commentButton;
    private TextView commentCountText;
    private View emotionButton;

    /**
     * The f override returns the view type of the model that h gives for a position, so the view
     * type of each recipient row comes from that FeedItemModel's getViewType.
     */
    private in.srain.cube.views.a.a_2<FeedItemModel> recipientAdapter = new in.srain.cube.views.a.a_2<FeedItemModel>() {
        @Override
        protected int f(final int position) {
            final FeedItemModel model = h(position);
            return model.getViewType();
        }
    };

    /**
     * All three constructors call init, so the view is wired the same way whether it is built in
     * code or inflated from XML.
     */
    public FeedItemFooterView(Context context) {
        super(context);
        init();
    }

    public FeedItemFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedItemFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Passing this as the root attaches the inflated children directly under this
        // LinearLayout.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.feed_list_item_footer, this);
        recipientList = (RecyclerView) root.findViewById(R.id.recepient_list);
        LinearLayoutManager llm = new LinearLayoutManager(root.getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recipientList.setOnScrollListener(scrollListener);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, and
        // the null item animator makes updates appear without animation.
        recipientList.setHasFixedSize(true);
        recipientList.setLayoutManager(llm);
        recipientList.setItemAnimator(null);
        // The recycled view pool comes from FeedPoolHolder, so recipient row views can be reused
        // across footers rather than each footer keeping its own.
        recipientList.setRecycledViewPool(FeedPoolHolder.getInstance().getViewCache().getRecipientPool());
        recipientList.setAdapter(recipientAdapter);
        AdapterBinder.bind(recipientAdapter);
        timeText = (TextView) root.findViewById(R.id.feed_list_item_footer_time_text);
        expirationText = (TextView) root.findViewById(R.id.feed_list_item_footer_expiration_text);
        actionView = root.findViewById(R.id.feed_list_item_footer_action_view);
        shareButton = root.findViewById(R.id.feed_list_item_footer_action_share);
        shareButton.setOnClickListener(shareClickListener);
        favouriteButton = root.findViewById(R.id.feed_list_item_footer_action_favourite);
        favouriteButton.setOnClickListener(favoriteClickListener);
        commentButton = root.findViewById(R.id.feed_list_item_footer_action_comment);
        commentButton.setOnClickListener(commentClickListener);
        commentCountText = (TextView) root.findViewById(R.id.feed_list_item_footer_action_comment_num);
        // The count text opens comments through the same listener as the icon, so tapping either
        // has the same effect.
        commentCountText.setOnClickListener(commentClickListener);
        emotionButton = root.findViewById(R.id.feed_list_item_footer_action_send_emotion);
        emotionButton.setOnClickListener(reactionClickListener);
    }

    /**
     * This returns GONE when the item is expired and has no expiration text, and it then touches
     * no child view. Otherwise it fills every view and returns VISIBLE.
     */
    public int bind(final int position, final FeedItem item) {
        final CharSequence expirationTime = item.getExpirationText();
        if (item.isExpired() && expirationTime == null) {
            return GONE;
        }
        final List<FeedItemModel> recipients = item.getRecipients();
        final Content content = item.getContent();
        final boolean interactionsEnabled = content.isInteractionsEnabled();
        final boolean isAppUserPost = content.author.isAppUser();

        // The recipient strip is hidden for a null or empty list and for read-only items, even if
        // recipients exist.
        if (recipients == null || recipients.size() == 0 || item.isReadOnly()) {
            recipientList.setVisibility(GONE);
        } else {
            recipientList.setVisibility(VISIBLE);
            recipientAdapter.a(recipients);
            recipientAdapter.e();
        }
        timeText.setText(item.getTimeText());

        TextBinder.bindText(expirationText, expirationTime);

        // The whole action bar is hidden when interactions are disabled or the item is expired. In
        // that case the per-button states below are not updated.
        if (!interactionsEnabled || item.isExpired()) {
            actionView.setVisibility(GONE);
        } else {
            actionView.setVisibility(VISIBLE);
            // Share shows for public content or the app user's own posts. The reaction button
            // shows only on other users' posts. The read-only branch then hides emotion, comment,
            // count and share whatever these lines set.
            shareButton.setVisibility((content.privacy == Content.Privacy.PUBLIC || isAppUserPost) ? VISIBLE : GONE);
            favouriteButton.setSelected(content.favored);
            emotionButton.setVisibility(isAppUserPost ? GONE : VISIBLE);
            if (item.isReadOnly()) {
                emotionButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            } else {
                ((ImageButton) commentButton).setImageResource(item.getCommentIconRes());
                commentButton.setVisibility(View.VISIBLE);
                commentCountText.setVisibility(View.VISIBLE);
                commentCountText.setText(item.getCommentCountText());
                // Both branches set the typeface and colour, so a reused view never keeps the
                // previous item's style. For example, an unreadCommentsCount of 3 gives bold
                // accent red, and 0 gives the default typeface and the hint colour.
                commentCountText.setTypeface(content.unreadCommentsCount > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                commentCountText.setTextColor(commentCountText.getResources().getColor(content.unreadCommentsCount > 0 ? R.color.accent_red : R.color.text_dark_hints));
            }
        }
        // bindPosition runs for every button, hidden or not, with this row's position. The static
        // listeners recover the item from these same views.
        item.bindPosition(shareButton, position);
        item.bindPosition(favouriteButton, position);
        item.bindPosition(commentButton, position);
        item.bindPosition(commentCountText, position);
        item.bindPosition(emotionButton, position);
        return VISIBLE;
    }

    /**
     * Builds a new popup on each tap, holding six reaction buttons, and anchors it to the tapped
     * button.
     */
    private static final View.OnClickListener reactionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final FeedItem item = FeedItem.fromView(v);
            if (item == null) {
                return;
            }
            final Content content = item.getContent();
            View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_popupwindow, null);
            // Measuring with UNSPECIFIED gives the layout's natural size before it is attached,
            // and that size becomes the popup window's fixed width and height.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = contentView.getMeasuredWidth();
            final int height = contentView.getMeasuredHeight();


            final PopupWindow popWindow = new PopupWindow(contentView,
                    width, height, true);

            // On older Android versions a PopupWindow needs a background drawable before outside
            // touches can dismiss it.
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setTouchable(true);
            popWindow.setFocusable(true);

            popWindow.setAnimationStyle(R.style.PopupAnimation);//设置动画
            popWindow.setOutsideTouchable(true);

            ImageButton text1 = (ImageButton) contentView.findViewById(R.id.text_emoji1);
            ImageButton text2 = (ImageButton) contentView.findViewById(R.id.text_emoji2);
            ImageButton text3 = (ImageButton) contentView.findViewById(R.id.text_emoji3);
            ImageButton text4 = (ImageButton) contentView.findViewById(R.id.text_emoji4);
            ImageButton text5 = (ImageButton) contentView.findViewById(R.id.text_emoji5);
            ImageButton text6 = (ImageButton) contentView.findViewById(R.id.text_emoji6);

            // Emoji code points of the six reactions
            text1.setOnClickListener(new ReactionClickListener(content, 0x1F44D, popWindow, "1"));
            text2.setOnClickListener(new ReactionClickListener(content, 0x1F60D, popWindow, "2"));
            text3.setOnClickListener(new ReactionClickListener(content, 0x1F602, popWindow, "3"));
            text4.setOnClickListener(new ReactionClickListener(content, 0x1F631, popWindow, "4"));
            text5.setOnClickListener(new ReactionClickListener(content, 0x1F62D, popWindow, "5"));
            text6.setOnClickListener(new ReactionClickListener(content, 0x1F60E, popWindow, "6"));

            // Center the popup horizontally and place it above the anchor
            final int xOff = (v.getWidth() - popWindow.getWidth()) / 2;
            final int yOff = -height - v.getHeight() + (int) (v.getContext().getResources().getDimension(R.dimen.feedback_button_padding));
            popWindow.showAsDropDown(v, xOff, yOff);

            Analytics.getInstance().track("content.reaction", null, true);
        }
    };

    /**
     * Sends one reaction as a comment to the content's author. Each of the six popup buttons gets
     * its own instance.
     */
    public static class ReactionClickListener implements View.OnClickListener {
        private Content content;
        private int reactionCode;
        private PopupWindow popupWindow;
        private String reactionIndex;

        public ReactionClickListener(Content content, int reactionCode, PopupWindow popupWindow, String reactionIndex) {
            this.content = content;
            this.reactionCode = reactionCode;
            this.popupWindow = popupWindow;
            this.reactionIndex = reactionIndex;
        }

        @Override
        public void onClick(final View v) {
            // The work runs 200 ms after the tap, on the view's message queue, and the popup stays
            // open until then.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String unified = Emojicon.newString(reactionCode);
                    // The author is the only recipient, so recipient_count is always "1".
                    ArrayList<String> receipents = new ArrayList<>();
                    receipents.add(content.author.id);
                    HashMap<String, String> trackingData = new HashMap<>();
                    // These three tracking fields are sent empty for reactions. is_reaction marks
                    // the comment as a reaction.
                    trackingData.put("comment_source", "");
                    trackingData.put("content_type", "");
                    trackingData.put("content_owner", "");
                    trackingData.put("recipient_count", String.valueOf(receipents.size()));
                    trackingData.put("is_reaction", "1");
                    // One comment id is shared by the local Comment and the request factory, so
                    // both refer to the same comment.
                    String commentId = CommentFactory.newCommentId();
                    List<Comment> cmtList = new ArrayList<>();
                    Comment comment = CommentFactory.createComment(commentId, content.id, content.author.id, unified, false);
                    cmtList.add(comment);
                    CommentRequestFactory requestFactory = CommentRequestFactory.create(commentId, cmtList, receipents, content, unified, trackingData);
                    // When create returns null nothing is queued, but the popup is still dismissed
                    // and the toast still shows.
                    if (requestFactory != null) {
                        App.getInstance().getRequestQueue().enqueue(requestFactory);
                    }
                    popupWindow.dismiss();
                    Toast.makeText(v.getContext(), R.string.t_feedback_send, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> trackingValues = new HashMap<>();
                    trackingValues.put("reaction_index", reactionIndex);
                    Analytics.getInstance().track("content.reaction.send", trackingValues, true);
                }
            }, 200);
        }
    }

    /**
     * Opens the forward screen for the item's content. When createForwardIntent returns null,
     * nothing starts and nothing is tracked.
     */
    private static OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            final FeedItem item = FeedItem.fromView(v);
            if (item == null) {
                return;
            }
            final Content content = item.getContent();
            // post_to_public is "1" only for PUBLIC privacy.
            final Intent intent = ForwardActivity.createForwardIntent(v.getContext(), content);
            if (intent != null) {
                v.getContext().startActivity(intent);

                HashMap<String, String> trackingValues = new HashMap<>();
                trackingValues.put("content_type", item.getContentType());
                trackingValues.put("event_source", item.getEventSource());
                trackingValues.put("post_to_public", (content.privacy == Content.Privacy.PUBLIC ? "1" : "0"));
                Analytics.getInstance().track("content.share", trackingValues, true);
            }
        }
    };

    /**
     * Runs a CommentDraft for the content before opening the detail screen on its "comments"
     * section, then tracks the tap.
     */
    private static OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final FeedItem item = FeedItem.fromView(v);
            if (item == null) {
                return;
            }
            final Content content = item.getContent();
            final CommentDraft draft = new CommentDraft();
            draft.contentId = content.id;
            draft.execute();
            ContentDetailActivity.start(v.getContext(), content.id, item.getEventSource(), "comments", null, null);

            HashMap<String, String> trackingData = new HashMap<>();
            trackingData.put("content_type", item.getContentType());
            trackingData.put("event_source", item.getEventSource());
            trackingData.put("content_owner", (content.author.isAppUser() ? "1" : "0"));
            trackingData.put("unread_comment_counter", (content.unreadCommentsCount > 0 ? "1" : "0"));
            // comment_count is totalCommentsCount turned into a string. A null or empty
            // mochaContentId is sent as an empty string.
            trackingData.put("comment_count", (content.totalCommentsCount + ""));
            trackingData.put("mocha_content_id", (TextUtils.isEmpty(content.mochaContentId) ? "" : content.mochaContentId));
            Analytics.getInstance().track("content.comment", trackingData, true);
        }
    };

    /**
     * Asks CommentProvider to set the favourite flag to the opposite of its current value, then
     * tracks the change.
     */
    private static OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final FeedItem item = FeedItem.fromView(v);
            if (item == null) {
                return;
            }
            final Content content = item.getContent();
            CommentProvider.setFavored(content, !content.favored);

            HashMap<String, String> trackingValues = new HashMap<>();
            // The favorite field is read from content.favored after setFavored returns: "1" when
            // the field is false, "0" when it is true.
            trackingValues.put("favorite", (content.favored ? "0" : "1"));
            trackingValues.put("content_type", item.getContentType());
            trackingValues.put("event_source", item.getEventSource());
            trackingValues.put("content_owner", (content.author.isAppUser() ? "1" : "0"));
            trackingValues.put("mocha_content_id", (TextUtils.isEmpty(content.mochaContentId) ? "" : content.mochaContentId));
            Analytics.getInstance().track("content.favorite", trackingValues, true);
        }
    };
}
