package co.s12e.one.tutorial.event;

import android.view.View;

import co.s12e.one.common.event.BaseEvent;

/**
 * Asks to show a tutorial hint on a view: the recipient picker's suggestion row, to point the suggestion hint at.
 */
public class MFSSuggestionTutorialShowEvent extends BaseEvent {
    private View view;

    public MFSSuggestionTutorialShowEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
