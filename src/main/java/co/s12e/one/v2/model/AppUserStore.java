/*
 * Saves and loads the current app user in Realm, converting between the stored RealmAppUser and
 * the immutable AppUser. Both operations run through RealmExecutor and return an AsyncResult
 * rather than a plain value. The chat server list is stored as one string via StringListConverter
 * and split back into a list when read.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.data.RealmAppUser;
import co.s12e.one.v2.data.UserRecord;
import co.s12e.one.v2.util.RealmExecutor;
import co.s12e.one.v2.util.StringListConverter;

import async.AsyncResult;

import io.realm.Realm;

import java.util.List;

public class AppUserStore {
    private static final String TAG = "v2.model.AppUserStore";

    public static AsyncResult<AppUser> add(String id, String appToken, String chatApp, String chatToken,
                                           List<String> chatServers, long invitedTimes, long invitesSentNumber) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<AppUser>() {
            @Override
            public AppUser call(Realm realm) throws Exception {
                // Links the existing UserRecord with the same id. If none exists, findFirst
                // returns null and the account is saved without a user link.
                UserRecord realmUser = realm.where(UserRecord.class).equalTo("id", id).findFirst();
                RealmAppUser realmAppUser = new RealmAppUser();
                realmAppUser.setId(id);
                realmAppUser.setUser(realmUser);
                realmAppUser.setAppToken(appToken);
                realmAppUser.setChatApp(chatApp);
                realmAppUser.setChatToken(chatToken);
                realmAppUser.setChatServers(StringListConverter.listToString(chatServers));
                realmAppUser.setInvitedTimes(invitedTimes);
                realmAppUser.setInvitesSentNumber(invitesSentNumber);

                // If the write fails, realm.cancelTransaction() runs before the exception is rethrown, so the
                // returned AsyncResult carries the failure.
                realm.beginTransaction();
                try {
                    // copyToRealmOrUpdate replaces any stored RealmAppUser with the same primary
                    // key instead of adding a second one.
                    realmAppUser = realm.copyToRealmOrUpdate(realmAppUser);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                // Converts the object returned by realm.copyToRealmOrUpdate rather than the locally built instance.
                return realmAppUserToAppUser(realmAppUser);
            }
        });
    }

    /**
     * Returns the first stored RealmAppUser converted to AppUser, or null inside the result when
     * none has been saved.
     */
    public static AsyncResult<AppUser> get() {
        return RealmExecutor.execute(realm -> {
            RealmAppUser realmAppUser = realm.where(RealmAppUser.class).findFirst();
            return realmAppUser == null ? null : realmAppUserToAppUser(realmAppUser);
        });
    }

    /**
     * The linked user is converted through ChildRecordSaver.toUser, and the server string is
     * turned back into a list through StringListConverter.stringToList.
     */
    private static AppUser realmAppUserToAppUser(RealmAppUser realmAppUser) {
        return new AppUser(realmAppUser.getId(), ChildRecordSaver.toUser(realmAppUser.getUser()),
                realmAppUser.getAppToken(), realmAppUser.getChatApp(), realmAppUser.getChatToken(),
                StringListConverter.stringToList(realmAppUser.getChatServers()),
                realmAppUser.getInvitedTimes(), realmAppUser.getInvitesSentNumber());
    }


}
