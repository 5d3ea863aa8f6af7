/*
 * Tests the export of archive-initialisation data and the batch import of archives. The export
 * test opens the archive list as a given user, clicks exportinitdata, follows the download action
 * to the written workbook and checks its header and rows. The refusal test covers a user without
 * data permission and an export with nothing left to write. The import test feeds two JSON rows to
 * BatchImporter and reads the saved archives back from Store.
 */
package kd.opmc.pmd.formplugin.web.exportinitdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImporter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class ExportAndImportTest extends HostTestBase {
    /**
     * The user must be set before the list opens, because what the export may return depends on
     * the current user.
     */
    private static ListView exportAs(long userId) {
        RequestContext.get().setCurrUserId(userId);
        ListView list = openList("bos_list", "pmd_perffile");
        list.click("exportinitdata");
        return list;
    }

    private static List<String> cells(Row row) {
        List<String> cells = new ArrayList<>();
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }

    @Test
    void j29ExportWritesTheRelationsThatCanStillGetAnArchive() throws Exception {
        ListView list = exportAs(1L);

        assertEquals("download", list.clientActions.get(0)[0]);
        String url = (String) list.clientActions.get(0)[1];
        // The file name is the text between the last '/' and the first '?'. For example,
        // ".../x/a.xlsx?t=1" gives "a.xlsx", and a URL without '?' would make substring throw.
        String file = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(HRExportDataHelper.exportDir(), file))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals(List.of("任职经历ID", "工号", "姓名", "组织人的行政组织ID", "行政组织编码", "行政组织名称", "岗位编码", "岗位名称",
                    "人事管理组织.编码", "绩效人员组编码"), cells(sheet.getRow(0)));
            // Relations 904 and 905 (depemp 504 and 505) are the ones written, so they are
            // expected to be the only current primary relations in the demo data without a current
            // archive.
            assertEquals(List.of("904", "P004", "赵六", "504", "AO04", "销售部", "POS03", "销售经理", "PO02", "1090_S"), cells(sheet.getRow(1)));
            assertEquals(List.of("905", "P001", "张三", "505", "AO02", "研发部", "POS02", "测试工程师", "PO01", "1090_S"), cells(sheet.getRow(2)));
            // getLastRowNum is zero-based, so 2 means the header plus exactly two data rows.
            assertEquals(2, sheet.getLastRowNum());
        }
    }

    @Test
    void exportIsRefusedWithoutDataPermissionAndWithoutData() {
        // User 3 is refused before any data is read, and gets only the permission error.
        assertEquals(List.of("error:请先配置绩效档案数据权限。"), exportAs(3L).notifications);

        // With both candidate relations deleted, the export finds nothing. User 2 then gets the
        // no-data error and no download action.
        Store.delete("hrpi_empposorgrel", 904L);
        Store.delete("hrpi_empposorgrel", 905L);
        ListView list = exportAs(2L);
        assertEquals(List.of("error:暂无可创建档案数据。"), list.notifications);
        assertTrue(list.clientActions.isEmpty());
    }

    @Test
    void j30BatchImportGivesEachRowOnePolicyRowDefaultOrItsOwn() throws ReflectiveOperationException {
        // The template's placeholders are rowNum, person number, admin-org number and an optional
        // suffix of extra fields. An empty suffix leaves a row with only organisation, group,
        // person and admin org.
        String row = "{\"rowNum\":%d,\"pmdorg\":{\"importprop\":\"number\",\"number\":\"PO01\"},\"pmdperson\":{\"importprop\":\"number\",\"number\":\"PG01\"},"
                + "\"person\":{\"importprop\":\"number\",\"number\":\"%s\"},\"adminorg\":{\"importprop\":\"number\",\"number\":\"%s\"}%s}";
        // The first row gives no policy. The second adds position POS02 and policy PL02, so both
        // policy cases are covered in one run.
        ImportLogger logger = BatchImporter.run("pmd_perffile", List.of(JSONObject.parseObject(String.format(row, 2, "P004", "AO04", "")),
                JSONObject.parseObject(String.format(row, 3, "P001", "AO02", ",\"position\":{\"importprop\":\"number\",\"number\":\"POS02\"},"
                        + "\"policyfield\":{\"importprop\":\"number\",\"number\":\"PL02\"}"))));

        // The import dialog hides radiofield1 and keyfields, so the user cannot choose them.
        assertEquals(Boolean.FALSE, BatchImporter.importView.visible.get("radiofield1"));
        assertEquals(Boolean.FALSE, BatchImporter.importView.visible.get("keyfields"));
        assertEquals(2, logger.imported);
        DynamicObject first = Store.query("pmd_perffile", List.of(new QFilter("depemp", "=", 504L)), null).get(0);
        DynamicObject second = Store.query("pmd_perffile", List.of(new QFilter("depemp", "=", 505L)), null).get(0);
        // A row with no policy gets one policy entry with 2001, the value of
        // PerffilePageConstants.DEFULTE_POLICY, and that entry carries the import row's rowNum, 2.
        assertEquals(2001L, first.getDynamicObjectCollection("policyentryentity").get(0).getLong("policy.id"));
        assertEquals(2, first.getDynamicObjectCollection("policyentryentity").get(0).getLong("rowNum"));
        // A row with its own policy gets exactly one entry, so the default is not added beside it.
        assertEquals(1, second.getDynamicObjectCollection("policyentryentity").size());
        assertEquals(2002L, second.getDynamicObjectCollection("policyentryentity").get(0).getLong("policy.id"));
    }
}
