/*
 * Realm-backed record of one chat message, with plain accessors only. It links to a stored sender
 * and keeps two receiver slots, one for an app contact and one for an address-book contact. It
 * also links to a stored post when the message carries one. The thread is named by a bare
 * contextId string rather than a link, so messages are grouped by querying that value.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored chat message (ChatMessage). Queried by id, state, type, body, contextId, batchId,
 * createAt, localCreateAt, sender.id and inappReceiver.id.
 */
public class RealmChatMessage extends RealmObject {

    /**
     * Realm keeps this id unique among stored messages.
     */
    @PrimaryKey
    private String id;

    /**
     * A plain id string, not a link to RealmChatContext, so nothing checks that a matching context
     * is stored.
     */
    private String contextId;

    private String batchId;

    private UserRecord sender;

    /**
     * There is one slot for each kind of receiver. Nothing here requires exactly one of the two to
     * be set.
     */
    private ContentFileRecord inappReceiver;

    private ContentLinkRecord outappReceiver;

    /**
     * A single string that this class stores without reading.
     */
    private String guggyResult;

    // ChatMessage.State code
    private int state;

    // ChatMessage.Type code
    private int type;

    /**
     * Kept apart from type. This class gives it no meaning of its own.
     */
    private int unknownType;

    private long createAt;

    /**
     * Stored next to createAt. Neither value is set from the other, so the two can differ.
     */
    private long localCreateAt;

    private long expiration;

    // for Post messages: the content id
    private String body;

    /**
     * False, the default for a boolean, until it is set.
     */
    private boolean voicePlayed;

    /**
     * For Post messages the post is named both by body and by this link. Nothing here keeps the
     * two matched.
     */
    private ContentRecord content;

    private String mochaContentId;

    // the phone number list, joined into one string by the converter
    private String smsDeliveryFailurePhoneNumbers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public UserRecord getSender() {
        return sender;
    }

    public void setSender(UserRecord sender) {
        this.sender = sender;
    }

    public ContentFileRecord getInappReceiver() {
        return inappReceiver;
    }

    public void setInappReceiver(ContentFileRecord inappReceiver) {
        this.inappReceiver = inappReceiver;
    }

    public ContentLinkRecord getOutappReceiver() {
        return outappReceiver;
    }

    public void setOutappReceiver(ContentLinkRecord outappReceiver) {
        this.outappReceiver = outappReceiver;
    }

    public String getGuggyResult() {
        return guggyResult;
    }

    public void setGuggyResult(String guggyResult) {
        this.guggyResult = guggyResult;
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

    public int getUnknownType() {
        return unknownType;
    }

    public void setUnknownType(int unknownType) {
        this.unknownType = unknownType;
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

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isVoicePlayed() {
        return voicePlayed;
    }

    public void setVoicePlayed(boolean voicePlayed) {
        this.voicePlayed = voicePlayed;
    }

    public ContentRecord getContent() {
        return content;
    }

    public void setContent(ContentRecord content) {
        this.content = content;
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
}
