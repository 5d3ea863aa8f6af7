/*
 * Extends the change edit form in two ways: it hides toolbar buttons by process status and change
 * mode, and it reroutes addperffile and delperffile into a modal pmd_perffilechange form. That
 * form opens in add-new mode with the current record's primary key. After cancel or refresh, the
 * form returns to view status, and a successful cancel also invokes refresh.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

public class PerffileChangeDetailEdit extends PerffileChangeEditPlugin {

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		// Runs before data binding, so the buttons are hidden before the form is first shown.
		this.handleTabVisible();
	}

	private void handleTabVisible() {
		DynamicObject dataEntity = getModel().getDataEntity();
		String proStatus = dataEntity.getString("processstatus");
		String chgMode = dataEntity.getString("chgmode");
		// Process status 2 or 3 hides all three buttons; the change mode may then hide one more.
		// For status 1 and mode 2, only tbladd is hidden.
		if ("2".equals(proStatus) || "3".equals(proStatus)) {
			getView().setVisible(false, "tbladd", "tblleave", "tblcancel");
		}
		if ("2".equals(chgMode)) {
			getView().setVisible(false, "tbladd");
		} else if ("0".equals(chgMode)) {
			getView().setVisible(false, "tblleave");
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		if ("addperffile".equals(operateKey)) {
			Object pkValue = getModel().getDataEntity().getPkValue();
			BaseShowParameter showParameter = new BaseShowParameter();
			showParameter.setFormId("pmd_perffilechange");
			// The loaded text is wrapped as a locale string under a second resource key and read
			// back as its current locale value.
			showParameter.setCaption(ResManager
					.getLocaleString(
							ResManager.loadKDString(
									"确认创建绩效档案", "PerffileChangeDetailEdit_0",
									"opmc-pmd-formplugin"),
							"PerffileChangeEditPlugin_0",
							"opmc-pmd-formplugin")
					.getLocaleValue());
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setPkId(pkValue);
			getView().showForm(showParameter);
			// Cancelling stops the original operation, so only the modal runs.
			args.setCancel(true);
		} else if ("delperffile".equals(operateKey)) {
			Object pkValue = getModel().getDataEntity().getPkValue();
			BaseShowParameter showParameter = new BaseShowParameter();
			showParameter.setFormId("pmd_perffilechange");
			showParameter.setCaption(ResManager
					.getLocaleString(
							ResManager.loadKDString(
									"确认失效档案", "PerffileChangeDetailEdit_1",
									"opmc-pmd-formplugin"),
							"PerffileChangeEditPlugin_1",
							"opmc-pmd-formplugin")
					.getLocaleValue());
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setPkId(pkValue);
			getView().showForm(showParameter);
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		if ("cancel".equals(key) || "refresh".equals(key)) {
			getView().setStatus(OperationStatus.VIEW);
			getView().updateView();
		}
		// 撤销成功后刷新界面
		if ("cancel".equals(key) && args.getOperationResult().isSuccess()) {
			// Invoking refresh re-enters afterDoOperation with key refresh, which sets view status
			// again but does not match this branch, so it does not repeat.
			getView().invokeOperation("refresh");
		}
	}
}
