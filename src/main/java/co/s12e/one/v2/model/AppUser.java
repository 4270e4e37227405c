/*
 * Immutable account record combining the user's id, the linked User profile, app and chat tokens,
 * the chat server list and two invite counters. equals and hashCode cover the same eight fields,
 * so equal instances hash alike.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

import java.util.List;

public class AppUser {
    public final String id;
    public final User user;
    public final String appToken;
    public final String chatApp;
    public final String chatToken;
    /**
     * The constructor stores the list it is given as is, without making a copy.
     */
    public final List<String> chatServers;
    public final long invitedTimes;
    public final long invitesSentNumber;

    public AppUser(String id, User user, String appToken, String chatApp, String chatToken, List<String> chatServers,
                   long invitedTimes, long invitesSentNumber) {
        this.id = id;
        this.user = user;
        this.appToken = appToken;
        this.chatApp = chatApp;
        this.chatToken = chatToken;
        this.chatServers = chatServers;
        this.invitedTimes = invitedTimes;
        this.invitesSentNumber = invitesSentNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppUser appUser = (AppUser) o;
        // The string, User and list fields go through ObjectEquality.areEqual, while the two
        // invite counters are compared with ==.
        return ObjectEquality.areEqual(appUser.id, id) &&
                ObjectEquality.areEqual(appUser.user, user) &&
                ObjectEquality.areEqual(appUser.appToken, appToken) &&
                ObjectEquality.areEqual(appUser.chatApp, chatApp) &&
                ObjectEquality.areEqual(appUser.chatToken, chatToken) &&
                ObjectEquality.areEqual((Object) appUser.chatServers, (Object) chatServers) &&
                appUser.invitedTimes == invitedTimes &&
                appUser.invitesSentNumber == invitesSentNumber;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash, where a null field contributes 0. Each long is folded
        // to an int by XORing its high 32 bits into its low 32 bits; for example (1L<<32)|1 folds
        // to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (appToken != null ? appToken.hashCode() : 0);
        result = 31 * result + (chatApp != null ? chatApp.hashCode() : 0);
        result = 31 * result + (chatToken != null ? chatToken.hashCode() : 0);
        result = 31 * result + (chatServers != null ? chatServers.hashCode() : 0);
        result = 31 * result + (int) (invitedTimes ^ (invitedTimes >>> 32));
        result = 31 * result + (int) (invitesSentNumber ^ (invitesSentNumber >>> 32));
        return result;
    }


}
