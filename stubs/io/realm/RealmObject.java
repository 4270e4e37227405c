/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm;

/**
 * Base class of the stored model classes. The stored instance is the object itself, so its
 * setters change stored data directly (inside a transaction, as with Realm).
 */
public abstract class RealmObject implements RealmModel {

    // Set once the object has been stored. The store never snapshots fields of this class.
    private boolean managed;

    void markManaged() {
        managed = true;
    }

    /**
     * Removes this object from the store. Must run inside a write transaction.
     */
    public void deleteFromRealm() {
        Realm.deleteObject(this);
    }

    /**
     * False once a stored object has been deleted. An object never stored is valid.
     */
    public boolean isValid() {
        return !managed || Realm.isStored(this);
    }
}
