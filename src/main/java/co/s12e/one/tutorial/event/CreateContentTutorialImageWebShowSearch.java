/*
 * Event that carries one View, set when it is built, to subscribers through getView.
 */
package co.s12e.one.tutorial.event;

import android.view.View;

import co.s12e.one.common.event.BaseEvent;

public class CreateContentTutorialImageWebShowSearch extends BaseEvent {
    private View view;

    public CreateContentTutorialImageWebShowSearch(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
