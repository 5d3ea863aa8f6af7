// Stand-in for the HR layer's data service of one entity, over the host's store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * The fields argument of queryOne and query is ignored and whole records come back, where the HR
 * service loads only the named fields.
 */
public class HRBaseServiceHelper {
    private final String entity;

    public HRBaseServiceHelper(String entity) { this.entity = entity; }

    public DynamicObject loadSingle(Object pk) { return queryOne("", pk); }

    public DynamicObject queryOne(String fields, Object pk) {
        DynamicObject record = Store.get(entity, pk);
        return record == null ? null : record.copy();
    }

    public DynamicObject[] query(String fields, QFilter[] filters) { return query(fields, filters, null); }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.query(entity, Arrays.asList(filters), orderBy).toArray(new DynamicObject[0]);
    }

    public boolean isExists(QFilter filter) { return query("id", new QFilter[]{filter}).length > 0; }

    /** Rows of the selected fields, each "path" or "path as alias". */
    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : query(fields, filters)) {
            Map<String, Object> values = new HashMap<>();
            for (String field : fields.split(",")) {
                String[] parts = field.trim().split("\\s+as\\s+");
                values.put(parts[parts.length - 1], record.get(parts[0]));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
