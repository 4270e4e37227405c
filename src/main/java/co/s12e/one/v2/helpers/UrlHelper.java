package co.s12e.one.v2.helpers;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells web addresses from local files.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /** True for an http or https URL, false for a file path, a content/file URI or null. */
    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }
}
