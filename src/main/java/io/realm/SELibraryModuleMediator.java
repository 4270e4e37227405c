/*
 * Routes Realm's per-class table and object operations to the class paired with each of 18 model
 * classes. MODEL_CLASSES holds those classes; every dispatch method tests the same classes in the
 * same order with exact `equals` comparisons and calls the paired class's static method or
 * constructor. Any class outside the chain ends in the exception from
 * `getMissingProxyClassException`. A new model class needs an entry in the set and a branch in all
 * five dispatch methods, or the places that handle it will disagree. The only state is the
 * immutable class set, built once when the class loads.
 */
package io.realm;

import co.s12e.one.v2.model.RealmCacheFile;

import io.realm.annotations.RealmModule;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mediator for one Realm module; table creation, validation, naming, object construction and copy
 * requests each go through a comparison chain on the requested class, and the chain order follows
 * the order in which MODEL_CLASSES is filled.
 */
@RealmModule
class SELibraryModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Exactly the 18 classes the dispatch chains recognise; `getModelClasses` hands it out
     * directly.
     */
    private static final Set<Class<? extends ap>> MODEL_CLASSES;
    static {
        // Filled through a local mutable set because the field is final and gets its value only
        // once, in the wrapping step below.
        Set<Class<? extends ap>> set = new HashSet<Class<? extends ap>>();
        set.add(co.s12e.one.v2.data.RealmEntry.class);
        set.add(co.s12e.one.v2.data.RealmItem.class);
        set.add(co.s12e.one.v2.data.RealmChatContext.class);
        set.add(co.s12e.one.v2.data.RealmRecord.class);
        set.add(co.s12e.one.v2.data.RealmEntity.class);
        set.add(co.s12e.one.v2.data.RealmAddressBookPhoneNumber.class);
        set.add(co.s12e.one.v2.data.ContentRecord.class);
        set.add(co.s12e.one.v2.data.RealmDataItem.class);
        set.add(co.s12e.one.v2.data.FriendRequestEntity.class);
        set.add(co.s12e.one.v2.data.CommentEntity.class);
        set.add(co.s12e.one.v2.data.ContentLinkRecord.class);
        set.add(co.s12e.one.v2.data.RealmStoredValue.class);
        set.add(co.s12e.one.v2.data.RealmShareLog.class);
        set.add(co.s12e.one.v2.data.ContentFileRecord.class);
        set.add(co.s12e.one.v2.data.RealmChatMessage.class);
        set.add(co.s12e.one.v2.data.RealmDataRow.class);
        set.add(co.s12e.one.v2.data.RealmDataEntry.class);
        // The only entry from the imported package rather than the `data` package; its proxy has a
        // readable name and sits last in every chain.
        set.add(RealmCacheFile.class);
        // The unmodifiable view stops callers of `getModelClasses` from adding or removing
        // classes, since the same instance goes to every caller.
        MODEL_CLASSES = Collections.unmodifiableSet(set);
    }

    /**
     * Builds the table for one model class inside the given transaction by handing `sharedGroup`
     * to the paired class's `initTable`; `checkClass` runs before any comparison.
     */
    @Override
    public Table createTable(Class<? extends ap> clazz, io.realm.internal.ImplicitTransaction sharedGroup)
            { checkClass(clazz);
        // Comparisons use `equals`, not `isAssignableFrom`, so only the exact model class matches;
        // a subclass of RealmEntry that is not listed falls through to the exception.
        if (clazz.equals(co.s12e.one.v2.data.RealmEntry.class)) {
            return q.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmItem.class)) {
            return u.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatContext.class)) {
            return aa.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmRecord.class)) {
            return o.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmEntity.class)) {
            return s.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmAddressBookPhoneNumber.class)) {
            return k.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentRecord.class)) {
            return aj.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataItem.class)) {
            return ah.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.FriendRequestEntity.class)) {
            return al.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.CommentEntity.class)) {
            return ae.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentLinkRecord.class)) {
            return i.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmStoredValue.class)) {
            return as.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmShareLog.class)) {
            return ax.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentFileRecord.class)) {
            return m.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatMessage.class)) {
            return ac.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataRow.class)) {
            return az.initTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataEntry.class)) {
            return bb.initTable(sharedGroup);
        }
        else if (clazz.equals(RealmCacheFile.class)) {
            // Last branch, so a RealmCacheFile request runs all 18 comparisons before it matches.
            return RealmCacheFileRealmProxy.initTable(sharedGroup);
        }
        else {
            // Reached by any class not among the 18, such as an unlisted model class; nothing is
            // created or returned in that case.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the ColumnInfo from the paired class's `validateTable`, which `newInstance` later
     * takes as its argument; it follows the same branch order and failure path as `createTable`.
     */
    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends ap> clazz, io.realm.internal.ImplicitTransaction sharedGroup)
            { checkClass(clazz);
        if (clazz.equals(co.s12e.one.v2.data.RealmEntry.class)) {
            return q.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmItem.class)) {
            return u.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatContext.class)) {
            return aa.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmRecord.class)) {
            return o.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmEntity.class)) {
            return s.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmAddressBookPhoneNumber.class)) {
            return k.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentRecord.class)) {
            return aj.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataItem.class)) {
            return ah.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.FriendRequestEntity.class)) {
            return al.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.CommentEntity.class)) {
            return ae.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentLinkRecord.class)) {
            return i.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmStoredValue.class)) {
            return as.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmShareLog.class)) {
            return ax.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentFileRecord.class)) {
            return m.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatMessage.class)) {
            return ac.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataRow.class)) {
            return az.validateTable(sharedGroup);
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataEntry.class)) {
            return bb.validateTable(sharedGroup);
        }
        else if (clazz.equals(RealmCacheFile.class)) {
            return RealmCacheFileRealmProxy.validateTable(sharedGroup);
        }
        else {
            // Same path for unlisted classes as in `createTable`, so a class rejected here was
            // rejected there too.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Takes the table name from the paired class with no transaction argument, so the name depends
     * only on the class requested.
     */
    @Override
    public String getTableName(Class<? extends ap> clazz)
            { checkClass(clazz);
        if (clazz.equals(co.s12e.one.v2.data.RealmEntry.class)) {
            return q.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmItem.class)) {
            return u.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatContext.class)) {
            return aa.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmRecord.class)) {
            return o.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmEntity.class)) {
            return s.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmAddressBookPhoneNumber.class)) {
            return k.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentRecord.class)) {
            return aj.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataItem.class)) {
            return ah.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.FriendRequestEntity.class)) {
            return al.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.CommentEntity.class)) {
            return ae.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentLinkRecord.class)) {
            return i.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmStoredValue.class)) {
            return as.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmShareLog.class)) {
            return ax.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentFileRecord.class)) {
            return m.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatMessage.class)) {
            return ac.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataRow.class)) {
            return az.getTableName();
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataEntry.class)) {
            return bb.getTableName();
        }
        else if (clazz.equals(RealmCacheFile.class)) {
            return RealmCacheFileRealmProxy.getTableName();
        }
        else {
            // An unlisted class gets no name at all; the exception is thrown rather than a null
            // being returned.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates one object of the requested class from a ColumnInfo by calling the paired class's
     * constructor; the parameter is named `row` but its type is the one `validateTable` returns.
     */
    @Override
    public <E extends ap> E newInstance(Class<E> clazz, io.realm.internal.ColumnInfo row) {
        // Runs before the chain, as in the table methods.
        checkClass(clazz);
        if (clazz.equals(co.s12e.one.v2.data.RealmEntry.class)) {
            // `clazz.cast` turns the constructed object into E; if it were not an instance of
            // `clazz`, the cast would throw ClassCastException instead of returning a wrongly
            // typed object.
            return clazz.cast(new q(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmItem.class)) {
            return clazz.cast(new u(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatContext.class)) {
            return clazz.cast(new aa(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmRecord.class)) {
            return clazz.cast(new o(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmEntity.class)) {
            return clazz.cast(new s(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmAddressBookPhoneNumber.class)) {
            // `io.realm.k` is the same class as the `k` used elsewhere in this file, because the
            // mediator is in package `io.realm`.
            return clazz.cast(new io.realm.k(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentRecord.class)) {
            return clazz.cast(new aj(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataItem.class)) {
            return clazz.cast(new ah(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.FriendRequestEntity.class)) {
            return clazz.cast(new al(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.CommentEntity.class)) {
            return clazz.cast(new ae(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentLinkRecord.class)) {
            return clazz.cast(new i(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmStoredValue.class)) {
            return clazz.cast(new as(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmShareLog.class)) {
            return clazz.cast(new ax(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentFileRecord.class)) {
            return clazz.cast(new m(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatMessage.class)) {
            return clazz.cast(new ac(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataRow.class)) {
            return clazz.cast(new az(row));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataEntry.class)) {
            return clazz.cast(new bb(row));
        }
        else if (clazz.equals(RealmCacheFile.class)) {
            return clazz.cast(new RealmCacheFileRealmProxy(row));
        }
        else {
            // Reached for an unlisted class; no constructor in the chain runs.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the shared unmodifiable set, not a copy, so repeated calls give the same instance.
     */
    @Override
    public Set<Class<? extends ap>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Unlike the other dispatch methods it chooses the branch from the object's runtime class and
     * does not call `checkClass`; `update` and the `cache` map go unchanged to the paired class's
     * `copyOrUpdate`, so one cache map serves the whole call.
     */
    @Override
    public <E extends ap> E copyOrUpdate(Realm realm, E obj, boolean update, Map<ap,io.realm.internal.RealmObjectProxy> cache) {
        // Proxy instances are subclasses of the model class, so look at the superclass for them
        Class<?> clazz = (obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        // Example: a plain RealmItem object gives `clazz` = RealmItem.class and takes the second
        // branch; an object that implements RealmObjectProxy and whose superclass is RealmItem
        // takes the same branch through `getSuperclass()`.
        if (clazz.equals(co.s12e.one.v2.data.RealmEntry.class)) {
            return (E) clazz.cast(q.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmEntry) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmItem.class)) {
            return (E) clazz.cast(u.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmItem) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatContext.class)) {
            return (E) clazz.cast(aa.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmChatContext) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmRecord.class)) {
            return (E) clazz.cast(o.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmRecord) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmEntity.class)) {
            return (E) clazz.cast(s.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmEntity) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmAddressBookPhoneNumber.class)) {
            return (E) clazz.cast(k.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmAddressBookPhoneNumber) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentRecord.class)) {
            return (E) clazz.cast(aj.copyOrUpdate(realm, (co.s12e.one.v2.data.ContentRecord) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataItem.class)) {
            return (E) clazz.cast(ah.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmDataItem) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.FriendRequestEntity.class)) {
            return (E) clazz.cast(al.copyOrUpdate(realm, (co.s12e.one.v2.data.FriendRequestEntity) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.CommentEntity.class)) {
            return (E) clazz.cast(ae.copyOrUpdate(realm, (co.s12e.one.v2.data.CommentEntity) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentLinkRecord.class)) {
            return (E) clazz.cast(i.copyOrUpdate(realm, (co.s12e.one.v2.data.ContentLinkRecord) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmStoredValue.class)) {
            return (E) clazz.cast(as.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmStoredValue) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmShareLog.class)) {
            return (E) clazz.cast(ax.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmShareLog) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.ContentFileRecord.class)) {
            return (E) clazz.cast(m.copyOrUpdate(realm, (co.s12e.one.v2.data.ContentFileRecord) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmChatMessage.class)) {
            return (E) clazz.cast(ac.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmChatMessage) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataRow.class)) {
            return (E) clazz.cast(az.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmDataRow) obj, update, cache));
        }
        else if (clazz.equals(co.s12e.one.v2.data.RealmDataEntry.class)) {
            return (E) clazz.cast(bb.copyOrUpdate(realm, (co.s12e.one.v2.data.RealmDataEntry) obj, update, cache));
        }
        else if (clazz.equals(RealmCacheFile.class)) {
            return (E) clazz.cast(RealmCacheFileRealmProxy.copyOrUpdate(realm, (RealmCacheFile) obj, update, cache));
        }
        else {
            // Also reached when the object is a non-proxy subclass of a model class, because its
            // own class, not its superclass, is compared with `equals`.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Takes no model class and reads no state, so its answer is the same for every class in the
     * module.
     */
    @Override
    public boolean transformerApplied() {
        // Constant answer; nothing in this class ever computes it.
        return true;
    }
}
