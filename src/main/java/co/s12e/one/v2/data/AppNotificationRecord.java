/*
 * Realm-persisted row for one in-app notification: plain fields with getters and setters and no
 * logic, keyed by a long id. ChildRecordDao deletes these rows by postId for a content. For
 * message notifications, it finds the rows by reading chat message ids out of the extras JSON and
 * deletes them by id.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored in-app notification (AppNotification).
 */
public class AppNotificationRecord extends RealmObject {

    /**
     * This is the Realm primary key, and removeByMessageId deletes rows by this value.
     */
    @PrimaryKey
    private long id;

    /**
     * Compared with AppNotification.CATEGORY_MESSAGE to select the notifications whose extras list
     * chat message ids.
     */
    private int category;

    private int type;

    private String text;

    private String icon;

    private String action;

    private String userId;

    /**
     * Holds a content id; removeByContentId deletes every row whose postId equals it.
     */
    private String postId;

    private long createAt;

    private long updateAt;

    private long expireAt;

    private long expiration;

    /**
     * This holds JSON object text. findRecordIds skips rows where it is null or empty and
     * otherwise reads the chat_msg_ids array from it.
     */
    private String extras;

    private String reference;

    private boolean unread;

    private String refers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean getUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getRefers() {
        return refers;
    }

    public void setRefers(String refers) {
        this.refers = refers;
    }
}
