/*
 * Process-wide singleton that holds the latest upgrade response. On the first getInstance call it
 * restores a cached copy by parsing the "upgrade_info" preference with Gson, and setData replaces
 * that copy later. Every data getter checks isEmpty first, so with no response, or a response
 * without a version, the getters return null or false and isLastVersion reports the app as up to
 * date. A separate userAction flag is stored beside the data for callers to set and read.
 */
package co.s12e.one.provider;

import android.text.TextUtils;

import co.s12e.one.core.config.PreferenceStore;

import com.google.gson.Gson;

public class VersionProvider {
    public static final String TAG = "VersionProvider";
    public static final String FLAG_RECOMMENDED = "recommended";

    private static VersionProvider sInstance;

    private VersionResp data;
    private boolean userAction;

    /**
     * Synchronized so the restore from preferences runs only once; if the stored text is not valid
     * JSON, Gson throws here on the first call.
     */
    public static synchronized VersionProvider getInstance() {
        if (sInstance == null) {
            sInstance = new VersionProvider();
            String json = PreferenceStore.getInstance().getString("upgrade_info", null);
            if (json != null) {
                VersionResp data = new Gson().fromJson(json, VersionResp.class);
                sInstance.setData(data);
            }
        }
        return sInstance;
    }

    public void setData(VersionResp data) {
        this.data = data;
    }

    public boolean isLastVersion() {
        // Having no data counts as up to date, so no upgrade is offered. Otherwise a released
        // number up to this build's 12200 counts; only a higher one is a new version.
        return isEmpty() || data.getVersion().getNumber() <= 12200;
    }

    public boolean getVersionUpgradeDoubleCheckFlag() {

        if (isEmpty()) {
            return false;
        }
        // Reads the response-level boolean, not the string of the same name inside Version.
        return data.isDouble_check_before_downloading();
    }

    public String getUpgradeVersionUrl() {
        return isEmpty() ? null : data.getUrl();
    }

    public String getNewVersionChangeForDialogDisplay() {
        return isEmpty() ? null : data.getVersion().getChange_log_spotlight();
    }

    public String getVersionString() {
        return isEmpty() ? null : data.getVersion().getName();
    }

    public String getVersionLogOneLine() {
        return isEmpty() ? null : data.getVersion().getChange_log_oneline();
    }

    /**
     * Any upgrade_flag other than exactly "recommended", including null, makes the upgrade forced;
     * for example, "force" or a missing flag gives true, and "recommended" gives false.
     */
    public boolean isForce() {
        return !isEmpty() && !TextUtils.equals(FLAG_RECOMMENDED, data.getUpgrade_flag());
    }

    public boolean isEmpty() {
        return data == null || data.getVersion() == null;
    }

    public boolean isUserAction() {
        return userAction;
    }

    public void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }
}
