/*
 * During batch import of perffile data, hides three controls on the import form and reshapes each
 * row before it is saved. setContext reaches the import context's non-public "view" field by
 * reflection, then always hands over to the base class. beforeSave runs the base logic first and
 * then gives every row a one-entry "policyentryentity" array. That entry is preset to the default
 * policy, and the row's own "policyfield" object replaces it when that object is present and
 * non-empty.
 */
package kd.opmc.pmd.formplugin.web.perffile.perimport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

public class PerffileBatchImportPlugin extends BatchImportPlugin {
	
	private static final Log LOGGER = LogFactory.getLog(PerffileBatchImportPlugin.class);
	
	private static final String ROW_NUM = "rowNum";
	
	private static final String POLICY = "policy";
	
	private static final String PERSON_NUMBER = "person.number";  //导入个人编号 
	
	private static final String POLICY_FIELD = "policyfield"; //考核政策字段 
	
	private static final String IMPORT_PROP = "importprop"; //导入时匹配的属性
	
	@Override
	public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
		try {
			// A missing field or a refused access is only logged, so the import continues with the
			// controls still visible.
			Field view = ctx.getClass().getDeclaredField("view");
			ReflectionUtils.makeAccessible(view);

			try {
				IFormView formView = (FormView) view.get(ctx);
				formView.setVisible(false, "radiofield1", "radiofield2", "keyfields");
			} catch (IllegalAccessException e) {
				LOGGER.error(e.getMessage());
			}
		} catch (NoSuchFieldException e) {
			LOGGER.error(e.getMessage());
		}
		return super.setContext(rc, ctx, startArgs);
	}

	@Override
	protected void beforeSave(List<ImportBillData> billDataList, ImportLogger logger) {

		super.beforeSave(billDataList, logger);
		
		if (CollectionUtils.isEmpty(billDataList)) {
			return;
		}
		
		billDataList.forEach(billData ->{
			
			JSONObject policyfieldObj = billData.getData().getJSONObject(POLICY_FIELD);
			
			// The array is attached to the row before it is filled; the entry added at the end of
			// the loop is visible through the row because both refer to the same array.
			JSONArray policyentryentity = new JSONArray();
			billData.getData().put("policyentryentity", policyentryentity);
			
			JSONObject policyentryObj = requireDefaultPolicy();
			
			// Each entry copies the row's rowNum value, so the entry carries the same row number
			// as its source row.
			policyentryObj.put(ROW_NUM,billData.getData().get(ROW_NUM));
			
			if (!CollectionUtils.isEmpty(policyfieldObj)) {
				// remove moves the object rather than copying it. For example, {rowNum:5,
				// policyfield:{…}} becomes {rowNum:5, policyentryentity:[{policy:{…}, rowNum:5}]}.
				// An empty policyfield keeps the default and stays on the row.
				policyentryObj.put(POLICY,billData.getData().remove(POLICY_FIELD));
			}
			policyentryentity.add(policyentryObj);
		});
	}

	/**
	 * Builds new objects on every call so no two rows share a map. The default policy is given by
	 * id, and "importprop" names "id" as the property to match on.
	 */
	private JSONObject requireDefaultPolicy() {
		JSONObject policyentryObj = new JSONObject();
		JSONObject defaultPolicyObj = new JSONObject();
		defaultPolicyObj.put(IMPORT_PROP,"id");
		defaultPolicyObj.put("id", PerffilePageConstants.DEFULTE_POLICY);
		policyentryObj.put(POLICY , defaultPolicyObj);
		return policyentryObj;
	}

	

}
