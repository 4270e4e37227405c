package co.s12e.one.events;

/**
 * The recipient picker's selection is confirmed: in-app target ids, out-of-app (address book)
 * target ids, the index of the suggestion the selection came from (-1 for none) and whether the
 * suggestion was visible yet. timeout (ms) and useTransition tell the preview how to open.
 */
public class ChatSuggestionEvent {
    public String[] targets;
    public String[] outAppTargets;
    public int selection;
    public boolean suggestionVisible;
    public int timeout;
    public boolean useTransition;

    public ChatSuggestionEvent(String[] targets, String[] outAppTargets, int selection,
                               boolean suggestionVisible, int timeout, boolean useTransition) {
        this.targets = targets;
        this.outAppTargets = outAppTargets;
        this.selection = selection;
        this.suggestionVisible = suggestionVisible;
        this.timeout = timeout;
        this.useTransition = useTransition;
    }
}
