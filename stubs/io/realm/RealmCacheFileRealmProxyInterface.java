/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm;

/**
 * The accessor interface Realm generates for RealmCacheFile (its realmGet$/realmSet$ methods),
 * which RealmCacheFile implements. The in-memory store reads fields directly, so nothing is
 * declared here.
 */
public interface RealmCacheFileRealmProxyInterface {
}
