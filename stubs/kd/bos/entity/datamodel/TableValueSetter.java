// Stand-in for the platform's batch of entry rows: field names, then one value per field for each row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String name, Object... values) { fields.add(name); }
    public void addRow(Object... values) { rows.add(values); }
    public List<String> getFields() { return fields; }
    public List<Object[]> getRows() { return rows; }
}
