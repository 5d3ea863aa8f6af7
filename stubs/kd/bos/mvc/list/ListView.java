// Stand-in for the platform's list view: its rows are the store query with the data provider's filters;
// operations act on the selected rows.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    public final Map<String, ListColumn> columns = new LinkedHashMap<>();
    public List<DynamicObject> rows = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();
    private Object focusRowPkId;

    private ListShowParameter parameter() { return (ListShowParameter) getFormShowParameter(); }
    private String listEntity() { return Store.entityOf(parameter().getBillFormId()); }
    @Override public String getEntityId() { return parameter().getBillFormId(); }

    @Override
    protected void configure() {
        super.configure();
        merge(Store.form(parameter().getBillFormId()).getJSONObject("list"));
    }

    @Override
    protected void bind() {
        super.bind();
        JSONObject metadata = conf.getJSONObject("columns");
        if (metadata != null) {
            metadata.forEach((k, link) -> columns.put(k, new ListColumn(Boolean.TRUE.equals(link))));
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(columns);
        listPlugins().forEach(p -> p.beforeCreateListColumns(args));
        refresh();
    }

    /** setFilter, beforeCreateListDataProvider, then the query with the provider's filters. */
    @Override
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent();
        listPlugins().forEach(p -> p.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(providerArgs));
        List<QFilter> filters = new ArrayList<>(parameter().getListFilterParameter().getQFilters());
        JSONObject listFilter = conf.getJSONObject("filter");
        if (listFilter != null) {
            listFilter.forEach((k, v) -> filters.add(new QFilter(k, "=", v)));
        }
        if (filterEvent.getMainOrgQFilter() != null) {
            filters.add(filterEvent.getMainOrgQFilter());
        }
        filters.addAll(filterEvent.getQFilters());
        ListDataProvider provider = providerArgs.getListDataProvider();
        provider.setQFilters(filters);
        rows = Store.query(listEntity(), provider.getQFilters(), null);
    }

    /** The user selects rows by index; the last one is focused. */
    public void select(int... indexes) {
        selected.clear();
        for (int i : indexes) {
            selected.add(rows.get(i).getPkValue());
            focusRowPkId = rows.get(i).getPkValue();
        }
    }

    /** The user clicks a hyperlink cell: its row is focused; the selection stays. */
    public void clickHyperLink(String fieldName, int row) {
        focusRowPkId = rows.get(row).getPkValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName));
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
    }

    public ListSelectedRowCollection getSelectedRows() { return new ListSelectedRowCollection(selected); }
    @Override public Object getFocusRowPkId() { return focusRowPkId; }
    @Override public void clearSelection() { selected.clear(); }

    @Override
    protected void execute(String type, OperationResult result) {
        if ("refresh".equals(type)) {
            refresh();
            return;
        }
        for (Object pk : selected) {
            DynamicObject record = Store.get(listEntity(), pk).copy();
            if ("delete".equals(type)) {
                Store.delete(listEntity(), pk);
            } else {
                change(record, type, result);
            }
        }
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        getPlugins().stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }
}
