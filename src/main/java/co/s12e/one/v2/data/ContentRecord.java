/*
 * Realm-backed record of one post, with plain accessors only. It links to a stored author and
 * keeps three separate recipient lists: stored users, app contacts and address-book contacts.
 * State, type and privacy are kept as bare int codes. Comment counts, phone-number failures and
 * draft data are kept as values on the post itself, so code that adds comments or changes delivery
 * must update them here as well.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored post (Content). Queried by id, state, type, favourited, createAt and author.id.
 * files and links hold the post's recipients: app contacts and address-book contacts.
 */
public class ContentRecord extends RealmObject {

    /**
     * Realm keeps this id unique among stored posts.
     */
    @PrimaryKey
    private String id;

    /**
     * A link to a stored UserRecord, which is what lets queries filter on author.id. When the
     * author is one stored user, that record is shared by every post that links to it.
     */
    private UserRecord author;

    private String body;

    // Content.State code
    private int state;

    // Content.Type code
    private int type;

    // Content.Privacy code
    private int privacy;

    private boolean favourited;

    private long createAt;

    /**
     * Kept as its own value next to createAt. The class sets neither from the other, so the two
     * can differ.
     */
    private long localCreateAt;

    private long deliveredAt;

    private long expiration;

    /**
     * Both comment counts are stored numbers, not derived from comment records. Nothing here keeps
     * them in step with the stored comments or keeps the unread count at or below the total.
     */
    private long totalCommentsCount;

    private long unreadCommentsCount;

    private String mochaContentId;

    // the phone number list, joined into one string by the converter
    private String smsDeliveryFailurePhoneNumbers;

    /**
     * A single string that this class does not parse or check.
     */
    private String draftInfo;

    /**
     * The two open-comment flags are independent. Nothing here ties openCommentsMute to
     * openComments being true.
     */
    private boolean openComments;

    private boolean openCommentsMute;

    /**
     * Links to stored UserRecord objects, so one user on many posts is one stored record
     * referenced from each.
     */
    private List<UserRecord> receiveUsers = new ArrayList<UserRecord>();

    /**
     * Links to stored app-contact records, which are keyed by user id, so a contact on several
     * posts is one record.
     */
    private List<ContentFileRecord> files = new ArrayList<ContentFileRecord>();

    /**
     * Links to stored address-book contacts, keyed by their numeric id.
     */
    private List<ContentLinkRecord> links = new ArrayList<ContentLinkRecord>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserRecord getAuthor() {
        return author;
    }

    public void setAuthor(UserRecord author) {
        this.author = author;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public boolean isFavourited() {
        return favourited;
    }

    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getLocalCreateAt() {
        return localCreateAt;
    }

    public void setLocalCreateAt(long localCreateAt) {
        this.localCreateAt = localCreateAt;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public void setDeliveredAt(long deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getTotalCommentsCount() {
        return totalCommentsCount;
    }

    public void setTotalCommentsCount(long totalCommentsCount) {
        this.totalCommentsCount = totalCommentsCount;
    }

    public long getUnreadCommentsCount() {
        return unreadCommentsCount;
    }

    public void setUnreadCommentsCount(long unreadCommentsCount) {
        this.unreadCommentsCount = unreadCommentsCount;
    }

    public String getMochaContentId() {
        return mochaContentId;
    }

    public void setMochaContentId(String mochaContentId) {
        this.mochaContentId = mochaContentId;
    }

    public String getSmsDeliveryFailurePhoneNumbers() {
        return smsDeliveryFailurePhoneNumbers;
    }

    public void setSmsDeliveryFailurePhoneNumbers(String smsDeliveryFailurePhoneNumbers) {
        this.smsDeliveryFailurePhoneNumbers = smsDeliveryFailurePhoneNumbers;
    }

    public String getDraftInfo() {
        return draftInfo;
    }

    public void setDraftInfo(String draftInfo) {
        this.draftInfo = draftInfo;
    }

    public boolean isOpenComments() {
        return openComments;
    }

    public void setOpenComments(boolean openComments) {
        this.openComments = openComments;
    }

    public boolean isOpenCommentsMute() {
        return openCommentsMute;
    }

    public void setOpenCommentsMute(boolean openCommentsMute) {
        this.openCommentsMute = openCommentsMute;
    }

    public List<UserRecord> getReceiveUsers() {
        return receiveUsers;
    }

    public void setReceiveUsers(List<UserRecord> receiveUsers) {
        this.receiveUsers = receiveUsers;
    }

    public List<ContentFileRecord> getFiles() {
        return files;
    }

    public void setFiles(List<ContentFileRecord> files) {
        this.files = files;
    }

    public List<ContentLinkRecord> getLinks() {
        return links;
    }

    public void setLinks(List<ContentLinkRecord> links) {
        this.links = links;
    }
}
