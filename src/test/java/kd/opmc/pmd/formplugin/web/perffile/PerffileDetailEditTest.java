package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class PerffileDetailEditTest extends HostTestBase {
    private static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).text;
    }

    @Test
    void j7OpenDetailShowsHeaderSuperiorTitleEntriesAndStaysUnchanged() {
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
        assertTrue(((EntryGrid) detail.getControl("empentryentity")).lockedRows.contains(0));
        DynamicObjectCollection activities = detail.getModel().getEntryEntity("activityentryentity");
        assertEquals(2, activities.size());
        assertEquals(4002L, activities.get(0).getLong("activity.id"));
        assertEquals(2, detail.getModel().getEntryEntity("resultentryentity").size());
        assertFalse(detail.getModel().isDataChanged());
    }
}
