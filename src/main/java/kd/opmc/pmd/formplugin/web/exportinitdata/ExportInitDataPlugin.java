/*
 * Exports candidate performance-file rows to a downloadable Excel file when the "exportinitdata"
 * operation finishes. afterDoOperation first checks the current user's authorized admin orgs and
 * stops with an error if the user has no full permission and no org at all. It then reads every
 * row from the application service into plain maps, replaces each business-unit id with its org
 * number, and passes the list to ListUtils.excute together with makeExcel. makeExcel writes the
 * workbook using the column layout from getExportHead and sends a one-time download URL to the
 * browser. Any exception during the export becomes a generic error notification plus a log entry.
 */
package kd.opmc.pmd.formplugin.web.exportinitdata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.attachment.DisposableUrlParam;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.common.utils.ListUtils;
import kd.opmc.pmd.business.application.service.exportinitdata.ExportInItDataApplicationService;

public class ExportInitDataPlugin extends AbstractFormPlugin {
    private static final ExportInItDataApplicationService EXPORT_INIT_DATA_APPLICATION_SERVICE = ExportInItDataApplicationService.getInstance();
    private static final Log LOG = LogFactory.getLog(ExportInitDataPlugin.class);
    /**
     * Limit passed to ListUtils.excute together with the full row list when handing rows to
     * makeExcel.
     */
    private static final int MAX_INIT = 60000;

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only this operation key triggers the export; every other operation passes through after
        // the superclass handling.
        if("exportinitdata".equals(operateKey)){
            try {
                AuthorizedOrgResultWithSub authorizedAdminOrgsWithSub = HRPermissionServiceHelper.getAuthorizedAdminOrgsWithSub(RequestContext.get().getCurrUserId(), "24E05ECYZ6K0",
                        "pmd_perffile", "47150e89000000ac", "affiliateadminorg");
                LOG.info("====AuthorizedOrgResultWithSub: {}",authorizedAdminOrgsWithSub);
                // With all-org permission the set is never built. Otherwise only an empty
                // authorized set blocks the export. The org ids do not filter the query below.
                if (!authorizedAdminOrgsWithSub.isHasAllOrgPerm()) {
                    Set<Long> authorizedAdminOrgIdSet = authorizedAdminOrgsWithSub.getHasPermOrgsWithSub().stream().map(OrgSubInfo::getOrgId).collect(Collectors.toSet());
                    if(authorizedAdminOrgIdSet.isEmpty()){
                        getView().showErrorNotification(ResManager.loadKDString("请先配置绩效档案数据权限。", "ExportInitDataPlugin_11", "opmc-pmd-formplugin"));
                        return;
                    }
                }
                DataSet rows = EXPORT_INIT_DATA_APPLICATION_SERVICE.queryData();
                // The DataSet is closed in both branches once it has been read, because its rows
                // are consumed only once.
                if (!rows.isEmpty()){
                    List<Map<String, Object>> exportDataList = new ArrayList<>(16);
                    List<Long> buIds = new ArrayList<>(16);
                    for (Row row : rows) {
                        Map<String, Object> exportData = new HashMap<>(16);

                        exportData.put("id",row.getString("id"));
                        exportData.put("empnumber",row.getString("empnumber"));
                        exportData.put("ermname",row.getString("ermname"));
                        exportData.put("dempid",row.getString("dempid"));
                        exportData.put("orgnumber",row.getString("orgnumber"));
                        exportData.put("orgname",row.getString("orgname"));
                        exportData.put("posinumber",row.getString("posinumber"));
                        exportData.put("posiname",row.getString("posiname"));
                        // Every row gets the same fixed performance-group code rather than a value
                        // from the query.
                        exportData.put("perfgroupid","1090_S");
                        // Stored as a Long for now and turned into an org number by the second
                        // loop, once every id is known and can be looked up in one query.
                        exportData.put("buid",row.getLong("buid"));

                        exportDataList.add(exportData);
                        buIds.add(row.getLong("buid"));
                    }
                    rows.close();
                    Map<Long,String> orgNumber = EXPORT_INIT_DATA_APPLICATION_SERVICE.queryOrgNumber(buIds);
                    for (Map<String, Object> exportData : exportDataList) {
                        // Lookup by the Long id. For example, buid 100 maps to its org number if
                        // the service returned one, and to "" if not, so the cell is never null.
                        exportData.put("buid", orgNumber.get(exportData.get("buid")) == null ? "" : orgNumber.get(exportData.get("buid")));
                    }
                    // makeExcel runs as the callback, so each list it is given becomes its own
                    // workbook and its own download action.
                    ListUtils.excute(exportDataList,MAX_INIT,this::makeExcel);
                }else {
                    getView().showErrorNotification(ResManager.loadKDString("暂无可创建档案数据。", "ExportInitDataPlugin_12", "opmc-pmd-formplugin"));
                    rows.close();
                }
            } catch (Exception exception) {
                // Catches failures from the permission call, the query and the Excel callback
                // alike, so the user sees one message while the cause is only logged.
                getView().showErrorNotification(ResManager.loadKDString("导出异常，请联系管理员。", "ExportInitDataPlugin_13", "opmc-pmd-formplugin"));
                LOG.error(exception);
            }
        }
    }

    private void makeExcel(List<Map<String, Object>> exportDataList) {
        // The file name ends in today's date as yyyyMMdd, so two exports on the same day get the
        // same name.
        String excelName = ResManager.loadKDString("导出数据_绩效档案导入数据_{0}","ExportInitDataPlugin_0", "opmc-pmd-formplugin",HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
        List<HRExportHeadObject> headDataList = getExportHead();

        try {
            // Map keys in exportDataList must match the head keys, or the column stays empty.
            String exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
            // An empty URL is skipped silently, with no download and no message.
            if (!HRStringUtils.isEmpty(exportUrl)) {
                DisposableUrlParam param = new DisposableUrlParam();
                param.setEntityNum(this.getView().getEntityId());
                // The helper returns a relative path, which is joined to the domain context URL
                // with a slash to form the absolute path the attachment service expects.
                param.setPath(UrlService.getDomainContextUrl() + '/' + exportUrl);
                param.setPermItem("4730fc9f000004ae");
                // No single record backs this file, so the primary key is set to 0.
                param.setPkId(0L);
                String attachUrl = AttachmentServiceHelper.genCustomAttachUrl(param);
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                // The client receives a "download" action, so the browser fetches the file without
                // leaving the form.
                clientViewProxy.addAction("download", attachUrl);
            }
        } catch (IOException e) {
            getView().showErrorNotification(ResManager.loadKDString("导出异常，请联系管理员。", "ExportInitDataPlugin_13", "opmc-pmd-formplugin"));
            LOG.error(e);
        }
    }


    /**
     * List order sets the column order in the sheet. Here buid comes before perfgroupid, although
     * the rows are filled in the other order. The first argument of each head must equal a key put
     * into the row maps in afterDoOperation.
     */
    private List<HRExportHeadObject> getExportHead() {
        List<HRExportHeadObject> headDataList = new ArrayList<>();

        headDataList.add(new HRExportHeadObject("id", ResManager.loadKDString("任职经历ID","ExportInitDataPlugin_1", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("empnumber", ResManager.loadKDString("工号","ExportInitDataPlugin_2", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("ermname", ResManager.loadKDString("姓名","ExportInitDataPlugin_3", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("dempid", ResManager.loadKDString("组织人的行政组织ID","ExportInitDataPlugin_4", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("orgnumber", ResManager.loadKDString("行政组织编码","ExportInitDataPlugin_5", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("orgname", ResManager.loadKDString("行政组织名称","ExportInitDataPlugin_6", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("posinumber", ResManager.loadKDString("岗位编码","ExportInitDataPlugin_7", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("posiname", ResManager.loadKDString("岗位名称","ExportInitDataPlugin_8", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("buid", ResManager.loadKDString("人事管理组织.编码","ExportInitDataPlugin_9", "opmc-pmd-formplugin")));
        headDataList.add(new HRExportHeadObject("perfgroupid", ResManager.loadKDString("绩效人员组编码","ExportInitDataPlugin_10", "opmc-pmd-formplugin")));

        return headDataList;
    }

}
