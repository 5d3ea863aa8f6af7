/*
 * Loads the pmd_perffile record whose id the opening form passes as "perffileId" and fills this
 * edit model from it. The model gets the file, its current archive status, and the linked person
 * and employee ids. The new status is preset to the opposite of the old one, and one of two
 * controls is hidden. After an operation, failure or marked success messages are shown on the
 * parent view instead of this form, and "savemofify" also refreshes the parent. Closing clears the
 * data-changed flag.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 
 * 修订考核状态编辑界面
 *
 */
public class PerffileModifyEditPlugin extends HRDataBaseEdit {

	/**
	 * Static helper bound to the "pmd_perffile" entity, shared by every instance of this plugin
	 * and used only to load the record by id.
	 */
	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The id comes from the "perffileId" custom parameter set by whoever opened this form. The
        // value must be a Long, and the record is loaded with that id.
        Long perffileId = this.getView().getFormShowParameter().getCustomParam("perffileId");
        DynamicObject perffile = HELPER.loadSingle(perffileId);
        initPerffileInfo(perffile);
    }
    
    /**
     * Called from afterBindData, so the values it sets land in a model that has already been bound
     * and are not replaced by the binding.
     */
    private void initPerffileInfo(DynamicObject perffile) {
    	
    	this.getView().setFormTitle(ResManager.getLocaleString(ResManager.loadKDString("修订考核状态", "PerffileModifyEditPlugin_0", "opmc-pmd-formplugin"), "PerffileModifyEditPlugin_0", "opmc-pmd-formplugin"));
    	// 考核档案
    	this.getModel().setValue("pmdfile", perffile.getLong("id"));
    	// 原考核状态
		String archivesstatus = perffile.getString("archivesstatus");
		this.getModel().setValue("oldarchivesstatus", archivesstatus);
		// 个人信息
		this.getModel().setValue("person", perffile.getDynamicObject("person").getLong("id"));
		// 员工信息
		this.getModel().setValue("employee", perffile.getDynamicObject("employee").getLong("id"));
		// 原状态为1时，新状态默认为2，否则默认为1
		if ("1".equals(archivesstatus))
		{
			// 隐藏normalarchives
			this.getView().setVisible(Boolean.FALSE, "normalarchives");
			// The old status is compared as the string "1", so a null or any other value takes the
			// else branch. For example, "1" gives new status 2 with normalarchives hidden, and "0"
			// gives 1 with cancelarchives hidden.
			this.getModel().setValue("newarchivesstatus", 2);
		}
		else
		{
			// 隐藏cancelarchives
			this.getView().setVisible(Boolean.FALSE, "cancelarchives");
			this.getModel().setValue("newarchivesstatus", 1);
		}
    }
    
	/** 
	重写beforeClosed事件，关闭界面时不弹出数据修改询问框
	*/
	@Override
    public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// 标记数据未修改
		this.getView().getModel().setDataChanged(false);
	}


	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
        // Only the first error info of the first validation error is reported, and it goes to the
        // parent view because this form is a child of it.
        if (!validateResultCollection.isSuccess()) {
            OperateErrorInfo operateErrorInfo = validateResultCollection.getValidateErrors().get(0).getAllErrorInfo().get(0);
            String message = operateErrorInfo.getMessage();
            if (HRStringUtils.isNotEmpty(message)) {
                // Turning off the operation's own message display leaves only the notifications
                // below, so the message does not appear twice.
                operationResult.setShowMessage(false);
                // Level value 0 gets the "修订失败" error notice followed by the message as a second
                // error. Any other level shows the message as a tip.
                if (operateErrorInfo.getLevel().getValue() == 0) {
                	String preMsg = ResManager.loadKDString("修订失败", "PerffileModifyEditPlugin_1", "opmc-pmd-formplugin");
                    this.getView().getParentView().showErrorNotification(preMsg);
                    this.getView().getParentView().showErrorNotification(message);
                } else {
                    this.getView().getParentView().showTipNotification(message);
                }
            }
        } else {
            String message = operationResult.getMessage();
            if (HRStringUtils.isNotEmpty(message)) {
                // On success only a message carrying the "filecertwarn" marker is handled here:
                // the marker is stripped and the rest is shown as a tip after a success notice.
                // Other success messages keep the default display.
                if (message.contains("filecertwarn"))
                {
                    String result = message.replace("filecertwarn", "");
                    operationResult.setShowMessage(false);
                    String preMsg = ResManager.loadKDString("修订成功", "PerffileModifyEditPlugin_2", "opmc-pmd-formplugin");
                    this.getView().getParentView().showSuccessNotification(preMsg);
                    this.getView().getParentView().showTipNotification(result);
                }
            }
        }
    	// The refresh runs after the notification branches, whether or not validation passed, as
    	// long as the operation key matches.
    	if ("savemofify".equals(key))
    	{
    		 // 刷新父界面
            this.getView().getParentView().invokeOperation("refresh");
            // 将父界面的指令发送到前端
            this.getView().sendFormAction(this.getView().getParentView());
    	}
    }
}
