package co.s12e.one.data;

/**
 * One listening of a received voice message, for the log: which message, from whom, when the
 * play was asked for and when it started, its size and duration, and the network it came over.
 */
public class VoiceListenLog {
    private String messageId;
    private String senderId;
    private long startTime;
    private long endTime;
    private long size = -1;
    private long duration = -1;
    private String network;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    @Override
    public String toString() {
        return "VoiceListenLog{messageId=" + messageId + ", senderId=" + senderId + ", latency="
                + (endTime - startTime) + "ms, size=" + size + ", duration=" + duration
                + ", network=" + network + "}";
    }
}
