// Stand-in for the performance base app's org-person service, over the store's org persons (hrpi_depemp)
// and employment relations (hrpi_empposorgrel).
package kd.opmc.pbs.business.external.hrpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IDepempService {
    static IDepempService getInstance() { return new IDepempService() { }; }

    /** The org person's current primary employment relation: ids as Long, dates as dates; empty when it has none. */
    default Map<String, Object> getEmpOrgrel(Long depempId) {
        Map<String, Object> map = new HashMap<>();
        List<DynamicObject> relations = Store.query("hrpi_empposorgrel", Arrays.asList(new QFilter("depemp", "=", depempId),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("isprimary", "=", "1")), null);
        if (!relations.isEmpty()) {
            DynamicObject relation = relations.get(0);
            map.put("id", relation.getLong("id"));
            map.put("boid", relation.getLong("boid"));
            map.put("bsed", relation.getDate("bsed"));
            map.put("startdate", relation.getDate("startdate"));
            for (String field : new String[]{"position", "postype", "company", "job", "adminorg", "employee"}) {
                map.put(field + "_id", relation.getLong(field.equals("employee") ? "depemp.employee.id" : field + ".id"));
            }
        }
        return map;
    }

    /** Per request {number, adminorg, position}: the org persons of that person number in that admin org (and position when given). */
    default Map<String, Object> listDepEmpInfo(List<Map<String, Object>> requests) {
        Map<String, Object> data = new HashMap<>();
        for (Map<String, Object> request : requests) {
            List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("person.number", "=", request.get("number")),
                    new QFilter("adminorg", "=", request.get("adminorg"))));
            if (request.get("position") != null) {
                filters.add(new QFilter("position", "=", request.get("position")));
            }
            data.put(String.valueOf(request.get("number")), Store.query("hrpi_depemp", filters, null));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    default List<DynamicObject> listDataEmpOrgrelDys(List<Long> ids) {
        return Store.query("hrpi_empposorgrel", List.of(new QFilter("id", "in", ids)), null);
    }
}
