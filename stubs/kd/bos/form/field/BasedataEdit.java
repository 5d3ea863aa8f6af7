// Stand-in for the platform's basedata field: its F7 picker over the store and its binding listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private final List<BasedataEditListener> basedataEditListeners = new ArrayList<>();
    /** The F7 last opened on this field, the custom filters the plug-ins added and the records it offers. */
    public ListShowParameter f7;
    public final List<QFilter> customFilters = new ArrayList<>();
    public List<DynamicObject> f7Rows;
    public boolean f7MultipleSelect;
    public String displayProp;
    public String editSearchProp;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { beforeF7SelectListeners.add(listener); }
    public void addAfterF7SelectListener(AfterF7SelectListener listener) { afterF7SelectListeners.add(listener); }
    public void addBasedataEditListener(BasedataEditListener listener) { basedataEditListeners.add(listener); }
    public void setF7MultipleSelect(Boolean multiple) { f7MultipleSelect = multiple; }

    /** Opens the F7: the plug-ins filter it, then it offers the records that pass. */
    public void click() {
        f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId(entity());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, f7);
        beforeF7SelectListeners.forEach(l -> l.beforeF7Select(event));
        customFilters.clear();
        customFilters.addAll(event.getCustomQFilters());
        List<QFilter> filters = new ArrayList<>(f7.getListFilterParameter().getQFilters());
        filters.addAll(customFilters);
        f7Rows = Store.query(entity(), filters, null);
    }

    /** The user picks records by id in the open F7: the value is set, then afterF7Select runs. */
    public void pick(Object... ids) {
        Object value = ids[0];
        if (isMulti()) {
            MulBasedataDynamicObjectCollection items = new MulBasedataDynamicObjectCollection();
            for (Object id : ids) {
                DynamicObject item = new DynamicObject(key);
                item.set("fbasedataid", Store.get(entity(), id));
                items.add(item);
            }
            value = items;
        }
        view.getModel().setValue(key, value);
        AfterF7SelectEvent event = new AfterF7SelectEvent(this);
        afterF7SelectListeners.forEach(l -> l.afterF7Select(event));
    }

    /** The host binds the field's value: its listeners set what is shown and searched; an empty value shows nothing. */
    public void bindValue() {
        Object value = view.getModel().getValue(key);
        displayProp = null;
        editSearchProp = null;
        if (value instanceof DynamicObject) {
            AfterBindingDataEvent event = new AfterBindingDataEvent(this, value);
            basedataEditListeners.forEach(l -> l.afterBindingData(event));
            displayProp = event.getDisplayProp();
            editSearchProp = event.getEditSearchProp();
        }
    }

    /** The field's entity in the metadata; "*" in front marks a multi-basedata field. */
    private String basedataType() { return Store.basedata(view.getModel().getDataEntity().getEntityName()).getString(key); }

    private boolean isMulti() { return basedataType().startsWith("*"); }

    private String entity() { return basedataType().replace("*", ""); }
}
