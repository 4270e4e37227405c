/*
 * Realm-backed record of one private comment, made of plain fields, each with a getter and setter,
 * and no logic of its own. The author, receiver and post are kept as bare id strings rather than
 * links to stored records. Queries can therefore filter on them by value, but nothing here checks
 * that a user or post with that id is stored.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored private comment (Comment). Queried by id, contentId, state, authorId and createAt.
 */
public class CommentEntity extends RealmObject {

    /**
     * Realm keeps this key unique among stored comments, so two comments can never share an id.
     */
    @PrimaryKey
    private String id;

    private String authorId;

    private String receiverId;

    private String contentId;

    // Comment.State code
    private int state;

    private String text;

    /**
     * A long that defaults to zero until it is set, so a comment stored without a time holds zero
     * and not an absent value.
     */
    private long createAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
}
