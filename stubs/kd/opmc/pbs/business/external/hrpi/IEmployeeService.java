// Stand-in for the performance base app's employee service, over the store's employees (hrpi_employee).
package kd.opmc.pbs.business.external.hrpi;

import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public interface IEmployeeService {
    static IEmployeeService getInstance() { return new IEmployeeService() { }; }

    default Map<String, Object> getEmployee(Long employeeId) {
        DynamicObject employee = Store.get("hrpi_employee", employeeId);
        return employee == null ? new HashMap<>() : new HashMap<>(employee.getValues());
    }
}
