// Stand-in for the platform's batch import: the import plug-in of the form's metadata, then per bill new data from
// the row JSON (basedata by "importprop"), the form plug-ins' afterImportData, and storing unless refused.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public final class BatchImporter {
    /** The import form of the last run, with what the import plug-in asked of it. */
    public static FormView importView;

    private BatchImporter() { }

    public static ImportLogger run(String formId, List<JSONObject> rows) throws ReflectiveOperationException {
        FormShowParameter importForm = new FormShowParameter();
        importForm.setFormId("bos_importentity");
        importView = FormView.open(importForm, null);
        BatchImportPlugin plugin = (BatchImportPlugin) Class.forName(Store.form(formId).getString("importPlugin")).getDeclaredConstructor().newInstance();
        plugin = plugin.setContext(RequestContext.get(), new ImportContext(importView), new ArrayList<>());
        List<ImportBillData> bills = new ArrayList<>();
        rows.forEach(row -> bills.add(new ImportBillData(row)));
        ImportLogger logger = new ImportLogger();
        plugin.beforeSave(bills, logger);
        for (ImportBillData bill : bills) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            FormView view = FormView.open(parameter, null);
            AbstractFormDataModel model = view.getModel();
            JSONObject basedata = Store.basedata(model.getDataEntity().getEntityName());
            bill.getData().forEach((key, value) -> fill(model.getDataEntity(), key, value, basedata));
            ImportDataEventArgs args = new ImportDataEventArgs();
            view.fire(p -> p.afterImportData(args));
            if (args.isCancel()) {
                logger.refused.put(bill.getData().get("rowNum"), args.getCancelMessages());
            } else {
                Store.save(model.getDataEntity());
                logger.imported++;
            }
        }
        return logger;
    }

    private static void fill(DynamicObject target, String key, Object value, JSONObject basedata) {
        if (value instanceof JSONArray) {
            target.getDynamicObjectCollection(key).clear();
            for (Object row : (JSONArray) value) {
                DynamicObject entryRow = new DynamicObject(key);
                ((JSONObject) row).forEach((k, v) -> fill(entryRow, k, v, basedata));
                target.getDynamicObjectCollection(key).add(entryRow);
            }
        } else if (value instanceof JSONObject && ((JSONObject) value).containsKey("importprop")) {
            String entity = basedata.getString(key);
            String prop = ((JSONObject) value).getString("importprop");
            List<DynamicObject> found = Store.query(entity, List.of(new QFilter(prop, "=", ((JSONObject) value).get(prop))), null);
            target.set(key, found.isEmpty() ? null : Store.get(entity, found.get(0).getPkValue()));
        } else {
            target.set(key, Store.value(key, value));
        }
    }
}
