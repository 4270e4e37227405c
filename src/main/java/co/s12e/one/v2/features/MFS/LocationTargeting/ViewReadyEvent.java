package co.s12e.one.v2.features.MFS.LocationTargeting;

import android.view.View;

/** The search field has its place on screen, so the tutorial hint can point at it. */
public class ViewReadyEvent {
    private final View view;

    public ViewReadyEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
