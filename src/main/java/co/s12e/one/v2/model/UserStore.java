/*
 * Reads and writes users in Realm and parses user JSON. Each store method hands a callable to
 * RealmExecutor.execute, which supplies a Realm and returns an Observable of the callable's
 * result. Lookups convert the first matching UserRecord with ChildRecordSaver.toUser, and addUser
 * converts with toRecord and upserts inside a transaction. fromJson falls back through alternative
 * keys for several fields.
 */
package co.s12e.one.v2.model;

import android.text.TextUtils;

import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.data.UserRecord;
import co.s12e.one.v2.util.RealmExecutor;

import rx.Observable;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStore {
    public static Observable<User> getUser(final String userId) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<User>() {
            @Override
            public User call(Realm realm) throws Exception {
                // findFirst gives null when no record has this id, and that null is passed to
                // toUser as is.
                final UserRecord result = realm.where(UserRecord.class)
                    .equalTo("id", userId)
                    .findFirst();
                return ChildRecordSaver.toUser(result);
            }
        });
    }

    public static Observable<User> getUserByName(final String userName) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<User>() {
            @Override
            public User call(Realm realm) throws Exception {
                final UserRecord result = realm.where(UserRecord.class)
                    .equalTo("name", userName).findFirst();
                return ChildRecordSaver.toUser(result);
            }
        });
    }

    /**
     * The record is built before realm.beginTransaction(). If realm.copyToRealmOrUpdate(...) or realm.commitTransaction() throws, realm.cancelTransaction() runs
     * and the exception is rethrown to the caller.
     */
    public static Observable<Void> addUser(final User user) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) throws Exception {
                final UserRecord userRecord = ChildRecordSaver.toRecord(user);
                realm.beginTransaction();
                try {
                    // copyToRealmOrUpdate overwrites a stored record with the same primary key
                    // instead of inserting a duplicate.
                    realm.copyToRealmOrUpdate(userRecord);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                return null;
            }
        });
    }

    public static User fromJson(JSONObject json) throws JSONException {
        String id = json.getString("id");
        // "userid" is optional and defaults to the empty string. "id", "name" and "gender" are
        // required, and getString throws JSONException when any of them is absent.
        String userId = json.has("userid") ? json.getString("userid") : "";
        String name = json.getString("name");
        long registry = json.optLong("registry", 0);
        User.Gender gender = User.Gender.fromString(json.getString("gender"));
        String birth = json.optString("birth", null);
        String avatar = json.optString("icon_big");
        JSONArray associates = json.optJSONArray("associates");
        String email = json.optString("email");
        // optDouble yields NaN when the key is missing or not numeric, so the User can carry NaN
        // coordinates.
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");
        int invitedTimes = json.optInt("invited_times", 0);
        int invitesSentNum = json.optInt("invites_sent_num", 0);

        String phone = null;
        String facebook = null;
        long birthday = 0;

        if (TextUtils.isEmpty(avatar)) {
            avatar = json.optString("avatar", "");
        }

        // Runs when fromString returns Unknown. The value is then read as an int: 1 gives Female,
        // and anything else, including an absent key (-1), gives Male.
        if (gender == User.Gender.Unknown) {
            gender = json.optInt("gender", -1) == 1 ? User.Gender.Female : User.Gender.Male;
        }


        // The "birthday" millisecond field is read only when there is no "birth" date string. If
        // "birth" is present but unparseable, birthday stays 0.
        if (birth == null) {
            birthday = json.optLong("birthday", 0);
        }

        if (registry == 0) {
            registry = json.optLong("createAt", 0);
        }

        // Without an associates array, phone and facebook come from the top-level "phone" and
        // "facebook" keys, but only when a "bindAccounts" object is present. optString turns a
        // missing key into "".
        if (associates == null && json.optJSONObject("bindAccounts") != null) {
            phone = json.optString("phone");
            facebook = json.optString("facebook");
        }

        if (birth != null) {
            // Parses in the default time zone, so "1990-05-01" becomes epoch milliseconds for
            // local midnight of that day.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
            try {
                birthday = formater.parse(birth).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (associates != null) {
            for (int i = 0; i < associates.length(); i++) {
                // Each entry is "key:value", e.g. "phone:555" sets phone to "555". An entry
                // without a colon gives "", text after a second colon is dropped, and later
                // entries overwrite earlier ones.
                String[] at = associates.optString(i).split(":");
                String k = at[0];
                String v = at.length > 1 ? at[1] : "";
                if (k.equals("phone")) {
                    phone = v;
                } else if (k.equals("facebook")) {
                    facebook = v;
                }
            }
        }
        return new User(id, userId, name, phone, email, gender, avatar, birthday, registry, facebook, latitude, longitude, invitedTimes, invitesSentNum);
    }
}
