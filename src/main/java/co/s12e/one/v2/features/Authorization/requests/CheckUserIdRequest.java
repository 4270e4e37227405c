/*
 * Sends the candidate user name under the key "userid" to account/userid/check. The two names
 * handed to the super constructor are the result reported on success and the one reported on
 * failure.
 */
package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/** Is the user name free? CHECK_USER_ID_SUCCESS, or INVALID_USER_ID (5 = taken). */
public class CheckUserIdRequest extends AuthRequest {
    private final String userId;

    public CheckUserIdRequest(String userId) {
        super("CHECK_USER_ID_SUCCESS", "INVALID_USER_ID");
        this.userId = userId;
    }

    @Override
    protected String getPath() {
        return "account/userid/check";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("userid", userId);
    }
}
