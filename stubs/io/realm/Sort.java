/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
