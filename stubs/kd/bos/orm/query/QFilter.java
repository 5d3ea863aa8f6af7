// Stand-in for the platform's query filter, evaluated against records in memory.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Only =, !=, <>, in, not in and is not null are matched here, against records in memory, and any
 * other comparison throws UnsupportedOperationException, while the platform's QFilter also takes
 * others such as > or like and is run as a query by the ORM.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() { return property; }
    public Object getValue() { return value; }
    public QFilter and(QFilter filter) { nests.add(new QFilterNest("AND", filter)); return this; }
    public QFilter or(QFilter filter) { nests.add(new QFilterNest("OR", filter)); return this; }

    /** A copy of the nested filters, those of nested filters too when asked; remove() still acts on the owner. */
    public List<QFilterNest> getNests(boolean withChildren) {
        List<QFilterNest> all = new ArrayList<>(nests);
        if (withChildren) {
            nests.forEach(nest -> all.addAll(nest.filter.getNests(true)));
        }
        return all;
    }

    /** The nests are applied left to right, each with its AND or OR. */
    public boolean test(DynamicObject record) {
        boolean result = compare(record);
        for (QFilterNest nest : nests) {
            result = "AND".equals(nest.op) ? result && nest.filter.test(record) : result || nest.filter.test(record);
        }
        return result;
    }

    private boolean compare(DynamicObject record) {
        String path = property;
        String entity = record.getEntityName();
        if (entity != null && path.toLowerCase().startsWith(entity.toLowerCase() + ".")) {
            path = path.substring(entity.length() + 1);
        }
        Object actual = record.get(path);
        switch (cp.toLowerCase()) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "is not null":
                return actual != null;
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    private Collection<?> values() {
        return value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /** A record compares by its id, a boolean as "1" or "0", everything else by its text. */
    private static boolean same(Object actual, Object expected) {
        if (expected == QEmptyValue.value) {
            return actual == null || "".equals(actual);
        }
        Object a = key(actual);
        Object b = key(expected);
        return a == null || b == null ? a == b : a.toString().equals(b.toString());
    }

    private static Object key(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(' ').append(nest.op).append(" (").append(nest.filter).append(')'));
        return text.toString();
    }

    public class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() { return op; }
        public QFilter getFilter() { return filter; }
        public void remove() { nests.remove(this); }
    }
}
