package co.s12e.one.v2.events;

import java.util.List;

/**
 * Posted when sending chat messages failed; each element is a ChatMessageSendFailureInfo.
 */
public class ChatMessageSendFailureEvent {
    private final List<?> failures;

    public ChatMessageSendFailureEvent(List<?> failures) {
        this.failures = failures;
    }

    public List<?> getFailures() {
        return failures;
    }
}
