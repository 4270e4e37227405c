/*
 * Realm-backed record of the logged-in user, with plain accessors only. It links to that user's
 * stored UserRecord and keeps the tokens, chat settings and invite counts of the app session next
 * to it. The chat server list is stored as one string, so splitting and joining it is left to the
 * code that reads and writes this record.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The stored logged-in app user (AppUser). The server list is kept as one string.
 */
public class RealmAppUser extends RealmObject {

    /**
     * Realm keeps this key unique, so saving under another id adds a second record instead of
     * replacing the first.
     */
    @PrimaryKey
    private String id;

    /**
     * A link to the shared stored UserRecord, not a copy of its fields.
     */
    private UserRecord user;

    private String appToken;

    private String chatApp;

    private String chatToken;

    private String chatServers;

    /**
     * UserRecord also holds counts with these names, as int there and long here. Nothing here
     * keeps the two in step.
     */
    private long invitedTimes;

    private long invitesSentNumber;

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

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getChatApp() {
        return chatApp;
    }

    public void setChatApp(String chatApp) {
        this.chatApp = chatApp;
    }

    public String getChatToken() {
        return chatToken;
    }

    public void setChatToken(String chatToken) {
        this.chatToken = chatToken;
    }

    public String getChatServers() {
        return chatServers;
    }

    public void setChatServers(String chatServers) {
        this.chatServers = chatServers;
    }

    public long getInvitedTimes() {
        return invitedTimes;
    }

    public void setInvitedTimes(long invitedTimes) {
        this.invitedTimes = invitedTimes;
    }

    public long getInvitesSentNumber() {
        return invitesSentNumber;
    }

    public void setInvitesSentNumber(long invitesSentNumber) {
        this.invitesSentNumber = invitesSentNumber;
    }
}
