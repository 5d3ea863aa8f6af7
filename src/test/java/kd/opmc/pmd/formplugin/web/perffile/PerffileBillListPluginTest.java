package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class PerffileBillListPluginTest extends HostTestBase {
    @Test
    void j13NameClickOpensDetailEditableForDraftAndReadOnlyOtherwise() {
        RequestContext.get().setCurrUserId(2L);
        ListView list = openList("bos_list", "pmd_perffile");

        list.clickHyperLink("name", rowOf(list, 3003L));
        FormView draft = lastChild(list);
        assertEquals("pmd_perffile_detail", draft.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, draft.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("revise", draft.getFormShowParameter().getCustomParam("fromPage"));
        assertEquals(OperationStatus.EDIT, draft.getStatus());

        list.clickHyperLink("name", rowOf(list, 3001L));
        assertEquals(OperationStatus.VIEW, lastChild(list).getStatus());
        assertEquals("个人绩效档案-张三", lastChild(list).title);
    }
}
