/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm;

import java.util.ArrayList;

/**
 * The result of a query: a plain list of the stored objects, taken when the query ran.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    RealmResults() {
    }

    /**
     * Deletes every object of this result from the store and empties the list. Must run inside a
     * write transaction. Returns true when something was deleted.
     */
    public boolean deleteAllFromRealm() {
        Realm.LOCK.lock();
        try {
            Realm.checkInTransaction();
            boolean deleted = false;
            for (E object : this) {
                if (Realm.remove(object)) {
                    deleted = true;
                }
            }
            clear();
            return deleted;
        } finally {
            Realm.LOCK.unlock();
        }
    }
}
