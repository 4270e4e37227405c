package co.s12e.one.v2.feed.ui.items;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.v2.feed.model.items.FeedItemModel;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * One content as a row of the feed, a chat page or the detail header: the content with the texts
 * its views show. Row views keep the item they show (bindPosition), so shared click listeners
 * find it again with fromView.
 */
public class FeedItem {
    /** Row view types, by content kind. */
    public static final int VIEW_TYPE_TEXT = 1;
    public static final int VIEW_TYPE_IMAGE = 2;
    public static final int VIEW_TYPE_POLL = 6;
    public static final int VIEW_TYPE_LINK = 9;
    public static final int VIEW_TYPE_DEFAULT = 0;

    /** The id of the built-in account, whose posts can't be answered. */
    private static final String BUILT_IN_ACCOUNT_ID = "1";

    private Content content;
    private String eventSource = "feed";

    protected FeedItem(Content content) {
        this.content = content;
    }

    public static FeedItem create(Content content) {
        return new FeedItem(content);
    }

    /** The item a view was bound to with bindPosition, or null. */
    public static FeedItem fromView(View view) {
        Object tag = view == null ? null : view.getTag(R.id.feed_item_tag);
        return tag instanceof FeedItem ? (FeedItem) tag : null;
    }

    /** The position a view was bound to with bindPosition, or -1. */
    public static int positionFromView(View view) {
        Object tag = view == null ? null : view.getTag(R.id.feed_item_position_tag);
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    public void bindPosition(View view, int position) {
        view.setTag(R.id.feed_item_tag, this);
        view.setTag(R.id.feed_item_position_tag, position);
    }

    public Content getContent() {
        return content;
    }

    /** Replaces the content by its newer copy (same id). */
    public void setContent(Content content) {
        this.content = content;
    }

    /** Re-reads the content from the local store, so votes, comments and expiry are current. */
    public void update() {
        try {
            Content fresh = co.s12e.one.v2.model.ContentStore.getContent(content.id).toBlocking().first();
            if (fresh != null) {
                content = fresh;
            }
        } catch (RuntimeException e) {
            // keeps the content it has
        }
    }

    /** "poll", "image", "link" (analytics' content_type). */
    public String getContentType() {
        return content.getTypeString();
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public int getViewType() {
        switch (content.type) {
            case POLL:
                return VIEW_TYPE_POLL;
            case LINK:
                return VIEW_TYPE_LINK;
            case IMAGE:
                return content.getImageData().images.isEmpty() ? VIEW_TYPE_TEXT : VIEW_TYPE_IMAGE;
            case TEXT:
            case CHAT:
                return VIEW_TYPE_TEXT;
            default:
                return VIEW_TYPE_DEFAULT;
        }
    }

    public boolean isMine() {
        return content.author != null && TextUtils.equals(content.author.id, App.getInstance().getUserId());
    }

    public boolean hasReceivers() {
        return (content.appContacts != null && !content.appContacts.isEmpty())
                || (content.addressBookContacts != null && !content.addressBookContacts.isEmpty());
    }

    public Avatar getAvatar() {
        return content.author == null ? new Avatar(null, null) : new Avatar(content.author.avatar, content.author.name);
    }

    /** The author's name; for the user's own content, the recipients it went to. */
    public CharSequence getHeaderText() {
        Context context = App.getContext();
        if (isMine()) {
            List<String> names = new ArrayList<>();
            if (content.appContacts != null && content.addressBookContacts != null) {
                for (Contact contact : content.getContacts()) {
                    names.add(contact.getName());
                }
            }
            return names.isEmpty() ? context.getString(R.string.feed_header_you)
                    : context.getString(R.string.feed_header_to, TextUtils.join(", ", names));
        }
        return content.author == null ? "" : content.author.name;
    }

    /** Posts of the built-in account can be read, not answered or shared. */
    public boolean isReadOnly() {
        return !TextUtils.isEmpty(content.mochaContentId)
                || (content.author != null && BUILT_IN_ACCOUNT_ID.equals(content.author.id));
    }

    public boolean isExpired() {
        return content.isExpired();
    }

    /** "Ends in 2 hours" while it runs, null when it never ends or has ended. */
    public CharSequence getExpirationText() {
        if (content.expiration <= 0 || content.isExpired()) {
            return null;
        }
        long left = content.createAt + content.expiration - System.currentTimeMillis();
        Context context = App.getContext();
        String span;
        if (left >= DateUtils.DAY_IN_MILLIS) {
            span = context.getString(R.string.p17_expiration_days, (int) (left / DateUtils.DAY_IN_MILLIS));
        } else if (left >= DateUtils.HOUR_IN_MILLIS) {
            span = context.getString(R.string.p17_expiration_hour, (int) (left / DateUtils.HOUR_IN_MILLIS));
        } else {
            span = context.getString(R.string.p17_expiration_mins, (int) Math.max(1, left / DateUtils.MINUTE_IN_MILLIS));
        }
        return context.getString(R.string.feed_expires_in, span);
    }

    /** The recipients as rows of the recipient strip. */
    public List<FeedItemModel> getRecipients() {
        List<FeedItemModel> recipients = new ArrayList<>();
        if (content.appContacts != null && content.addressBookContacts != null) {
            for (Contact contact : content.getContacts()) {
                recipients.add(new FeedItemModel(contact));
            }
        }
        return recipients;
    }

    public CharSequence getTimeText() {
        long time = content.createAt > 0 ? content.createAt : content.localCreateAt;
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public int getCommentIconRes() {
        return content.unreadCommentsCount > 0 ? R.drawable.ico_feed_comment_unread : R.drawable.ico_feed_comment;
    }

    public CharSequence getCommentCountText() {
        return content.totalCommentsCount > 0 ? String.valueOf(content.totalCommentsCount) : "";
    }

    /** The author's picture and name (the name draws the placeholder). */
    public static class Avatar {
        public final String url;
        public final String name;

        public Avatar(String url, String name) {
            this.url = url;
            this.name = name;
        }
    }
}
