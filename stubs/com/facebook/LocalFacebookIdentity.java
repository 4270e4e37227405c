// Part of the Facebook SDK stand-in (not an SDK class): the one local identity its login
// completes for, that identity's /me profile and its feed.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalFacebookIdentity {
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

    public static JSONObject profile() {
        try {
            return new JSONObject().put("id", USER_ID).put("name", NAME).put("email", EMAIL)
                    .put("gender", GENDER).put("birthday", BIRTHDAY);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
