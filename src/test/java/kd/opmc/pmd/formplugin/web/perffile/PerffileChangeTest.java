/*
 * Tests the archive-status revision form (pmd_perffilemodify) and the change-confirmation task
 * list and forms (pmd_perffilechange). It covers how each form is filled from the archive or task.
 * It covers which toolbar items are hidden or refused for a task's status and kind, and how saving
 * refreshes the list that opened the form. Demo tasks used: 6001 (creates an archive, pending),
 * 6002 (makes an archive invalid), 6003 (an archive that no longer exists) and 6004 (already
 * handled). Refused actions are checked by recording every server operation key.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class PerffileChangeTest extends HostTestBase {
    private static ListView changeList() {
        return openList("bos_list", "pmd_perffilechange");
    }

    private static FormView changeDetail(ListView list, long taskId) {
        list.clickHyperLink("number", rowOf(list, taskId));
        return lastChild(list);
    }

    /**
     * The field value must be a DynamicObject. An empty field gives null, and this helper then
     * throws NullPointerException.
     */
    private static long id(FormView view, String key) {
        return ((DynamicObject) view.getModel().getValue(key)).getLong("id");
    }

    /**
     * The control must be a FieldEdit, otherwise the cast throws.
     */
    private static boolean mustInput(FormView view, String key) {
        return ((FieldEdit) view.getControl(key)).mustInput;
    }

    @Test
    void j20RevisionFormIsFilledFromTheArchiveAndItsSaveIsReportedOnTheRefreshedList() {
        ListView list = openList("bos_list", "pmd_perffile");
        list.select(rowOf(list, 3001L));
        // The revision form is filled from archive 3001: the archive itself, old status "1",
        // person 301 and employee 401. The new status defaults to 2, and the normalarchives option
        // is hidden.
        list.click("modifyarchivesstatus");
        FormView modify = lastChild(list);
        assertEquals("修订考核状态", modify.title);
        assertEquals(3001L, id(modify, "pmdfile"));
        assertEquals("1", modify.getModel().getValue("oldarchivesstatus"));
        assertEquals(301L, id(modify, "person"));
        assertEquals(401L, id(modify, "employee"));
        assertEquals(2, modify.getModel().getValue("newarchivesstatus"));
        assertEquals(Boolean.FALSE, modify.visible.get("normalarchives"));

        // Deleting 3002 before saving shows that the list reloads after the save, since only 3001
        // is left afterwards.
        Store.delete("pmd_perffile", 3002L);
        FormView.serverOperation = (key, result) -> result.setMessage("filecertwarn许可证书将于30天后到期");
        // The save's filecertwarn message turns into a success notice plus a separate tip, and
        // both land on the list that opened the form.
        modify.click("savemofify");
        assertEquals(List.of("success:修订成功", "tip:许可证书将于30天后到期"), list.notifications);
        assertEquals(List.of(3001L), ids(list.rows));
        list.click("modifyrecord");
        // The new revision record points back at archive 3001.
        assertEquals(3001L, ((ListView) lastChild(list)).rows.get(0).getLong("pmdfile.id"));
    }

    @Test
    void revisingACancelledArchiveDefaultsToNormal() {
        // For an archive in status "2", the new status defaults to 1 and the cancelarchives option
        // is hidden. This is the reverse of the status-"1" case above.
        Store.get("pmd_perffile", 3001L).set("archivesstatus", "2");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("pmd_perffilemodify");
        parameter.setCustomParam("perffileId", 3001L);
        FormView modify = FormView.open(parameter, null);

        assertEquals(1, modify.getModel().getValue("newarchivesstatus"));
        assertEquals(Boolean.FALSE, modify.visible.get("cancelarchives"));
    }

    @Test
    void j21TaskNumberOpensTheChangeDetailReadOnly() {
        // The task number link opens pmd_perffilechangedetail in a new main tab, in VIEW, for the
        // clicked task.
        FormView detail = changeDetail(changeList(), 6001L);

        assertEquals("pmd_perffilechangedetail", detail.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, detail.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, detail.getStatus());
        assertEquals(6001L, detail.getModel().getDataEntity().getLong("id"));
    }

    @Test
    void leaveTaskWhoseArchiveIsGoneShowsTheExpiredTipWhateverRowIsSelected() {
        ListView list = changeList();
        list.select(rowOf(list, 6001L));
        // The clicked row's task is checked, not the selected row's. Task 6003's archive is gone,
        // so only the tip appears and nothing opens.
        list.clickHyperLink("number", rowOf(list, 6003L));

        assertEquals(List.of("tip:任务对应的档案已失效，创建失败。"), list.notifications);
        assertTrue(list.children.isEmpty());
    }

    @Test
    void j22CancelOfAPendingTaskRefreshesTheList() {
        ListView list = changeList();
        list.select(rowOf(list, 6001L));
        // Task 6004 is deleted before the cancel, and the rows then drop it, which shows the
        // cancel reloads the list.
        Store.delete("pmd_perffilechange", 6004L);
        list.click("tblcancel");

        assertEquals(List.of(6001L, 6002L, 6003L), ids(list.rows));
    }

    @Test
    void toolbarRefusesMissingOrSeveralRowsDoneTasksAndTheWrongMode() {
        List<String> operations = new ArrayList<>();
        // Every key that reaches the server is recorded, so an empty list at the end proves all
        // eight refusals happened before any server call.
        FormView.serverOperation = (key, result) -> operations.add(key);
        ListView list = changeList();
        // The eight clicks give the eight notices in order. No selection and two rows are refused
        // first. Done task 6004 is refused for tbladd and for tblcancel. Entry task 6002 refuses
        // tbladd, and 6001 refuses tblleave. Task 6003 gets the expired tip for both tblleave and
        // confirmchange.
        list.click("tbladd");
        list.select(0, 1);
        list.click("tbladd");
        list.select(rowOf(list, 6004L));
        list.click("tbladd");
        list.click("tblcancel");
        list.select(rowOf(list, 6002L));
        list.click("tbladd");
        list.select(rowOf(list, 6001L));
        list.click("tblleave");
        list.select(rowOf(list, 6003L));
        list.click("tblleave");
        list.click("confirmchange");

        assertEquals(List.of("tip:请选择要执行的数据。", "tip:功能不支持批量操作。", "tip:仅支持操作“待处理”状态的任务。", "tip:仅支持作废“待处理”状态的任务。",
                "tip:该任务不支持创建档案。", "tip:该任务不支持失效档案。", "tip:任务对应的档案已失效，创建失败。", "tip:任务对应的档案已失效，创建失败。"), list.notifications);
        assertTrue(operations.isEmpty());
    }

    @Test
    void j23ChangeDetailHidesItemsByStatusAndModeAndOpensTheChangeDialog() {
        ListView list = changeList();
        FormView entry = changeDetail(list, 6001L);
        // Null means tbladd was never hidden. Entry task 6001 hides only tblleave, the other task
        // kind (6002) hides tbladd, and done task 6004 hides tblcancel.
        assertEquals(Boolean.FALSE, entry.visible.get("tblleave"));
        assertEquals(null, entry.visible.get("tbladd"));
        assertEquals(Boolean.FALSE, changeDetail(list, 6002L).visible.get("tbladd"));
        FormView done = changeDetail(list, 6004L);
        assertEquals(Boolean.FALSE, done.visible.get("tblcancel"));

        // tbladd opens pmd_perffilechange as a modal for the same task, with a caption that
        // depends on the task kind. tblleave on 6002 gives the other caption.
        entry.click("tbladd");
        FormView dialog = lastChild(entry);
        assertEquals("pmd_perffilechange", dialog.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, dialog.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("确认创建绩效档案", dialog.getFormShowParameter().getCaption());
        assertEquals(6001L, dialog.getModel().getDataEntity().getLong("id"));

        FormView leave = changeDetail(list, 6002L);
        leave.click("tblleave");
        assertEquals("确认失效档案", lastChild(leave).getFormShowParameter().getCaption());

        // Cancel from EDIT puts the detail back in VIEW.
        entry.setStatus(OperationStatus.EDIT);
        entry.click("tblcancel");
        assertEquals(OperationStatus.VIEW, entry.getStatus());
    }

    @Test
    void j24EntryTaskDialogShowsEntryFieldsWithDefaults() {
        // The entry-task dialog hides the leave-save button and the b-side depemp, and makes
        // perforga, bsed and affiliateorga mandatory. Defaults come from the relation: position
        // 603, admin org 204, group 1001 and policy 2001. Those last two equal
        // PerffilePageConstants.DEFULTE_PMDPERSON and DEFULTE_POLICY. The defaults leave the model
        // unchanged.
        FormView dialog = open("pmd_perffilechange", 6001L);

        assertEquals(Boolean.FALSE, dialog.visible.get("leavesave"));
        assertEquals(Boolean.FALSE, dialog.visible.get("depempb"));
        assertTrue(mustInput(dialog, "perforga") && mustInput(dialog, "bsed") && mustInput(dialog, "affiliateorga"));
        assertEquals(603L, id(dialog, "position"));
        assertEquals(204L, id(dialog, "adminorg"));
        assertEquals(1001L, id(dialog, "empgroup"));
        assertEquals(2001L, id(dialog, "assesspolicy"));
        assertEquals("1", dialog.getModel().getValue("archivestatus"));
        assertEquals("档案变动确认", dialog.title);
        assertTrue(dialog.tips.containsKey("perforga") && dialog.tips.containsKey("empgroup"));
        assertFalse(dialog.getModel().isDataChanged());
    }

    @Test
    void affiliateOrgOtherThanTheRelationsAdminOrgMarksTheArchiveManaged() {
        FormView dialog = open("pmd_perffilechange", 6001L);
        // ismanaged follows the affiliate organisation. A value of 202, which differs from the
        // relation's admin org 204, sets it to true, and setting it back to 204 clears it.
        dialog.getModel().setValue("affiliateorga", 202L);
        assertEquals(Boolean.TRUE, dialog.getModel().getValue("ismanaged"));
        dialog.getModel().setValue("affiliateorga", 204L);
        assertEquals(Boolean.FALSE, dialog.getModel().getValue("ismanaged"));
    }

    @Test
    void j25LeaveTaskDialogTakesTheCurrentArchiveAndLocksIt() {
        // The leave-task dialog hides btnsave and the a-side depemp, and makes perforgb and bsled
        // mandatory. Group, policy and status come from the current archive, and the group and
        // perforgb fields are locked.
        FormView dialog = open("pmd_perffilechange", 6002L);

        assertEquals(Boolean.FALSE, dialog.visible.get("btnsave"));
        assertEquals(Boolean.FALSE, dialog.visible.get("depempa"));
        assertTrue(mustInput(dialog, "perforgb") && mustInput(dialog, "bsled"));
        assertEquals(1001L, id(dialog, "empgroup"));
        assertEquals(Boolean.FALSE, dialog.getModel().getValue("ismanaged"));
        assertEquals(2001L, id(dialog, "assesspolicy"));
        assertEquals("1", dialog.getModel().getValue("archivestatus"));
        assertEquals(Boolean.FALSE, dialog.enabled.get("empgroup"));
        assertEquals(Boolean.FALSE, dialog.enabled.get("perforgb"));
    }

    @Test
    void j26AddsaveStoresTheTaskClosesTheDetailAndRefreshesTheList() {
        ListView list = changeList();
        FormView detail = changeDetail(list, 6001L);
        detail.click("tbladd");
        FormView dialog = lastChild(detail);
        BasedataEdit empgroup = dialog.getControl("empgroup");
        // Opening the group picker lists only group 1001.
        empgroup.click();
        assertEquals(List.of(1001L), ids(empgroup.f7Rows));
        dialog.getModel().setValue("affiliateorga", 202L);
        // btnsave stores the task, closes the detail that opened the dialog, updates the list
        // row's affiliate org to 202, and leaves the dialog model unchanged.
        dialog.click("btnsave");

        assertTrue(detail.closed);
        assertEquals(202L, list.rows.get(rowOf(list, 6001L)).getLong("affiliateorga.id"));
        assertFalse(dialog.getModel().isDataChanged());
    }

    @Test
    void leavesaveOpenedFromTheListRefreshesTheList() {
        ListView list = changeList();
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("pmd_perffilechange");
        parameter.setPkId(6002L);
        // Here the dialog is opened straight from the list, so leavesave refreshes that list, does
        // not close it, and the new bsled shows in the task's row.
        list.showForm(parameter);
        FormView dialog = lastChild(list);
        dialog.getModel().setValue("bsled", Store.value("bsled", "2026-12-31"));
        dialog.click("leavesave");

        assertFalse(list.closed);
        assertEquals(Store.value("bsled", "2026-12-31"), list.rows.get(rowOf(list, 6002L)).getDate("bsled"));
    }
}
