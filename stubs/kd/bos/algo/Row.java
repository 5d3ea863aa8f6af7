// Stand-in for the platform's result row: values by column name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) { this.values = values; }
    public String getString(String column) { Object v = values.get(column); return v == null ? null : v.toString(); }
    public Long getLong(String column) { Object v = values.get(column); return v == null ? null : ((Number) v).longValue(); }
}
