/*
 * Mutable holder for a piece of content whose typed payload is parsed lazily from the JSON body
 * and whose draft is parsed lazily from draftInfo. getData chooses a ContentData subclass from
 * type and caches it in contentData, and the typed getters cast that cached value. isExpired
 * compares createAt plus expiration with the current clock.
 */
package co.s12e.one.v2.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MutableContent {

    public String id;
    public User author;
    public String body;
    public Content.State state;
    public Content.Type type;
    public Content.Privacy privacy;
    public boolean favored;
    public long createAt;
    public long expiration;
    public long totalCommentsCount;
    public long unreadCommentsCount;
    public long localCreateAt;
    public long deliveredAt;
    public List<String> receiverIds;
    public List<User> enableUsers;
    public String mochaContentId;
    public List<String> appContactsIds;
    public List<String> addressBookContactsIds;
    public List<String> smsDeliveryFailurePhoneNumbers;
    public String draftInfo;
    public Content.ContentData contentData;
    public ContentDraft contentDraft;
    public boolean openComments;
    public boolean openCommentsMute;

    public MutableContent(String id,
                          User author,
                          String body,
                          Content.State state,
                          Content.Type type,
                          Content.Privacy privacy,
                          List<String> receiverIds,
                          List<User> enableUsers,
                          List<String> appContactsIds,
                          List<String> addressBookContactsIds,
                          boolean favored,
                          long localCreateAt,
                          long createAt,
                          long deliveredAt,
                          long expiration,
                          long totalCommentsCount,
                          long unreadCommentsCount,
                          String mochaContentId,
                          List<String> smsDeliveryFailurePhoneNumbers,
                          boolean openComments,
                          boolean openCommentsMute,
                          String draftInfo) {
        // Lists are stored as given, including null, unlike MutableChatMessage, which swaps a null
        // phone list for an empty one.
        this.id = id;
        this.author = author;
        this.body = body;
        this.state = state;
        this.type = type;
        this.privacy = privacy;
        this.favored = favored;
        this.createAt = createAt;
        this.expiration = expiration;
        this.totalCommentsCount = totalCommentsCount;
        this.unreadCommentsCount = unreadCommentsCount;
        this.localCreateAt = localCreateAt;
        this.deliveredAt = deliveredAt;
        this.receiverIds = receiverIds;
        this.enableUsers = enableUsers;
        this.mochaContentId = mochaContentId;
        this.appContactsIds = appContactsIds;
        this.addressBookContactsIds = addressBookContactsIds;
        this.smsDeliveryFailurePhoneNumbers = smsDeliveryFailurePhoneNumbers;
        this.draftInfo = draftInfo;
        this.openComments = openComments;
        this.openCommentsMute = openCommentsMute;
    }

    /**
     * Each getter casts the cached payload, so calling one that does not match type throws
     * ClassCastException; IMAGE and TEXT both give ImageData.
     */
    public Content.ImageData getImageData() {
        return (Content.ImageData) getData();
    }

    public Content.PollData getPollData() {
        return (Content.PollData) getData();
    }

    public Content.LinkData getLinkData() {
        return (Content.LinkData) getData();
    }

    public boolean isExpired() {
        // An expiration of 0 means the content never expires; otherwise, with createAt 1000 and
        // expiration 500, it counts as expired once currentTimeMillis passes 1500.
        return this.expiration != 0 && this.createAt + this.expiration < System.currentTimeMillis();
    }

    public ContentDraft getContentDraft() {
        // Without draftInfo this returns null, even if contentDraft was set earlier.
        if (this.draftInfo == null) {
            return null;
        }
        // The parsed draft is cached; if the JSON is invalid the error is only printed,
        // contentDraft stays null, and the next call tries to parse again.
        if (contentDraft == null) {
            try {
                contentDraft = ContentDraft.fromJson(new JSONObject(this.draftInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentDraft;
    }

    private Content.ContentData getData() {
        // Parsing happens only once, so later changes to body or type do not refresh contentData
        // unless it is reset to null.
        if (contentData == null) {
            JSONObject dataContentJson = null;
            try {
                // If body is not valid JSON, an empty JSON object is passed to the data
                // constructors below.
                dataContentJson = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                dataContentJson = new JSONObject();
            }

            // A null type throws NullPointerException here, and any type not listed falls through
            // to UnknownData.
            switch (this.type) {
                case IMAGE:
                    contentData = new Content.ImageData(dataContentJson);
                    break;
                case POLL:
                    contentData = new Content.PollData(dataContentJson);
                    break;
                case LINK:
                    contentData = new Content.LinkData(dataContentJson);
                    break;
                case TEXT:
                    contentData = new Content.ImageData(dataContentJson);
                    break;
                case CHAT:
                    contentData = new Content.ChatData(dataContentJson);
                    break;
                default:
                    contentData = new Content.UnknownData(dataContentJson);
                    break;
            }
        }
        return contentData;
    }
}
