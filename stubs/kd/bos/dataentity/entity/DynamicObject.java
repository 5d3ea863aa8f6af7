// Stand-in for the platform's data entity: a map of properties whose names match ignoring case.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DynamicObject {
    private final String entity;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(String entity) { this.entity = entity; }
    public String getEntityName() { return entity; }
    public Map<String, Object> getValues() { return values; }
    public Object getPkValue() { return values.get("id"); }
    public void set(String name, Object value) { values.put(name, value); }

    /** A dotted path reads through nested objects; a missing step gives null. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public Date getDate(String path) { return (Date) get(path); }
    public BigDecimal getBigDecimal(String path) { Object v = get(path); return v == null ? null : new BigDecimal(v.toString()); }
    public DynamicObject getDynamicObject(String path) { return (DynamicObject) get(path); }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A copy of this record with its own entry rows; basedata values stay shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entity);
        values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(k);
                ((DynamicObjectCollection) v).forEach(row -> rows.add(row.copy()));
            } else {
                copy.set(k, v);
            }
        });
        return copy;
    }
}
