package co.s12e.one.v2.data;

/**
 * The same stored user as UserRecord, under the name AppUserStore uses. It shares UserRecord's
 * table; a query on RealmUser sees only the rows stored as RealmUser.
 */
public class RealmUser extends UserRecord {
}
