package co.s12e.one.v2.features.Setting;

/**
 * Opens a page of the settings: "ON_NOTIFICATION", "ON_LOCATION", "ON_ABOUT" or "ON_LOGS".
 * Posted on the bus by SettingPresenter; SettingActivity pushes the page.
 */
public class SettingNavigationEvent {
    public static final String ON_NOTIFICATION = "ON_NOTIFICATION";
    public static final String ON_LOCATION = "ON_LOCATION";
    public static final String ON_ABOUT = "ON_ABOUT";
    public static final String ON_LOGS = "ON_LOGS";

    private final String action;

    public SettingNavigationEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
