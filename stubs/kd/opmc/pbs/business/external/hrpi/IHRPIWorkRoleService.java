// Stand-in for the performance base app's work-role service: direct superiors from hrpi_directsuperior.
package kd.opmc.pbs.business.external.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IHRPIWorkRoleService {
    static IHRPIWorkRoleService getInstance() { return new IHRPIWorkRoleService() { }; }

    default Map<Long, List<Map<String, Object>>> getDirectSuperior(List<Long> personIds) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (DynamicObject link : Store.query("hrpi_directsuperior", List.of(new QFilter("person", "in", personIds)), null)) {
            Map<String, Object> superior = new HashMap<>();
            superior.put("superior.name", link.get("superior.name"));
            superior.put("superior.headsculpture", link.get("superior.headsculpture"));
            result.computeIfAbsent(link.getLong("person.id"), k -> new ArrayList<>()).add(superior);
        }
        return result;
    }
}
