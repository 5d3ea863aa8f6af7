/*
 * Singleton that answers whether any pmd_perffile record matches a caller-built filter, passing
 * the filter unchanged to one shared HRBaseServiceHelper bound to that entity.
 */
package kd.opmc.pmd.business.application.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 个人绩效档案应用服务
 */
public class PerffileApplicationService {
    private static final PerffileApplicationService INSTANCE = new PerffileApplicationService();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

    public static PerffileApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * 是否存在满足条件的档案
     */
    public boolean isExists(QFilter qFilter) {
        return HELPER.isExists(qFilter);
    }
}
