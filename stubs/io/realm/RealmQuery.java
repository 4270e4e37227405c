/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/**
 * Conditions are joined by AND; or() starts a new alternative, and AND binds tighter than OR, so
 * a.or().b.c means a OR (b AND c). beginGroup/endGroup bracket, not() negates the next condition
 * or group. The query changes itself and returns itself, as Realm's does.
 *
 * A field may be a dotted path through links ("author.id"). A path through a list of links
 * ("receivers.value") matches when any element matches. Field names are checked against the
 * class when the condition is added.
 */
public class RealmQuery<E extends RealmModel> {

    private static final int EQUAL = 0;
    private static final int NOT_EQUAL = 1;
    private static final int GREATER = 2;
    private static final int LESS = 3;
    private static final int BEGINS_WITH = 4;
    private static final int CONTAINS = 5;
    private static final int IN = 6;

    private interface Condition {
        boolean test(Object row);
    }

    /**
     * A bracket: a list of alternatives, each a list of conditions that must all hold.
     */
    private static final class Group implements Condition {
        final boolean negated;
        final List<List<Condition>> alternatives = new ArrayList<List<Condition>>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<Condition>());
        }

        List<Condition> last() {
            return alternatives.get(alternatives.size() - 1);
        }

        public boolean test(Object row) {
            for (List<Condition> all : alternatives) {
                boolean ok = true;
                for (Condition condition : all) {
                    if (!condition.test(row)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<Group>();
    private boolean negateNext;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(new Group(false));
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, long value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String field, int value) {
        return add(field, NOT_EQUAL, value);
    }

    public RealmQuery<E> notEqualTo(String field, long value) {
        return add(field, NOT_EQUAL, value);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return add(field, IN, values);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return add(field, IN, values);
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return add(field, IN, values);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return add(field, GREATER, value);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return add(field, LESS, value);
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return add(field, BEGINS_WITH, value);
    }

    public RealmQuery<E> contains(String field, String value) {
        return add(field, CONTAINS, value);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() without beginGroup()");
        }
        Group group = groups.peek();
        checkComplete(group);
        groups.pop();
        final Group closed = group;
        Condition condition = closed;
        if (closed.negated) {
            condition = new Condition() {
                public boolean test(Object row) {
                    return !closed.test(row);
                }
            };
        }
        groups.peek().last().add(condition);
        return this;
    }

    public RealmQuery<E> or() {
        if (negateNext) {
            throw new UnsupportedOperationException("not() must be followed by a condition, not or()");
        }
        Group group = groups.peek();
        if (group.last().isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        group.alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    // ---- results ----

    public long count() {
        return matches(false).size();
    }

    public E findFirst() {
        List<E> found = matches(true);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // The results hold only the objects that matched at the time of this call, and later
        // changes to the store do not show up in them. Realm's own RealmResults are live and
        // update as the data changes.
        RealmResults<E> results = new RealmResults<E>();
        results.addAll(matches(false));
        return results;
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    /**
     * Stable sort; nulls come first in ascending order.
     */
    public RealmResults<E> findAllSorted(final String field, Sort order) {
        fieldType(field);
        RealmResults<E> results = findAll();
        Comparator<E> comparator = new Comparator<E>() {
            public int compare(E a, E b) {
                return compareValues(first(values(a, field)), first(values(b, field)));
            }
        };
        results.sort(order == Sort.DESCENDING ? comparator.reversed() : comparator);
        return results;
    }

    /**
     * The largest value of a number field among the matches, as a Long (or a Double for decimal
     * fields); null when nothing matches.
     */
    public Number max(String field) {
        Class<?> type = fieldType(field);
        if (!Number.class.isAssignableFrom(boxed(type))) {
            throw new IllegalArgumentException("Field '" + field + "' is not a number field");
        }
        Number max = null;
        for (E row : matches(false)) {
            for (Object value : values(row, field)) {
                if (value instanceof Number && (max == null || compareNumbers((Number) value, max) > 0)) {
                    max = (Number) value;
                }
            }
        }
        if (max == null) {
            return null;
        }
        if (max instanceof Double || max instanceof Float) {
            return Double.valueOf(max.doubleValue());
        }
        return Long.valueOf(max.longValue());
    }

    // ---- evaluation ----

    private RealmQuery<E> add(final String field, final int op, final Object value) {
        Class<?> type = fieldType(field);
        if (op == IN) {
            for (Object element : (Object[]) value) {
                checkValue(field, type, element);
            }
        } else {
            checkValue(field, type, value);
            if ((op == BEGINS_WITH || op == CONTAINS) && type != String.class) {
                throw new IllegalArgumentException("Field '" + field + "' is not a string field");
            }
            if ((op == GREATER || op == LESS) && !Number.class.isAssignableFrom(boxed(type))) {
                throw new IllegalArgumentException("Field '" + field + "' is not a number field");
            }
        }
        Condition condition = new Condition() {
            public boolean test(Object row) {
                for (Object fieldValue : values(row, field)) {
                    if (matches(fieldValue, op, value)) {
                        return true;
                    }
                }
                return false;
            }
        };
        if (negateNext) {
            final Condition plain = condition;
            condition = new Condition() {
                public boolean test(Object row) {
                    return !plain.test(row);
                }
            };
            negateNext = false;
        }
        groups.peek().last().add(condition);
        return this;
    }

    private List<E> matches(boolean firstOnly) {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        Group root = groups.peek();
        checkComplete(root);
        List<E> found = new ArrayList<E>();
        // This lock is also held for the whole of any open write transaction, so a query on
        // another thread waits here until that transaction is committed or cancelled. Realm itself
        // lets readers run during a write and see the last committed data.
        Realm.LOCK.lock();
        try {
            for (Object row : Realm.rows(clazz)) {
                if (root.test(row)) {
                    found.add(clazz.cast(row));
                    if (firstOnly) {
                        break;
                    }
                }
            }
        } finally {
            Realm.LOCK.unlock();
        }
        return found;
    }

    private void checkComplete(Group group) {
        if (negateNext) {
            throw new UnsupportedOperationException("not() is not followed by a condition");
        }
        if (group.alternatives.size() > 1 && group.last().isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
    }

    private static boolean matches(Object fieldValue, int op, Object value) {
        switch (op) {
            case EQUAL:
                return same(fieldValue, value);
            case NOT_EQUAL:
                return !same(fieldValue, value);
            case GREATER:
                return fieldValue instanceof Number && compareNumbers((Number) fieldValue, (Number) value) > 0;
            case LESS:
                return fieldValue instanceof Number && compareNumbers((Number) fieldValue, (Number) value) < 0;
            case BEGINS_WITH:
                return fieldValue instanceof String && value != null && ((String) fieldValue).startsWith((String) value);
            case CONTAINS:
                return fieldValue instanceof String && value != null && ((String) fieldValue).contains((String) value);
            case IN:
                for (Object element : (Object[]) value) {
                    if (same(fieldValue, element)) {
                        return true;
                    }
                }
                return false;
            default:
                throw new IllegalStateException();
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b) == 0;
        }
        return Objects.equals(a, b);
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        }
        return Long.compare(a.longValue(), b.longValue());
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The values a path reaches from one object: one value for a plain path, one per element for
     * a path through a list, none when a link on the way is null.
     */
    private static List<Object> values(Object row, String path) {
        List<Object> out = new ArrayList<Object>();
        collect(row, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(Object object, String[] names, int index, List<Object> out) {
        Field field = Realm.field(object.getClass(), names[index]);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + names[index] + "' in " + object.getClass().getName());
        }
        Object value = Realm.get(field, object);
        if (index == names.length - 1) {
            out.add(value);
        } else if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                if (element != null) {
                    collect(element, names, index + 1, out);
                }
            }
        } else if (value != null) {
            collect(value, names, index + 1, out);
        }
    }

    /**
     * The declared type at the end of a path, following links and list element types.
     */
    private Class<?> fieldType(String path) {
        String[] names = path.split("\\.");
        Class<?> current = clazz;
        for (int i = 0; ; i++) {
            Field field = Realm.field(current, names[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid field name: '" + path + "' in " + clazz.getName());
            }
            if (i == names.length - 1) {
                return field.getType();
            }
            current = field.getType();
            if (List.class.isAssignableFrom(current)) {
                Type generic = field.getGenericType();
                Type element = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
                if (!(element instanceof Class)) {
                    throw new IllegalArgumentException("Cannot follow list field '" + names[i] + "' in " + path);
                }
                current = (Class<?>) element;
            }
        }
    }

    private static void checkValue(String path, Class<?> type, Object value) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Field '" + path + "' cannot be compared with null");
            }
            return;
        }
        Class<?> box = boxed(type);
        boolean ok;
        if (Number.class.isAssignableFrom(box)) {
            ok = value instanceof Number;
        } else {
            ok = box == value.getClass() && (box == String.class || box == Boolean.class);
        }
        if (!ok) {
            throw new IllegalArgumentException("Field '" + path + "': type mismatch, field is " + type.getSimpleName()
                    + ", value is " + value.getClass().getSimpleName());
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }
}
