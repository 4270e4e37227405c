package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored open comment (Comment). Queried by id, feed, unRead and create. The content id is
 * stored in the field feed; its accessors are named ContentId.
 */
public class CommentRecord extends RealmObject {

    @PrimaryKey
    private String id;

    private String text;

    private String authorId;

    // the content id
    private String feed;

    // creation time
    private long create;

    private boolean unRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getContentId() {
        return feed;
    }

    public void setContentId(String contentId) {
        this.feed = contentId;
    }

    public long getCreate() {
        return create;
    }

    public void setCreate(long create) {
        this.create = create;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
