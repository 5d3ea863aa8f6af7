/*
 * Builds the data for the archive-initialisation export in two steps. First it collects the depemp
 * ids that already have a current archive not in status D. Then it selects the current primary
 * hrpi_empposorgrel rows whose depemp is not among them, as a DataSet with aliased columns. A
 * second query maps HR-organisation ids to their numbers, so the caller can fill the organisation
 * number column after reading the buid column.
 */
package kd.opmc.pmd.business.application.service.exportinitdata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 导出档案初始化数据应用服务
 */
public class ExportInItDataApplicationService {
    private static final ExportInItDataApplicationService INSTANCE = new ExportInItDataApplicationService();
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");
    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");
    /**
     * The aliases (empnumber, dempid, orgnumber, buid and so on) are the column names of the
     * returned DataSet, so readers of that DataSet depend on them.
     */
    private static final String SELECT_FIELDS = "id,person.number as empnumber,person.name as ermname,depemp.id as dempid,"
            + "adminorg.number as orgnumber,adminorg.name as orgname,position.number as posinumber,position.name as posiname,hrorg.id as buid";

    public static ExportInItDataApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * 尚无当前版本档案的组织人的当前主任职经历
     */
    public DataSet queryData() {
        QFilter perffileFilter = new QFilter("iscurrentversion", "=", "1");
        perffileFilter.and(new QFilter("billstatus", "!=", "D"));
        // A Set holds each depemp once, even when several archive rows share it.
        Set<Long> depempIds = Arrays.stream(PERFFILE_HELPER.query("depemp", new QFilter[]{perffileFilter}))
                .map(perffile -> perffile.getLong("depemp.id")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("isprimary", "=", "1"));
        // Excludes every relation whose depemp already has a current archive, so only people who
        // can still get one are exported.
        qFilter.and(new QFilter("depemp", "not in", depempIds));
        // The first argument names the DataSet.
        return EMPPOSORGREL_HELPER.queryDataSet("pmd_exportinitdata", SELECT_FIELDS, new QFilter[]{qFilter});
    }

    /**
     * 人事管理组织ID对应的编码
     */
    public Map<Long, String> queryOrgNumber(List<Long> orgIds) {
        // Ids with no matching bos_org row get no key, so callers see null for them on lookup.
        Map<Long, String> orgNumbers = new HashMap<>(16);
        for (DynamicObject org : ORG_HELPER.query("id,number", new QFilter[]{new QFilter("id", "in", orgIds)})) {
            orgNumbers.put(org.getLong("id"), org.getString("number"));
        }
        return orgNumbers;
    }
}
