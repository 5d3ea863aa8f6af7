// Stand-in for the platform's list plug-in base: list events as no-ops, selection and focus of the list.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) { }
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) { }
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) { }
    public void billListHyperLinkClick(HyperLinkClickArgs args) { }
    public ListSelectedRowCollection getSelectedRows() { return ((ListView) getView()).getSelectedRows(); }
    public Object getFocusRowPkId() { return ((ListView) getView()).getFocusRowPkId(); }
}
