package co.s12e.one.v2.features.ContentDetail;

import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.features.ContentDetail.comment.CommentFactory;
import co.s12e.one.v2.features.ContentDetail.comment.CommentRequestFactory;
import co.s12e.one.v2.features.ContentDetail.requests.LoadCommentsRequest;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.CommentStore;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.OpenCommentStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Everything the content detail screen shows: the content from the local store and its comment
 * tabs with their comments (the local stores, refreshed from the backend). load, refresh,
 * loadComments and addComment run on a worker; applyComments on the UI thread.
 */
public class ContentDetailState {
    private static final String TAG = "ContentDetailState";

    private volatile Content content;
    private String commentSource;
    private final List<CommentListModel> commentModels = new ArrayList<>();
    private int selectedTab;
    private List<Comment> loadedComments;

    /** The content view kind for a content: 1 text, 2 image, 6 poll, 9 link; 0 for others. */
    public static int getContentType(Content content) {
        switch (content.type) {
            case TEXT:
            case CHAT:
                return 1;
            case IMAGE:
                return content.getImageData().images.isEmpty() ? 1 : 2;
            case POLL:
                return 6;
            case LINK:
                return 9;
            default:
                return 0;
        }
    }

    public void load(String contentId, String commentSource) {
        this.commentSource = commentSource;
        content = ContentStore.getContent(contentId).toBlocking().first();
        if (content == null) {
            return;
        }
        fetchComments();
        buildModels();
        loadComments();
        applyComments();
    }

    /** Re-reads the content (votes, counts, expiry) from the local store. */
    public void refresh() {
        if (content == null) {
            return;
        }
        Content fresh = ContentStore.getContent(content.id).toBlocking().first();
        if (fresh != null) {
            content = fresh;
            for (CommentListModel model : commentModels) {
                model.post = fresh;
            }
        }
    }

    /** The user's tabs: the open discussion first, then the author's "to all" tab and a tab per recipient, or the thread with the author. */
    private synchronized void buildModels() {
        commentModels.clear();
        if (content.openComments) {
            CommentListModel open = new CommentListModel(content);
            open.openComments = true;
            commentModels.add(open);
        }
        String me = App.getInstance().getUserId();
        boolean mine = content.author != null && TextUtils.equals(content.author.id, me);
        if (mine) {
            List<Contact> recipients = recipients();
            if (recipients.size() > 1) {
                CommentListModel all = new CommentListModel(content);
                all.isPrivate = true;
                commentModels.add(all);
            }
            for (Contact recipient : recipients) {
                CommentListModel model = new CommentListModel(content);
                model.contact = recipient;
                commentModels.add(model);
            }
        } else if (content.author != null) {
            CommentListModel model = new CommentListModel(content);
            model.contact = new Contact(content.author);
            commentModels.add(model);
        }
        selectedTab = Math.min(selectedTab, Math.max(0, commentModels.size() - 1));
    }

    private List<Contact> recipients() {
        if (content.appContacts == null || content.addressBookContacts == null) {
            return new ArrayList<>();
        }
        return content.getContacts();
    }

    /** Brings the backend's comments into the local stores (nothing when offline). */
    private void fetchComments() {
        try {
            new LoadCommentsRequest(content.id).execute();
        } catch (RuntimeException e) {
            Logger.getInstance().warn(TAG, "comments of %s not fetched: %s", content.id, e.getMessage());
        }
    }

    /** Reads the comments from the local stores (worker); applyComments hands them to the tabs. */
    public void loadComments() {
        if (content == null) {
            return;
        }
        List<Comment> comments = new ArrayList<>();
        List<Comment> privateComments = CommentStore.getCommentsBy(content.id, CommentStore.COMMENT_FILTER_CONTENT_ID).toBlocking().first();
        if (privateComments != null) {
            comments.addAll(privateComments);
        }
        if (content.openComments) {
            List<Comment> open = OpenCommentStore.getOpenCommentsForContent(content.id, false).toBlocking().first();
            if (open != null) {
                for (Comment comment : open) {
                    comments.add(asOpen(comment));
                }
            }
            List<Comment> pending = OpenCommentStore.getOpenCommentsForContent(content.id, true).toBlocking().first();
            if (pending != null) {
                for (Comment comment : pending) {
                    comments.add(asOpen(comment));
                }
            }
        }
        synchronized (this) {
            loadedComments = comments;
        }
    }

