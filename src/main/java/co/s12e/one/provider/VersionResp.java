package co.s12e.one.provider;

/**
 * The upgrade response, filled by Gson from the snake_case JSON keys.
 */
public class VersionResp {
    private Version version;
    private boolean double_check_before_downloading;
    private String url;
    private String upgrade_flag;

    public Version getVersion() {
        return version;
    }

    public boolean isDouble_check_before_downloading() {
        return double_check_before_downloading;
    }

    public String getUrl() {
        return url;
    }

    public String getUpgrade_flag() {
        return upgrade_flag;
    }
}
