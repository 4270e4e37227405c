// Part of the Facebook SDK stand-in (not an SDK class): the one local identity its login
// completes for, that identity's /me profile and its feed. The identity is a setting: the
// PreferenceStore key "facebook_identity" holds its /me JSON ({id,name,email,gender,birthday});
// unset, it is the one below; empty, the device has no Facebook account and the login fails.
package com.facebook;

import co.s12e.one.core.config.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalFacebookIdentity {
    public static final String SETTING = "facebook_identity";
    public static final String USER_ID = "100000000000001";
    public static final String TOKEN = "local-facebook-token";
    public static final String NAME = "Robin Facebook";
    public static final String EMAIL = "robin.facebook@example.com";
    public static final String GENDER = "female";
    /** As the Graph API gives it: MM/dd/yyyy. */
    public static final String BIRTHDAY = "01/31/1990";

    private static final java.util.List<JSONObject> FEED = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();

    private LocalFacebookIdentity() {
    }

    /** What was posted to the identity's feed, oldest first. */
    public static java.util.List<JSONObject> getFeed() {
        return FEED;
    }

    /** The identity's /me profile, or null when the setting holds none. */
    public static JSONObject profile() {
        String set = PreferenceStore.getInstance().getString(SETTING, null);
        try {
            if (set != null) {
                return set.isEmpty() ? null : new JSONObject(set);
            }
            return new JSONObject().put("id", USER_ID).put("name", NAME).put("email", EMAIL)
                    .put("gender", GENDER).put("birthday", BIRTHDAY);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The identity's Facebook user id. */
    public static String getUserId() {
        return profile().optString("id");
    }
}
