// The start: plays the host's part as a user would. Loads the demo data, signs in the demo user, opens the
// pmd_perffile list, clicks the first archive's name and prints the list rows and the detail page that opens.
package demo;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Example {
    private static final String[] HEADER_LABELS = {"labelapname", "labelapno", "emplyeetype", "labelaptest", "labelapcenter",
        "labelapcompany", "labelapjob", "labelapgroup", "labelaporg", "superiorname"};

    private Example() { }

    public static void main(String[] args) {
        Store.load("demo/data.json");
        RequestContext.get().setCurrUserId(1L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("pmd_perffile");
        ListView list = (ListView) FormView.open(parameter, null);
        System.out.println("pmd_perffile list, user demo:");
        for (DynamicObject row : list.rows) {
            System.out.printf("  %s %s %s %s%n", row.getString("billno"), row.getString("name"), row.getString("pmdorg.name"), row.getString("billstatus"));
        }
        list.clickHyperLink("name", 0);
        FormView detail = list.children.get(list.children.size() - 1);
        System.out.println("opened " + detail.getFormShowParameter().getFormId() + " (" + detail.getStatus() + "): " + detail.title);
        for (String key : HEADER_LABELS) {
            Label label = detail.getControl(key);
            boolean shown = !Boolean.FALSE.equals(detail.visible.get(key));
            System.out.printf("  %-15s %s%s%n", key, label.text, shown ? "" : " (hidden)");
        }
    }
}
