package co.s12e.one.v2.events;

import java.util.List;

/**
 * Posted when sending contents failed; each element is a ContentSendFailureInfo.
 */
public class ContentSendFailureEvent {
    private final List<?> failures;

    public ContentSendFailureEvent(List<?> failures) {
        this.failures = failures;
    }

    public List<?> getFailures() {
        return failures;
    }
}
