/*
 * Mutable, field-by-field form of a chat message whose public fields callers read and assign
 * directly, using ChatMessage's Type and State enums for its kind and state.
 */
package co.s12e.one.v2.model;

import java.util.ArrayList;
import java.util.List;

public class MutableChatMessage {
    public String id;
    public String batchId;
    public String contextId;
    public String senderId;
    public String outappReceiverId;
    public String inappReceiverId;
    public ChatMessage.Type type;
    public Content content;
    public ChatMessage.State state;
    public String body;
    public long createAt;
    public long localCreateAt;
    public long expiration;
    public boolean voicePlayed;
    public String guggyResult;
    public String mochaContentId;
    public int unknownType;
    public List<String> smsDeliveryFailurePhoneNumbers;

    public MutableChatMessage() {
        /*Nothing*/
    }

    /**
     * Parameters run id, contextId, batchId, which differs from the field order, and
     * inappReceiverId comes before outappReceiverId; since most are Strings or longs, swapping two
     * still compiles, so match positions carefully.
     */
    public MutableChatMessage(
            String id,
            String contextId,
            String batchId,
            String senderId,
            String inappReceiverId,
            String outappReceiverId,
            String guggyResult,
            ChatMessage.State state,
            ChatMessage.Type type,
            int unknownType,
            long createAt,
            long localCreateAt,
            long expiration,
            String body,
            boolean voicePlayed,
            String mochaContentId,
            List<String> smsDeliveryFailurePhoneNumbers) {

        this.id = id;
        this.contextId = contextId;
        this.batchId = batchId;
        this.senderId = senderId;
        this.inappReceiverId = inappReceiverId;
        this.outappReceiverId = outappReceiverId;
        this.state = state;
        this.type = type;
        this.unknownType = unknownType;
        this.createAt = createAt;
        this.localCreateAt = localCreateAt;
        this.expiration = expiration;
        this.body = body;
        this.guggyResult = guggyResult;
        this.voicePlayed = voicePlayed;
        this.mochaContentId = mochaContentId;
        // A null list becomes a new empty ArrayList, so code reading a message built here can
        // iterate smsDeliveryFailurePhoneNumbers without a null check; the no-argument constructor
        // leaves it null.
        this.smsDeliveryFailurePhoneNumbers =
                smsDeliveryFailurePhoneNumbers == null ? new ArrayList<String>() : smsDeliveryFailurePhoneNumbers;
    }
}
