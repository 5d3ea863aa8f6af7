/*
 * Singleton that returns the epa_actevalobj rows tied to one archive, through a shared helper
 * bound to that entity.
 */
package kd.opmc.pmd.business.application.service.evaluobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案的考核对象应用服务
 */
public class PerfFileEvaluObjectApplicationService {
    private static final PerfFileEvaluObjectApplicationService INSTANCE = new PerfFileEvaluObjectApplicationService();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("epa_actevalobj");

    public static PerfFileEvaluObjectApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * 档案（boid）已有考核结果的考核对象
     */
    public DynamicObject[] queryByPerfBoId(Long perfBoId) {
        // The perffile field is matched against the archive's boid, so rows for any version with
        // that boid match.
        QFilter qFilter = new QFilter("perffile", "=", perfBoId);
        // Rows with a null score are dropped, so an archive whose objects have no score yet gives
        // no rows.
        qFilter.and(new QFilter("score", "is not null", null));
        return HELPER.query("id,score,activity", new QFilter[]{qFilter});
    }
}
