/*
 * Checks the new-archive form pmd_perffile and its batch import. The form tests open a blank
 * archive (null id) and mostly start from a depemp picked through its F7. They then assert on the
 * header fields and the employment entry that the pick fills, the pmdorg-switch confirmation and
 * the draft that save writes to Store. The import tests feed JSON rows, whose references are
 * looked up by number, to BatchImporter and check the stored archive or the refusal message for
 * each row.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.ext.hr.metadata.edit.PersonEdit;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.impt.BatchImporter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class PerffileEditTest extends HostTestBase {
    /**
     * The F7 is clicked before pick, since j2 shows a click is what loads f7Rows and their
     * filters.
     */
    private static FormView newArchiveWithDepemp(long depempId) {
        FormView form = open("pmd_perffile", null);
        PersonEdit depemp = form.getControl("depemp");
        depemp.click();
        depemp.pick(depempId);
        return form;
    }

    /**
     * A field that is null makes the cast give null and then throws NullPointerException on
     * getLong.
     */
    private static long id(AbstractFormDataModel model, String key) {
        return ((DynamicObject) model.getValue(key)).getLong("id");
    }

    /**
     * pmdorg is always PO01. The more fragment is appended raw after adminorg, so it must begin
     * with a comma or be empty; for example, row(3, "P004", "AO04", "") yields a row with no
     * pmdperson.
     */
    private static JSONObject row(int rowNum, String person, String adminorg, String more) {
        return JSONObject.parseObject(String.format("{\"rowNum\":%d,\"pmdorg\":{\"importprop\":\"number\",\"number\":\"PO01\"},"
                + "\"person\":{\"importprop\":\"number\",\"number\":\"%s\"},\"adminorg\":{\"importprop\":\"number\",\"number\":\"%s\"}%s}",
                rowNum, person, adminorg, more));
    }

    /**
     * Builds the leading-comma fragment that sets pmdperson by number, to be passed as row's more
     * argument.
     */
    private static String group(String number) {
        return ",\"pmdperson\":{\"importprop\":\"number\",\"number\":\"" + number + "\"}";
    }

    @Test
    void j1NewArchiveOpensModalWithTitleTipsAndEscrowLocked() {
        FormView form = open("pmd_perffile", null);

        assertEquals(ShowType.Modal, form.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("新增个人绩效档案", form.title);
        // Exactly these six fields carry tips; a missing or extra tip fails the set comparison.
        assertEquals(Set.of("pmdorg", "pmdperson", "policyfield", "startdate", "affiliateadminorg", "isescrow"), form.tips.keySet());
        assertEquals(Boolean.FALSE, form.enabled.get("isescrow"));
        assertFalse(form.getModel().isDataChanged());
    }

    @Test
    void j2PersonGroupF7OffersPerformanceGroupsAndDepempF7NarrowsOnceChosen() {
        FormView form = open("pmd_perffile", null);
        BasedataEdit pmdperson = form.getControl("pmdperson");
        pmdperson.click();
        assertEquals(List.of(1001L), ids(pmdperson.f7Rows));

        PersonEdit depemp = form.getControl("depemp");
        depemp.click();
        // Before a depemp is chosen, all six rows are offered with no custom filter.
        assertEquals(6, depemp.f7Rows.size());
        assertTrue(depemp.customFilters.isEmpty());
        depemp.pick(501L);
        depemp.click();
        // After picking 501 and reopening, one custom filter limits the list to four rows, and 501
        // itself is not among them.
        assertEquals(List.of(502L, 504L, 505L, 506L), ids(depemp.f7Rows));
        assertEquals(1, depemp.customFilters.size());
    }

    @Test
    void j3PickedDepempFillsArchiveFromEmploymentRelation() {
        AbstractFormDataModel model = newArchiveWithDepemp(501L).getModel();
        // Expected dates are read from the Store records (relation 901, employee 401), not written
        // as literals.
        DynamicObject relation = Store.get("hrpi_empposorgrel", 901L);

        assertEquals(202L, id(model, "affiliateadminorg"));
        assertEquals(301L, id(model, "person"));
        assertEquals(401L, id(model, "employee"));
        assertEquals(202L, id(model, "adminorg"));
        assertEquals("张三", model.getValue("name"));
        assertEquals("P001", model.getValue("billno"));
        assertEquals(901L, id(model, "empposrel"));
        // startdate comes from the relation's bsed, while the min date checked in the next test
        // comes from its startdate field.
        assertEquals(relation.getDate("bsed"), model.getValue("startdate"));
        assertEquals(601L, id(model, "position"));
        assertEquals(1, model.getEntryEntity("empentryentity").size());
        assertEquals(901L, model.getEntryEntity("empentryentity").get(0).getLong("empposorgrel.id"));
        // The single row created from the pick is marked primary.
        assertTrue(model.getEntryEntity("empentryentity").get(0).getBoolean("isprimary"));
        assertEquals(Store.get("hrpi_employee", 401L).getDate("startdate"), model.getValue("employedate"));
        assertEquals(701L, id(model, "postype"));
        assertEquals(201L, id(model, "company"));
        assertEquals(801L, id(model, "job"));
        assertEquals(Boolean.FALSE, model.getValue("isescrow"));
    }

    @Test
    void isescrowAndMinStartDateFollowTheDepemp() {
        FormView form = newArchiveWithDepemp(501L);
        assertEquals(Store.get("hrpi_empposorgrel", 901L).getDate("startdate"), ((DateEdit) form.getControl("startdate")).minDate);

        form.getModel().setValue("affiliateadminorg", 204L);
        // Changing affiliateadminorg from the filled 202 to 204 ticks isescrow, and setting it
        // back to 202 unticks it.
        assertEquals(Boolean.TRUE, form.getModel().getValue("isescrow"));
        form.getModel().setValue("affiliateadminorg", 202L);
        assertEquals(Boolean.FALSE, form.getModel().getValue("isescrow"));
    }

    @Test
    void j4SwitchingPmdorgAndAnsweringYesClearsTheOrgDependentFields() {
        FormView form = newArchiveWithDepemp(501L);
        form.getModel().setValue("pmdperson", 1001L);
        form.getModel().setValue("pmdorg", 101L);
        // Setting pmdorg to 101 raises no confirmation; only the later switch to 102 does.
        assertNull(form.confirm);

        form.getModel().setValue("pmdorg", 102L);
        assertEquals("组织切换，将清除单据信息，是否确认切换？", form.confirm);
        form.answer(MessageBoxResult.Yes);
        // Yes empties each of these five fields; the second argument names the failing key.
        for (String key : new String[]{"depemp", "position", "affiliateadminorg", "pmdperson", "startdate"}) {
            assertNull(form.getModel().getValue(key), key);
        }
        assertEquals(102L, id(form.getModel(), "pmdorg"));
    }

    @Test
    void answeringNoRestoresTheOrgAndKeepsTheOrgDependentFields() {
        FormView form = newArchiveWithDepemp(501L);
        form.getModel().setValue("pmdorg", 101L);
        form.getModel().setValue("pmdorg", 102L);
        // Answering No restores 101, clears the pending confirm and leaves the depemp and position
        // filled from 501.
        form.answer(MessageBoxResult.No);

        assertEquals(101L, id(form.getModel(), "pmdorg"));
        assertNull(form.confirm);
        assertEquals(501L, id(form.getModel(), "depemp"));
        assertEquals(601L, id(form.getModel(), "position"));
    }

    @Test
    void j5SaveCopiesPolicyIntoPolicyEntryAndStoresDraft() {
        FormView form = newArchiveWithDepemp(504L);
        form.getModel().setValue("pmdorg", 101L);
        form.getModel().setValue("pmdperson", 1001L);
        form.getModel().setValue("policyfield", 2002L);
        form.click("save");
        // Saving twice still leaves one policy row, so the second save does not append the policy
        // a second time.
        form.click("save");

        // The first save gave the data entity an id, and that id finds the stored copy.
        DynamicObject stored = Store.get("pmd_perffile", form.getModel().getDataEntity().getPkValue());
        assertEquals("A", stored.getString("billstatus"));
        assertEquals(504L, stored.getLong("depemp.id"));
        assertEquals(1, stored.getDynamicObjectCollection("policyentryentity").size());
        assertEquals(2002L, stored.getDynamicObjectCollection("policyentryentity").get(0).getLong("policy.id"));
    }

    @Test
    void j6ImportedRowIsFilledFromTheDepempAndStored() throws ReflectiveOperationException {
        // One row (P004, AO04, group PG01) is imported; the stored archive is then found by depemp
        // 504 and checked for the fields filled from it.
        ImportLogger logger = BatchImporter.run("pmd_perffile", List.of(row(2, "P004", "AO04", group("PG01"))));

        assertEquals(1, logger.imported);
        // With a null orderBy, Store.query keeps insertion order, and get(0) takes the first
        // match.
        DynamicObject stored = Store.query("pmd_perffile", List.of(new QFilter("depemp", "=", 504L)), null).get(0);
        assertEquals("赵六", stored.getString("name"));
        assertEquals(204L, stored.getLong("affiliateadminorg.id"));
        assertFalse(stored.getBoolean("isescrow"));
        assertEquals(904L, stored.getLong("empposrel.id"));
        assertEquals(101L, stored.getLong("org.id"));
        assertEquals(603L, stored.getLong("position.id"));
        assertEquals(904L, stored.getDynamicObjectCollection("empentryentity").get(0).getLong("empposorgrel.id"));
    }

    @Test
    void importRefusesRowsWithoutOneValidDepempOrPerformanceGroupOrWithACurrentArchive() throws ReflectiveOperationException {
        // Each row hits a different refusal: 1 no valid depemp, 2 a depemp that is not unique, 3
        // no group, 4 a group of the wrong business type, 5 an existing archive. Row 5 repeats row
        // 2 plus position POS01, which gets it past the not-unique check.
        ImportLogger logger = BatchImporter.run("pmd_perffile", List.of(
                row(1, "P003", "AO04", group("PG01")),
                row(2, "P001", "AO02", group("PG01")),
                row(3, "P004", "AO04", ""),
                row(4, "P004", "AO04", group("PG02")),
                row(5, "P001", "AO02", group("PG01") + ",\"position\":{\"importprop\":\"number\",\"number\":\"POS01\"}")));

        assertEquals(0, logger.imported);
        // The map is compared whole, so each refused row must carry exactly one message, keyed by
        // rowNum.
        assertEquals(Map.of(1, List.of("没有关联到有效的组织人。"), 2, List.of("关联组织人不唯一。"), 3, List.of("绩效人员组不能为空。"),
                4, List.of("绩效人员组的业务类型不属于绩效管理。"), 5, List.of("该绩效组织已存在该人员档案，请勿重复创建！")), logger.refused);
    }
}
