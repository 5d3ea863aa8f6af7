// Stand-in for the platform's form data model: the data entity, its entries, and field change events.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;

public class AbstractFormDataModel implements IEntryOperate {
    private final FormView view;
    private final DynamicObject data;
    private final Map<String, Integer> focusRows = new HashMap<>();
    private boolean dataChanged;
    private boolean init;

    public AbstractFormDataModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    public DynamicObject getDataEntity() { return data; }
    public DynamicObject getDataEntity(boolean includeEntries) { return data; }
    public DynamicObjectCollection getEntryEntity(String entryKey) { return data.getDynamicObjectCollection(entryKey); }
    public boolean isDataChanged() { return dataChanged; }
    public void setDataChanged(boolean dataChanged) { this.dataChanged = dataChanged; }
    public void beginInit() { init = true; }
    public void endInit() { init = false; }
    /**
     * An empty body in this stub, so the rows passed in are not touched; the platform's model
     * refreshes its cached copy of the entry rows here.
     */
    public void updateEntryCache(DynamicObjectCollection rows) { }

    public Object getValue(String key) { return target(key, -1).get(key); }
    public void setValue(String key, Object value) { setValue(key, value, -1); }

    /** Basedata by id loads the record; an entry field goes to the given row or the entry's focused row. */
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        Object old = target.get(key);
        Object now = convert(key, value);
        if (same(old, now)) {
            return;
        }
        target.set(key, now);
        Control control = view.getControls().get(key);
        if (control instanceof BasedataEdit) {
            ((BasedataEdit) control).bindValue();
        }
        if (!init) {
            dataChanged = true;
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData(target, old, now));
            view.getPlugins().forEach(p -> p.propertyChanged(args));
        }
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(new DynamicObject(entryKey));
        focusRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    public int getEntryRowCount(String entryKey) { return getEntryEntity(entryKey).size(); }
    public void deleteEntryData(String entryKey) { getEntryEntity(entryKey).clear(); }

    /** beforeDeleteRow runs first; when a plug-in cancels it nothing is deleted. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexs) {
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(() -> entryKey, rowIndexs);
        view.getPlugins().forEach(p -> p.beforeDeleteRow(args));
        if (!args.isCancel()) {
            DynamicObjectCollection rows = getEntryEntity(entryKey);
            Arrays.stream(rowIndexs).boxed().sorted((a, b) -> b - a).forEach(i -> rows.remove((int) i));
        }
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = getEntryEntity(entryKey).get(createNewEntryRow(entryKey));
            for (int i = 0; i < values.length; i++) {
                row.set(setter.getFields().get(i), convert(setter.getFields().get(i), values[i]));
            }
        }
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? data : getEntryEntity(entry).get(row < 0 ? focusRows.getOrDefault(entry, 0) : row);
    }

    private String entryOf(String key) {
        Map<String, Object> entries = Store.form(data.getEntityName()).getJSONObject("entries");
        return entries == null ? null : entries.entrySet().stream().filter(e -> ((List<?>) e.getValue()).contains(key))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private Object convert(String key, Object value) {
        String entity = Store.basedata(data.getEntityName()).getString(key);
        return entity == null || value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection
                ? value : Store.get(entity, value);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof DynamicObject && b instanceof DynamicObject
                ? String.valueOf(((DynamicObject) a).getPkValue()).equals(String.valueOf(((DynamicObject) b).getPkValue()))
                : Objects.equals(a, b);
    }
}
