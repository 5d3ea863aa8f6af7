/*
 * Checks the pmd_perffile_detail form against archives 3001, 3002 and 3003 held in Store. Each
 * test opens a view through the base class's open, acts through clicks, model values and
 * message-box answers, then asserts on the view's title, labels, visibility, notifications and on
 * the billstatus written back to Store. Two helpers set up shared states: three employment rows
 * (901 plus the picked 905 and 906), or a submit of 3003 with a chosen bsed. Across the tests,
 * billstatus moves from A to B on submit, from B to A on unsubmit and from B to C on a successful
 * audit.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class PerffileDetailEditTest extends HostTestBase {
    /**
     * Casts the control to Label, so a key bound to another control type throws ClassCastException
     * instead of failing the assertion.
     */
    private static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).text;
    }

    @Test
    void j7OpenDetailShowsHeaderSuperiorTitleEntriesAndStaysUnchanged() {
        // Archive 3001 exercises the filled branch: header labels, a visible superior and a locked
        // first employment row.
        FormView detail = open("pmd_perffile_detail", 3001L);

        assertEquals("个人绩效档案-张三", detail.title);
        assertEquals("张三", label(detail, "labelapname"));
        assertEquals("全职", label(detail, "emplyeetype"));
        assertEquals("在职", label(detail, "labelaptest"));
        assertEquals("华东绩效组织", label(detail, "labelapgroup"));
        assertEquals("孙七", label(detail, "superiorname"));
        assertEquals(Boolean.TRUE, detail.visible.get("superior"));
        assertEquals("preset", detail.controlMetadata.get("resultentryentity").get("columnResizeMode"));
        assertEquals(Boolean.TRUE, detail.visible.get("insertdata_his"));
        // With only its original row, row 0 of empentryentity is locked; j8 shows the lock lifts
        // once more rows are added.
        assertTrue(((EntryGrid) detail.getControl("empentryentity")).lockedRows.contains(0));
        DynamicObjectCollection activities = detail.getModel().getEntryEntity("activityentryentity");
        assertEquals(2, activities.size());
        assertEquals(4002L, activities.get(0).getLong("activity.id"));
        assertEquals(2, detail.getModel().getEntryEntity("resultentryentity").size());
        // Loading the header and both entries on open must not leave the model marked as changed.
        assertFalse(detail.getModel().isDataChanged());

        // Record 3003 covers the hidden branch, where both labelapcompany and companyicon report
        // FALSE.
        FormView noCompany = open("pmd_perffile_detail", 3003L);
        assertEquals(Boolean.FALSE, noCompany.visible.get("labelapcompany"));
        assertEquals(Boolean.FALSE, noCompany.visible.get("companyicon"));
    }

    /** The archive of 张三 with the relations 905 and 906 added as rows 1 and 2 (J8). */
    private static FormView detailWithThreeRows() {
        FormView detail = open("pmd_perffile_detail", 3001L);
        // The click opens the empposorg picker, and pick appends one row per id after the existing
        // row 0.
        detail.click("adddepempperson");
        ((BasedataEdit) detail.getControl("empposorg")).pick(905L, 906L);
        return detail;
    }

    /**
     * Reads detail.confirm before answering, so the returned text is the one raised by the delete
     * click.
     */
    private static String deleteRows(FormView detail, int... rows) {
        ((EntryGrid) detail.getControl("empentryentity")).selectRows(rows);
        detail.click("deleteentry");
        String confirm = detail.confirm;
        // Answering Yes carries out the deletion; in j9 the grid goes from 3 rows to 3 - 2 = 1.
        detail.answer(MessageBoxResult.Yes);
        return confirm;
    }

    private static FormView submitWithBsed(String bsed) {
        FormView detail = open("pmd_perffile_detail", 3003L);
        // Store.value turns a "yyyy-MM-dd" string into a java.util.Date, the same form in which
        // Store loads dates.
        detail.getModel().setValue("bsed", Store.value("bsed", bsed));
        detail.click("submit");
        return detail;
    }

    @Test
    void j8AddEmploymentRowsOffersOtherCurrentRelationsOfThePersonAndAddsThePicked() {
        FormView detail = open("pmd_perffile_detail", 3001L);
        detail.click("adddepempperson");
        BasedataEdit empposorg = detail.getControl("empposorg");
        assertTrue(empposorg.f7.isMultiSelect());
        // The picker lists only 905 and 906; relation 901, already in row 0, is not offered again.
        assertEquals(List.of(905L, 906L), ids(empposorg.f7Rows));

        empposorg.pick(905L, 906L);
        DynamicObjectCollection rows = detail.getModel().getEntryEntity("empentryentity");
        // Rows keep the existing row first, then the picked ids in pick order.
        assertEquals(List.of(901L, 905L, 906L), List.of(rows.get(0).getLong("empposorgrel.id"),
                rows.get(1).getLong("empposorgrel.id"), rows.get(2).getLong("empposorgrel.id")));
        assertFalse(((EntryGrid) detail.getControl("empentryentity")).lockedRows.contains(0));
        // The empposorg field is empty again after the pick, so it does not hold the last
        // selection.
        assertEquals(null, detail.getModel().getValue("empposorg"));
    }

    @Test
    void j9DeleteConfirmsWithTheCountAndDeletesTheSelectedRows() {
        FormView detail = detailWithThreeRows();

        // Two selected rows give a count of 2 in the message, which contains a \r\n line break.
        assertEquals("删除选中的2条记录后将无法恢复，\r\n确定要删除该记录吗？", deleteRows(detail, 1, 2));
        assertEquals(1, detail.getModel().getEntryEntity("empentryentity").size());
    }

    @Test
    void deleteKeepsTheLastRowAndThePrimaryRow() {
        FormView detail = detailWithThreeRows();
        // Selecting all three rows is refused with a tip, and no row is removed.
        deleteRows(detail, 0, 1, 2);
        assertEquals("tip:绩效档案需至少关联一条任职经历，删除失败。", detail.notifications.get(0));
        // Deleting row 0 with row 2 is refused because row 0 is the primary row; the tip lands at
        // index 1, so notifications build up across clicks.
        deleteRows(detail, 0, 2);
        assertEquals("tip:主考核任职不支持删除。", detail.notifications.get(1));
        // Both attempts were refused even though each was answered Yes, so all 3 rows remain.
        assertEquals(3, detail.getModel().getEntryEntity("empentryentity").size());
    }

    @Test
    void j10SubmitIsCancelledWhenTheArchiveStartsBeforeTheWorkRelation() {
        // A bsed of 2020-05-31 is one day earlier than the day the next test accepts, 2020-06-01.
        // It raises a single error and leaves billstatus at A.
        FormView detail = submitWithBsed("2020-05-31");

        assertEquals(List.of("error:“档案生效日期”应晚于“工作经历开始日期”。"), detail.notifications);
        assertEquals("A", Store.get("pmd_perffile", 3003L).getString("billstatus"));
    }

    @Test
    void submitOnTheWorkRelationsStartDayTakesStartAndEndFromBsedAndBsled() {
        // The same day as the work relation's start passes, so the boundary day is accepted.
        FormView detail = submitWithBsed("2020-06-01");

        assertEquals("B", Store.get("pmd_perffile", 3003L).getString("billstatus"));
        // Submit copies bsed into startdate; the audit button then shows, as it does for any
        // status-B record.
        assertEquals(Store.value("bsed", "2020-06-01"), detail.getModel().getValue("startdate"));
        assertEquals(Boolean.TRUE, detail.visible.get("audit"));
    }

    @Test
    void j11TickingPrimaryOnAnotherRowUnticksTheOthersAndMovesEmpposrel() {
        FormView detail = detailWithThreeRows();
        // The trailing 1 is the entry row index, so the primary flag is set on relation 905.
        detail.getModel().setValue("isprimary", Boolean.TRUE, 1);

        DynamicObjectCollection rows = detail.getModel().getEntryEntity("empentryentity");
        assertFalse(rows.get(0).getBoolean("isprimary"));
        assertTrue(rows.get(1).getBoolean("isprimary"));
        // The header's empposrel follows the newly primary row (905) and no longer holds 901.
        assertEquals(905L, detail.getModel().getDataEntity().getLong("empposrel.id"));
    }

    @Test
    void j12UnsubmitShowsTheDraftToolbarAndReturnsToEditStatus() {
        FormView detail = open("pmd_perffile_detail", 3002L);
        // Forcing VIEW first makes the switch to EDIT after unsubmit observable.
        detail.setStatus(OperationStatus.VIEW);
        detail.click("unsubmit");

        assertEquals("A", Store.get("pmd_perffile", 3002L).getString("billstatus"));
        assertEquals(Boolean.TRUE, detail.visible.get("submit"));
        assertEquals(OperationStatus.EDIT, detail.getStatus());
    }

    @Test
    void toolbarFollowsBillstatus() {
        // The toolbar maps status to buttons: A (3003) shows submit, B (3002) shows audit but not
        // submit, and C (3001) hides audit and shows insertdata_his.
        assertEquals(Boolean.TRUE, open("pmd_perffile_detail", 3003L).visible.get("submit"));
        FormView submitted = open("pmd_perffile_detail", 3002L);
        assertEquals(Boolean.TRUE, submitted.visible.get("audit"));
        assertEquals(Boolean.FALSE, submitted.visible.get("submit"));
        FormView audited = open("pmd_perffile_detail", 3001L);
        assertEquals(Boolean.FALSE, audited.visible.get("audit"));
        assertEquals(Boolean.TRUE, audited.visible.get("insertdata_his"));
    }

    @Test
    void confirmChangeLocksTheChangeAndShowsItsTipsWithARefreshButton() {
        // Sets the static FormView.serverOperation hook that fills the server result. A message
        // prefixed "filecertwarn" comes back as a tip without the prefix, e.g. "tip:许可证书将于30天后到期".
        FormView.serverOperation = (key, result) -> result.setMessage("filecertwarn许可证书将于30天后到期");
        FormView detail = open("pmd_perffile_detail", 3001L);
        detail.click("confirmchangenoaudit");

        assertEquals(Boolean.FALSE, detail.visible.get("hisversionbtn"));
        assertEquals(Boolean.FALSE, detail.enabled.get("bsed"));
        assertEquals(List.of("success:变更成功。", "tip:许可证书将于30天后到期"), detail.notifications);
        // After the change, the first item of tbmain is the refresh operation.
        assertEquals("refresh", ((Toolbar) detail.getControl("tbmain")).items.get(0).get("operationKey"));
        detail.getModel().setValue("name", "张三丰");
        // tblrefreshhis reloads from Store, discarding the unsaved name "张三丰".
        detail.click("tblrefreshhis");
        assertEquals("张三", detail.getModel().getValue("name"));
    }

    @Test
    void auditShowsErrorWarningAndCertificateTips() {
        FormView detail = open("pmd_perffile_detail", 3002L);
        // Each list holds only that click's notifications, as the second call's single tip shows.
        // An "error"-prefixed Error adds a fail notice plus the text without its prefix, and
        // billstatus stays B.
        assertEquals(List.of("error:审核失败。", "error:许可数量已用完"),
                clickWithServer(detail, "audit", (key, result) -> result.addError(3002L, "P002", "error许可数量已用完", ErrorLevel.Error)));
        assertEquals("B", Store.get("pmd_perffile", 3002L).getString("billstatus"));
        // A Warning whose text has no prefix yields only a tip, with no success or failure notice.
        assertEquals(List.of("tip:许可数量即将用完"),
                clickWithServer(detail, "audit", (key, result) -> result.addError(3002L, "P002", "许可数量即将用完", ErrorLevel.Warning)));
        assertEquals(List.of("success:审核成功。", "tip:许可证书将于30天后到期"),
                clickWithServer(detail, "audit", (key, result) -> result.setMessage("filecertwarn许可证书将于30天后到期")));
        assertEquals("C", Store.get("pmd_perffile", 3002L).getString("billstatus"));
    }
}
