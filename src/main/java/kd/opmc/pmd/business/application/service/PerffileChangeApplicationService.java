/*
 * Singleton that reads pmd_perffilechange records by id and finds the pmd_perffile archive for a
 * depemp. Each entity has its own shared helper. Callers use the same instance, and neither method
 * keeps state between calls.
 */
package kd.opmc.pmd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案变动确认应用服务
 */
public class PerffileChangeApplicationService {
    private static final PerffileChangeApplicationService INSTANCE = new PerffileChangeApplicationService();
    private static final HRBaseServiceHelper CHANGE_HELPER = new HRBaseServiceHelper("pmd_perffilechange");
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");

    public static PerffileChangeApplicationService getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadSingle(Long id) {
        return CHANGE_HELPER.loadSingle(id);
    }

    /**
     * 组织人的当前版本档案（未失效，含考核政策分录），没有时返回null
     */
    public DynamicObject queryPerffileByDepempId(Long depempId) {
        QFilter qFilter = new QFilter("depemp", "=", depempId);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("billstatus", "!=", "D"));
        // The select list brings back the policy entry rows, so callers can read policyentryentity
        // without loading the archive a second time.
        DynamicObject[] perffiles = PERFFILE_HELPER.query("id,pmdperson,isescrow,archivesstatus,policyentryentity.policy", new QFilter[]{qFilter});
        // Only the first matching row is used. An empty result gives null, so every caller must
        // check for null before reading fields.
        return perffiles.length == 0 ? null : perffiles[0];
    }
}
