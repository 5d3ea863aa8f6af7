/*
 * Tests the archive list (pmd_perffile) and the views opened from it. These include the detail
 * opened from the name link, the history version tree list, the record list, lookup lists and the
 * organisation tree list. It also covers the messages that submit, audit, delete and the
 * archive-status revision give. Row visibility depends on the current user: in the demo data user
 * 1 sees archives 3001 and 3002, and user 2 also sees 3003. Server results for audit are scripted
 * through clickWithServer.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class PerffileBillListPluginTest extends HostTestBase {
    /**
     * The user is set before opening, because the rows are filtered by that user's permissions
     * when the list loads.
     */
    private static ListView perffileList(long userId) {
        RequestContext.get().setCurrUserId(userId);
        return openList("bos_list", "pmd_perffile");
    }

    private static List<String> errors(OperationResult result) {
        // Only the first validate-error group is read. The tests expect every message for one
        // operation to be in it.
        return result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().stream()
                .map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    private static TreeListView versionList(ListView list) {
        // hisversion opens the version list as the newest child, so lastChild finds it right after
        // the click.
        list.click("hisversion");
        return (TreeListView) lastChild(list);
    }

    @Test
    void j13NameClickOpensDetailEditableForDraftAndReadOnlyOtherwise() {
        ListView list = perffileList(2L);

        // Archive 3003 is a draft, so its detail opens in a new main tab, in EDIT status, with
        // fromPage "revise". Archive 3001 is not a draft and opens in VIEW.
        list.clickHyperLink("name", rowOf(list, 3003L));
        FormView draft = lastChild(list);
        assertEquals("pmd_perffile_detail", draft.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, draft.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("revise", draft.getFormShowParameter().getCustomParam("fromPage"));
        assertEquals(OperationStatus.EDIT, draft.getStatus());

        list.clickHyperLink("name", rowOf(list, 3001L));
        assertEquals(OperationStatus.VIEW, lastChild(list).getStatus());
        // The title is the fixed prefix, a hyphen and the person's name.
        assertEquals("个人绩效档案-张三", lastChild(list).title);
    }

    @Test
    void j14ListShowsOnlyArchivesOfPermittedPmdorgs() {
        assertEquals(List.of(3001L, 3002L), ids(perffileList(1L).rows));
    }

    @Test
    void allOrgUserAndTheAppHomeSeeEveryArchive() {
        assertEquals(List.of(3001L, 3002L, 3003L), ids(perffileList(2L).rows));

        // User 2 is still signed in here, so showing the list from epa_apphome returns the same
        // three rows as the plain list.
        FormView home = open("epa_apphome", null);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("pmd_perffile");
        home.showForm(parameter);
        assertEquals(List.of(3001L, 3002L, 3003L), ids(((ListView) lastChild(home)).rows));
    }

    @Test
    void j15ListsFixTheirLeadingColumnsAndLookupDropsTheNameLink() {
        ListView list = perffileList(1L);
        // On the archive list, name and billno are fixed columns, but pmdorg.name is not.
        assertTrue(list.columns.get("name").fixed && list.columns.get("billno").fixed && !list.columns.get("pmdorg.name").fixed);
        assertTrue(list.columns.get("name").hyperlink);
        assertTrue(versionList(list).columns.get("hisversion").fixed);
        assertTrue(((ListView) openList("bos_list", "pmd_perffilemodify")).columns.get("pmdfile.billno").fixed);
        assertTrue(((ListView) openList("bos_list", "pmd_perffilechange")).columns.get("processstatus").fixed);

        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId("pmd_perffile");
        lookup.setLookUp(true);
        // Opened as a lookup (bos_listf7 with setLookUp), the archive list drops the name link,
        // and the history list drops the person.name link.
        assertFalse(((ListView) FormView.open(lookup, null)).columns.get("name").hyperlink);
        lookup.setBillFormId("pmd_perffilehislist");
        assertFalse(((ListView) FormView.open(lookup, null)).columns.get("person.name").hyperlink);
    }

    @Test
    void j16PersonFilterDropsItsEmptyValueOrBranch() {
        // This archive has no person and is current, so it would match the empty-value branch of
        // the filter if that branch were kept.
        DynamicObject noPerson = new DynamicObject("pmd_perffile");
        noPerson.set("billno", "P009");
        noPerson.set("iscurrentversion", "1");
        Store.save(noPerson);
        RequestContext.get().setCurrUserId(2L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("pmd_perffile");
        parameter.getListFilterParameter().getQFilters().add(new QFilter("person.name", "=", "王五").or(new QFilter("person.name", "=", QEmptyValue.value)));

        // Only 3003 comes back, so the OR branch testing person.name for the empty value was
        // removed before querying.
        assertEquals(List.of(3003L), ids(((ListView) FormView.open(parameter, null)).rows));
    }

    @Test
    void j17HisversionOpensTheVersionTreeListAndModifyrecordTheRecordList() {
        ListView list = perffileList(1L);
        TreeListView versions = versionList(list);
        assertEquals("pmd_perffilehislist", versions.getEntityId());
        // For user 1 the version list shows only 3004.
        assertEquals(List.of(3004L), ids(versions.rows));

        list.click("modifyrecord");
        assertEquals("pmd_perffilemodify", lastChild(list).getEntityId());
    }

    @Test
    void submitErrorsGetTheFixedTextAndBillNumbersWhenSeveral() {
        ListView list = perffileList(1L);
        list.select(rowOf(list, 3001L));
        // With one row selected the message has no bill number. With several, each message starts
        // with the bill number and a colon.
        assertEquals(List.of("仅支持提交“暂存”状态的单据。"), errors(list.invokeOperation("submit")));

        list.select(rowOf(list, 3001L), rowOf(list, 3002L));
        assertEquals(List.of("P001:仅支持提交“暂存”状态的单据。", "P002:仅支持提交“暂存”状态的单据。"), errors(list.invokeOperation("submit")));
    }

    @Test
    void auditTipsUseTheLicenceWordingAndShowCertificateWarnings() {
        ListView list = perffileList(1L);
        list.select(rowOf(list, 3002L));
        // A server error with ErrorLevel.Error gives a failure notice plus the licence-limit
        // error. A Warning gives only the approaching-limit tip.
        assertEquals(List.of("error:审核失败。", "error:目标与绩效管理应用分组许可占用数量已超出购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。"),
                clickWithServer(list, "audit", (key, result) -> result.addError(3002L, "P002", "error", ErrorLevel.Error)));
        assertEquals(List.of("tip:目标与绩效管理应用分组许可占用数量即将达到购买数量上限，请联系系统管理员及时补充许可购买数量。"),
                clickWithServer(list, "audit", (key, result) -> result.addError(3002L, "P002", "error", ErrorLevel.Warning)));
        // A message starting with filecertwarn counts as success: the rest of the text after that
        // prefix is shown as a separate tip.
        assertEquals(List.of("success:审核成功。", "tip:许可证书将于30天后到期"),
                clickWithServer(list, "audit", (key, result) -> result.setMessage("filecertwarn许可证书将于30天后到期")));
        // After that successful audit, Store holds status "C" for 3002.
        assertEquals("C", Store.get("pmd_perffile", 3002L).getString("billstatus"));
    }

    @Test
    void deleteClearsTheSelectionAndRefreshes() {
        ListView list = perffileList(2L);
        list.select(rowOf(list, 3003L));
        // The delete removes 3003 from Store, reloads the rows and clears the selection.
        list.click("donothing_delete");

        assertNull(Store.get("pmd_perffile", 3003L));
        assertEquals(List.of(3001L, 3002L), ids(list.rows));
        assertTrue(list.getSelectedRows().isEmpty());
    }

    @Test
    void modifyArchivesStatusOpensTheRevisionForOneAuditedArchiveOnly() {
        ListView list = perffileList(1L);
        // There are three refusals in a row. With no selection and with two rows, the notice is
        // that batch operation is not supported. With unaudited 3002, revising is refused. None of
        // them opens a child form.
        list.click("modifyarchivesstatus");
        list.select(rowOf(list, 3001L), rowOf(list, 3002L));
        list.click("modifyarchivesstatus");
        list.select(rowOf(list, 3002L));
        list.click("modifyarchivesstatus");
        assertEquals(List.of("tip:功能不支持批量操作。", "tip:功能不支持批量操作。", "tip:档案未审核，不支持修订考核状态。"), list.notifications);
        assertTrue(list.children.isEmpty());

        list.select(rowOf(list, 3001L));
        // For the audited 3001 the revision opens as a modal, with the archive id passed in the
        // perffileId custom parameter.
        list.click("modifyarchivesstatus");
        FormView modify = lastChild(list);
        assertEquals(ShowType.Modal, modify.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(3001L, (Long) modify.getFormShowParameter().getCustomParam("perffileId"));
    }

    @Test
    void j18VersionNameClickOpensThatVersionReadOnly() {
        TreeListView versions = versionList(perffileList(1L));
        // Row 0 of the version list is 3004. Its name link opens the same detail form as the main
        // list, but always in VIEW, with fromPage "openVersionPage".
        versions.clickHyperLink("name", 0);

        FormView version = lastChild(versions);
        assertEquals("pmd_perffile_detail", version.getFormShowParameter().getFormId());
        assertEquals(3004L, version.getModel().getDataEntity().getLong("id"));
        assertEquals(OperationStatus.VIEW, version.getStatus());
        assertEquals("openVersionPage", version.getFormShowParameter().getCustomParam("fromPage"));
    }

    @Test
    void j19OrgNodeClickShowsArchivesOfThatOrgAndItsSubOrgsWhenIncluded() {
        TreeListView tree = openList("pmd_perffiletreelist", "pmd_perffilehislist");
        // Without chkincludechild, node 202 lists only archives of that organisation.
        tree.clickNode("202");
        assertEquals(List.of(3001L), ids(tree.rows));

        // The checkbox counts only at the next node click, which then adds 3002 and 3004 from
        // sub-organisations.
        tree.getModel().setValue("chkincludechild", Boolean.TRUE);
        tree.clickNode("202");
        assertEquals(List.of(3001L, 3002L, 3004L), ids(tree.rows));
    }

    @Test
    void treeListShowsOnlyPermittedAdminOrgsUnlessAllOrg() {
        TreeListView tree = openList("pmd_perffiletreelist", "pmd_perffilehislist");
        tree.getModel().setValue("chkincludechild", Boolean.TRUE);
        tree.clickNode("201");
        assertEquals(List.of(3001L, 3002L, 3004L), ids(tree.rows));

        // The user changes without reopening the tree, so permissions are applied again on each
        // node click. User 2 also sees 3003.
        RequestContext.get().setCurrUserId(2L);
        tree.clickNode("201");
        assertEquals(List.of(3001L, 3002L, 3003L, 3004L), ids(tree.rows));
    }

    @Test
    void treeFilterButtonOpensTheFloatingOrgFilter() {
        TreeListView tree = openList("pmd_perffiletreelist", "pmd_perffilehislist");
        // The filter opens as a floating form anchored to btntreefilter, without a title, and with
        // chkshowdisable passed as the string "false".
        tree.click("btntreefilter");

        FormView filter = lastChild(tree);
        assertEquals("pmd_orgtreefiter", filter.getFormShowParameter().getFormId());
        assertEquals(ShowType.Floating, filter.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("btntreefilter", filter.getFormShowParameter().getOpenStyle().targetKey);
        assertEquals("false", filter.getFormShowParameter().getCustomParam("chkshowdisable"));
        assertFalse(filter.getFormShowParameter().isShowTitle());
    }
}
