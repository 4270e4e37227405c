package co.s12e.one.tutorial.event;

import android.view.View;

import co.s12e.one.common.event.BaseEvent;

/**
 * Asks to show a tutorial hint on a view: the recipient picker's filter button, to point the filter hint at.
 */
public class MFSFilterTutorialShowEvent extends BaseEvent {
    private View view;

    public MFSFilterTutorialShowEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
