/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One shared in-memory store for the whole process, guarded by one lock. Stored objects are the
 * plain Java objects themselves: a class with a @PrimaryKey field is kept in a map keyed by that
 * field, any other class in a list. A subclass shares the table of its topmost model class.
 *
 * A write transaction holds the lock from begin to commit or cancel, so one thread writes at a
 * time and readers wait for it. Beginning takes a snapshot of every table and of every stored
 * object's field values; cancelling puts them back into the same instances.
 */
public class Realm {

    static final ReentrantLock LOCK = new ReentrantLock();

    private static final Map<Class<?>, Table> TABLES = new LinkedHashMap<Class<?>, Table>();
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<Class<?>, Field[]>();

    // The open write transaction, if any.
    private static Thread txThread;
    private static Realm txRealm;
    private static Map<Class<?>, Table> savedTables;
    private static IdentityHashMap<Object, Object[]> savedValues;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(clazz);
    }

    // ---- transactions ----

    public void beginTransaction() {
        LOCK.lock();
        if (txThread == Thread.currentThread()) {
            LOCK.unlock();
            throw new IllegalStateException("Nested transactions are not allowed");
        }
        txThread = Thread.currentThread();
        txRealm = this;
        savedTables = new LinkedHashMap<Class<?>, Table>();
        savedValues = new IdentityHashMap<Object, Object[]>();
        for (Map.Entry<Class<?>, Table> entry : TABLES.entrySet()) {
            Table copy = entry.getValue().copy();
            savedTables.put(entry.getKey(), copy);
            for (Object row : copy.rows()) {
                savedValues.put(row, saveFields(row));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Puts back the tables and the field values of every object stored when the transaction
     * began. Objects stored during the transaction are dropped.
     */
    public void cancelTransaction() {
        checkInTransaction();
        TABLES.clear();
        TABLES.putAll(savedTables);
        for (Map.Entry<Object, Object[]> entry : savedValues.entrySet()) {
            restoreFields(entry.getKey(), entry.getValue());
        }
        endTransaction();
    }

    /**
     * A transaction this instance left open is cancelled, so the lock is never kept.
     */
    public void close() {
        if (txRealm == this && txThread == Thread.currentThread()) {
            cancelTransaction();
        }
    }

    private static void endTransaction() {
        txThread = null;
        txRealm = null;
        savedTables = null;
        savedValues = null;
        LOCK.unlock();
    }

    static void checkInTransaction() {
        if (txThread != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- writes ----

    /**
     * Stores the object, or updates the stored one with the same primary key, and returns the
     * stored instance. Linked model objects (fields and list elements) are stored the same way.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        return (E) store(object, new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<E>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<Object, Object>();
        for (E object : objects) {
            stored.add((E) store(object, done));
        }
        return stored;
    }

    /**
     * Empties every table. Must run inside a write transaction, so a test can clear the store
     * with begin, deleteAll, commit.
     */
    public static void deleteAll() {
        checkInTransaction();
        for (Table table : TABLES.values()) {
            table.byKey.clear();
            table.list.clear();
        }
    }

    // ---- the store (callers hold LOCK) ----

    @SuppressWarnings("unchecked")
    private static Object store(Object object, IdentityHashMap<Object, Object> done) {
        if (done.containsKey(object)) {
            return done.get(object);
        }
        Table table = table(object.getClass());
        Object target = object;
        if (table.key != null) {
            Object key = keyOf(table, object);
            Object existing = table.byKey.get(key);
            if (existing != null && existing != object && existing.getClass() == object.getClass()) {
                target = existing;
            } else {
                table.byKey.put(key, object);
            }
        } else if (!containsSame(table.list, object)) {
            table.list.add(object);
        }
        done.put(object, target);
        if (target instanceof RealmObject) {
            ((RealmObject) target).markManaged();
        }

        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = store(value, done);
                set(field, target, value);
            } else if (value instanceof List) {
                List<Object> source = (List<Object>) value;
                List<Object> linked = new ArrayList<Object>();
                boolean changed = false;
                for (Object element : source) {
                    Object storedElement = element instanceof RealmModel ? store(element, done) : element;
                    changed |= storedElement != element;
                    linked.add(storedElement);
                }
                Object current = get(field, target);
                if (target == object) {
                    if (changed) {
                        source.clear();
                        source.addAll(linked);
                    }
                } else if (current instanceof List && current != source) {
                    ((List<Object>) current).clear();
                    ((List<Object>) current).addAll(linked);
                } else {
                    set(field, target, linked);
                }
            } else if (target != object) {
                set(field, target, value);
            }
        }
        return target;
    }

    static boolean remove(Object object) {
        Table table = TABLES.get(rootOf(object.getClass()));
        if (table == null) {
            return false;
        }
        if (table.key != null) {
            Object key = keyOf(table, object);
            if (table.byKey.get(key) == object) {
                table.byKey.remove(key);
                return true;
            }
            // The key field was changed after storing: look for the instance itself.
            for (Map.Entry<Object, Object> entry : table.byKey.entrySet()) {
                if (entry.getValue() == object) {
                    table.byKey.remove(entry.getKey());
                    return true;
                }
            }
            return false;
        }
        for (int i = 0; i < table.list.size(); i++) {
            if (table.list.get(i) == object) {
                table.list.remove(i);
                return true;
            }
        }
        return false;
    }

    static void deleteObject(Object object) {
        LOCK.lock();
        try {
            checkInTransaction();
            if (!remove(object)) {
                throw new IllegalStateException("The object is not stored in Realm, or was already deleted.");
            }
        } finally {
            LOCK.unlock();
        }
    }

    static boolean isStored(Object object) {
        LOCK.lock();
        try {
            Table table = TABLES.get(rootOf(object.getClass()));
            return table != null && containsSame(table.rows(), object);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * The stored objects that are instances of clazz, in storing order.
     */
    static List<Object> rows(Class<?> clazz) {
        List<Object> result = new ArrayList<Object>();
        Table table = TABLES.get(rootOf(clazz));
        if (table != null) {
            for (Object row : table.rows()) {
                if (clazz.isInstance(row)) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    // ---- reflection helpers ----

    /**
     * The persisted fields of a class: every non-static, non-transient field declared below
     * RealmObject.
     */
    static Field[] fields(Class<?> clazz) {
        Field[] cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        Field[] result = list.toArray(new Field[0]);
        FIELDS.put(clazz, result);
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> rootOf(Class<?> clazz) {
        Class<?> c = clazz;
        while (c.getSuperclass() != null && c.getSuperclass() != RealmObject.class && c.getSuperclass() != Object.class) {
            c = c.getSuperclass();
        }
        return c;
    }

    private static Table table(Class<?> clazz) {
        Class<?> root = rootOf(clazz);
        Table table = TABLES.get(root);
        if (table == null) {
            Field key = null;
            for (Field field : fields(root)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
            table = new Table(key);
            TABLES.put(root, table);
        }
        return table;
    }

    private static Object keyOf(Table table, Object object) {
        Object key = get(table.key, object);
        if (key instanceof Number) {
            return Long.valueOf(((Number) key).longValue());
        }
        return key;
    }

    private static boolean containsSame(Collection<Object> rows, Object object) {
        for (Object row : rows) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Object[] saveFields(Object object) {
        Field[] fields = fields(object.getClass());
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Object value = get(fields[i], object);
            if (value instanceof List) {
                value = new SavedList((List<Object>) value);
            }
            values[i] = value;
        }
        return values;
    }

    private static void restoreFields(Object object, Object[] values) {
        Field[] fields = fields(object.getClass());
        for (int i = 0; i < fields.length; i++) {
            Object value = values[i];
            if (value instanceof SavedList) {
                SavedList saved = (SavedList) value;
                saved.list.clear();
                saved.list.addAll(saved.elements);
                value = saved.list;
            }
            set(fields[i], object, value);
        }
    }

    /**
     * A list field as it was: the list instance and its elements.
     */
    private static final class SavedList {
        final List<Object> list;
        final List<Object> elements;

        SavedList(List<Object> list) {
            this.list = list;
            this.elements = new ArrayList<Object>(list);
        }
    }

    private static final class Table {
        final Field key;
        final LinkedHashMap<Object, Object> byKey = new LinkedHashMap<Object, Object>();
        final List<Object> list = new ArrayList<Object>();

        Table(Field key) {
            this.key = key;
        }

        Collection<Object> rows() {
            return key != null ? byKey.values() : list;
        }

        Table copy() {
            Table copy = new Table(key);
            copy.byKey.putAll(byKey);
            copy.list.addAll(list);
            return copy;
        }
    }
}
