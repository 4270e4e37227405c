package co.s12e.one.v2.features.ContentDetail;

import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One comment tab of a content: the open discussion (openComments), the author's tab to all
 * recipients (isPrivate: each comment goes privately to every recipient, or to the one mentioned),
 * or the private thread with one contact. Observers hear when its comments change.
 */
public class CommentListModel extends Observable {
    public boolean isPrivate;
    public boolean openComments;
    public Contact contact;
    public int newCommentCount;
    public Content post;

    private final List<Comment> comments = new ArrayList<>();
    private final Discussion discussion = new Discussion();

    public CommentListModel(Content post) {
        this.post = post;
        discussion.id = post.id;
        discussion.openCommentsMute = post.openCommentsMute;
    }

    /** The tab's title: the contact's name, or "All" / "Discussion". */
    public String getTitle() {
        if (openComments) {
            return App.getContext().getString(R.string.p27_tab_discussion);
        }
        if (contact != null) {
            return nameOf(contact.id);
        }
        return App.getContext().getString(R.string.p27_tab_all);
    }

    public boolean isSingleContact() {
        return contact != null && !openComments;
    }

    public boolean hasComments() {
        return !comments.isEmpty();
    }

    /**
     * The "to all" tab shows no thread of its own (its comments show in each contact's tab); an
     * address-book recipient has no app to comment from.
     */
    public boolean canViewComments() {
        return !isPrivate && (contact == null || !contact.isOutAppContact());
    }

    public Discussion getDiscussion() {
        discussion.openCommentsMute = post.openCommentsMute;
        return discussion;
    }

    public synchronized List<Comment> getComments() {
        return new ArrayList<>(comments);
    }

    /** Replaces the comments; newCommentCount counts those that were not there before. */
    public void setComments(List<Comment> newComments) {
        synchronized (this) {
            int added = 0;
            for (Comment comment : newComments) {
                if (!comments.contains(comment)) {
                    added++;
                }
            }
            newCommentCount = comments.isEmpty() ? 0 : added;
            comments.clear();
            comments.addAll(newComments);
        }
        setChanged();
        notifyObservers();
    }

    /** Whether the comment belongs in this tab. */
    public boolean accepts(Comment comment) {
        if (openComments) {
            return comment.openComment;
        }
        if (comment.openComment || isPrivate || contact == null) {
            return false;
        }
        return contact.id.equals(comment.authorId) || contact.id.equals(comment.receiverId);
    }

    /** The shown name of a comment's author: "You", the content's author or a recipient. */
    public String nameOf(String userId) {
        if (TextUtils.equals(userId, App.getInstance().getUserId())) {
            return App.getContext().getString(R.string.feed_header_you);
        }
        if (post.author != null && TextUtils.equals(userId, post.author.id)) {
            return post.author.name;
        }
        if (post.appContacts != null && post.addressBookContacts != null) {
            for (Contact recipient : post.getContacts()) {
                if (TextUtils.equals(userId, recipient.id)) {
                    return recipient.getName();
                }
            }
        }
        if (contact != null && TextUtils.equals(userId, contact.id)) {
            return contact.getName();
        }
        return userId;
    }

    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    public void stopObserving() {
        deleteObservers();
    }

    /** The open discussion of the content: its id (the content's) and whether it is muted. */
    public static class Discussion {
        public String id;
        public boolean openCommentsMute;
    }
}
