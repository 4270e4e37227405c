package co.s12e.one.core.config;

import co.s12e.one.App;
import co.s12e.one.R;

/**
 * The build's configuration: the store channel the app is distributed through, and the address
 * of the backend API, a setting (PreferenceStore "api_url", else the string resource api_url).
 */
public class AppConfigHolder {
    private static final AppConfigHolder INSTANCE = new AppConfigHolder();

    public static AppConfigHolder getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return "play";
    }

    /** The build's configuration (this holder). */
    public AppConfigHolder getAppConfig() {
        return this;
    }

    /** The authority of the local search provider (LocalSearchContentProvider), as in the manifest. */
    public String getSearchAuthority() {
        return "co.s12e.one.local_search";
    }

    /** The configuration shown on the settings screen: the channel and the API address. */
    public String getConfig() {
        return "channel: " + getChannel() + "\napi: " + getApiUrl();
    }

    /** The backend API's base URL, ending with "/". */
    public String getApiUrl() {
        return PreferenceStore.getInstance().getString("api_url", App.getContext().getString(R.string.api_url));
    }

    /** The base URL of the web pages of contents ("<web>/pub/<id>"), ending with "/": the setting "web_url", else the API's address. */
    public String getWebUrl() {
        return PreferenceStore.getInstance().getString("web_url", getApiUrl());
    }
}