    private static Comment asOpen(Comment comment) {
        return comment.openComment ? comment : new Comment(comment.id, comment.authorId, comment.receiverId,
                comment.contentId, comment.state, comment.createAt, comment.text, true);
    }

    /** Hands the comments read by loadComments to the tabs (their observers redraw). */
    public void applyComments() {
        List<Comment> comments;
        List<CommentListModel> models;
        synchronized (this) {
            comments = loadedComments;
            loadedComments = null;
            models = new ArrayList<>(commentModels);
        }
        if (comments == null) {
            return;
        }
        for (CommentListModel model : models) {
            List<Comment> own = new ArrayList<>();
            for (Comment comment : comments) {
                if (model.accepts(comment)) {
                    own.add(comment);
                }
            }
            model.setComments(own);
        }
    }

    /**
     * Sends a comment from the selected tab: to the discussion, to the tab's contact, or (the "to
     * all" tab) to the mentioned recipient when the text starts with "@name", else to every
     * recipient.
     */
    public void addComment(String text) {
        CommentListModel model = getCurrentModel();
        if (model == null || content == null || TextUtils.isEmpty(text)) {
            return;
        }
        ArrayList<String> receivers = new ArrayList<>();
        if (model.openComments) {
            receivers.add("");
        } else if (model.contact != null) {
            receivers.add(model.contact.id);
        } else {
            Contact mentioned = mentionedIn(text);
            if (mentioned != null) {
                receivers.add(mentioned.id);
            } else {
                for (Contact recipient : recipients()) {
                    receivers.add(recipient.id);
                }
            }
        }
        List<Comment> comments = new ArrayList<>();
        String firstId = null;
        for (String receiver : receivers) {
            String id = CommentFactory.newCommentId();
            if (firstId == null) {
                firstId = id;
            }
            comments.add(CommentFactory.createComment(id, content.id, receiver, text, model.openComments));
        }
        HashMap<String, String> tracking = new HashMap<>();
        tracking.put("comment_source", commentSource == null ? "" : commentSource);
        tracking.put("content_type", content.type.stringValue());
        tracking.put("recipient_count", String.valueOf(receivers.size()));
        tracking.put("is_reaction", "0");
        CommentRequestFactory request = CommentRequestFactory.create(firstId, comments, receivers, content, text, tracking);
        if (request != null) {
            App.getInstance().getRequestQueue().enqueue(request);
        }
    }

    private Contact mentionedIn(String text) {
        if (!text.startsWith("@")) {
            return null;
        }
        Contact best = null;
        for (Contact recipient : recipients()) {
            String name = recipient.getName();
            if (name != null && text.startsWith("@" + name) && (best == null || name.length() > best.getName().length())) {
                best = recipient;
            }
        }
        return best;
    }

    public Content getContent() {
        return content;
    }

    public synchronized List<CommentListModel> getCommentModels() {
        return content == null ? null : new ArrayList<>(commentModels);
    }

    public synchronized CommentListModel getCurrentModel() {
        if (commentModels.isEmpty()) {
            return null;
        }
        return commentModels.get(Math.min(selectedTab, commentModels.size() - 1));
    }

    public synchronized void selectTab(int position) {
        selectedTab = position;
    }

    /** Pages kept alive beside the shown one; also the tab shown first (the first contact tab). */
    public synchronized int getOffscreenLimit() {
        return Math.max(0, Math.min(1, commentModels.size() - 1));
    }

    /** The other comments of the comment's author in the selected tab (a new, changeable list). */
    public List<Comment> getCommentsFrom(Comment comment) {
        List<Comment> from = new ArrayList<>();
        CommentListModel model = getCurrentModel();
        if (model != null) {
            for (Comment other : model.getComments()) {
                if (TextUtils.equals(other.authorId, comment.authorId) && !TextUtils.equals(other.id, comment.id)) {
                    from.add(other);
                }
            }
        }
        return from;
    }

    /** The recipients whose name contains the text (any case), for @mentions. */
    public List<Contact> getContactsByName(String text) {
        List<Contact> found = new ArrayList<>();
        if (content == null) {
            return found;
        }
        String query = text == null ? "" : text.toLowerCase(Locale.getDefault());
        for (Contact recipient : recipients()) {
            String name = recipient.getName();
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) {
                found.add(recipient);
            }
        }
        return found;
    }
}
