// Stand-in for the platform's database and metadata service: records per entity in memory, loaded from JSON,
// and the form metadata of src/main/resources/forms.
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<String, DynamicObject>> DATA = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, JSONObject> FORMS = new HashMap<>();
    private static JSONObject refs = new JSONObject();
    private static long nextId = 900000L;

    private Store() { }

    /** Replaces the store's records by those of a JSON resource: {"$refs": {field: entity}, entity: [records]}. */
    public static void load(String resource) {
        DATA.clear();
        JSONObject json = read(resource);
        refs = json.getJSONObject("$refs");
        json.forEach((entity, records) -> {
            if (records instanceof JSONArray) {
                ((JSONArray) records).forEach(r -> put((DynamicObject) value(entity, r)));
            }
        });
        DATA.forEach((entity, records) -> records.values().forEach(r -> resolve(r, basedata(entity))));
    }

    /** The form metadata forms/{id}.json, or an empty one. */
    public static JSONObject form(String id) {
        return FORMS.computeIfAbsent(id, k -> read("forms/" + k + ".json"));
    }

    /** The basedata fields of an entity and their entity; "*" marks a multi-basedata field. */
    public static JSONObject basedata(String entity) {
        JSONObject fields = form(entity).getJSONObject("basedata");
        return fields == null ? new JSONObject() : fields;
    }

    public static String entityOf(String formId) {
        String entity = form(formId).getString("entity");
        return entity == null ? formId : entity;
    }

    public static DynamicObject get(String entity, Object id) {
        return id == null ? null : records(entity).get(String.valueOf(id));
    }

    public static List<DynamicObject> query(String entity, Collection<QFilter> filters, String orderBy) {
        List<DynamicObject> rows = records(entity).values().stream().filter(r -> filters.stream().allMatch(f -> f.test(r)))
                .map(DynamicObject::copy).collect(Collectors.toList());
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> by = Comparator.comparing(r -> (Comparable) r.get(order[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? by.reversed() : by);
        }
        return rows;
    }

    /** Stores a copy of the record, giving it a new id when it has none. */
    public static DynamicObject save(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", ++nextId);
        }
        put(record.copy());
        return record;
    }

    public static void delete(String entity, Object id) { records(entity).remove(String.valueOf(id)); }

    private static void put(DynamicObject record) { records(record.getEntityName()).put(String.valueOf(record.getPkValue()), record); }

    private static Map<String, DynamicObject> records(String entity) {
        return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** JSON to store values: objects to records, arrays of objects to entries, whole numbers to Long, "yyyy-MM-dd" to dates. */
    public static Object value(String entity, Object v) {
        if (v instanceof JSONObject) {
            DynamicObject record = new DynamicObject(entity);
            ((JSONObject) v).forEach((k, x) -> record.set(k, value(k, x)));
            return record;
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            List list = array.stream().allMatch(x -> x instanceof JSONObject) ? new DynamicObjectCollection() : new ArrayList<>();
            array.forEach(x -> list.add(value(entity, x)));
            return list;
        }
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) v);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return v;
    }

    /** Ids in basedata fields become the referenced records, in entry rows too; unknown ids stay as they are. */
    private static void resolve(DynamicObject record, JSONObject fields) {
        record.getValues().replaceAll((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(row -> resolve(row, fields));
                return v;
            }
            String entity = fields.containsKey(k) ? fields.getString(k) : refs.getString(k);
            DynamicObject target = entity != null && v instanceof Number ? get(entity, v) : null;
            return target == null ? v : target;
        });
    }

    private static JSONObject read(String resource) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
