/*
 * Realm-backed record of one app contact. It links to the contact's stored UserRecord and adds an
 * alias and a mute value of its own, with getters and setters only.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored app contact (AppContact), keyed by the contact's user id.
 */
public class ContentFileRecord extends RealmObject {

    /**
     * Holds the contact's user id, so Realm's key uniqueness gives at most one record per user.
     */
    @PrimaryKey
    private String id;

    /**
     * A link to a stored UserRecord rather than a copy of its fields.
     */
    private UserRecord user;

    private String alias;

    // AppContact.blockOutAppPollsAt
    private long mute;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserRecord getUser() {
        return user;
    }

    public void setUser(UserRecord user) {
        this.user = user;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getMute() {
        return mute;
    }

    public void setMute(long mute) {
        this.mute = mute;
    }
}
