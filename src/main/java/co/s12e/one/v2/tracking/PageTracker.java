package co.s12e.one.v2.tracking;

import co.s12e.one.App;
import co.s12e.one.common.ScreenName;

/**
 * The screens' page tracker: reports the screen that shows.
 */
public class PageTracker {
    private ScreenName screen;
    private long shownAt;

    public void setCurrentScreen(ScreenName screen) {
        App.getInstance().setCurrentScreen(screen);
        this.screen = screen;
        shownAt = System.currentTimeMillis();
    }

    /**
     * The screen that shows has its content: reports how long that took since it was shown.
     */
    public void markLoaded() {
        if (screen == null) {
            return;
        }
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("duration", String.valueOf(System.currentTimeMillis() - shownAt));
        co.s12e.one.utils.Analytics.getInstance().track("screen." + screen.name().toLowerCase() + ".loaded", params, false);
    }
}
