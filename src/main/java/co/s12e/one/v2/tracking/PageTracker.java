package co.s12e.one.v2.tracking;

import co.s12e.one.App;
import co.s12e.one.common.ScreenName;

/**
 * The screens' page tracker: reports the screen that shows.
 */
public class PageTracker {
    public void setCurrentScreen(ScreenName screen) {
        App.getInstance().setCurrentScreen(screen);
    }
}
