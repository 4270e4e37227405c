package co.s12e.one.core.config;

/**
 * The build's configuration: the store channel the app is distributed through.
 */
public class AppConfigHolder {
    private static final AppConfigHolder INSTANCE = new AppConfigHolder();

    public static AppConfigHolder getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return "play";
    }
}
