// Stand-in for the platform's batch import plug-in base.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;

public class BatchImportPlugin {
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) { return this; }
    protected void beforeSave(List<ImportBillData> billDataList, ImportLogger logger) { }
}
