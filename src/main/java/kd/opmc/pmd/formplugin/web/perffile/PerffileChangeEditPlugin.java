/*
 * Drives the edit form that confirms a perffile change, and picks its layout from chgmode. Mode
 * "0" shows and requires the "a" fields with default values. Mode "2" fills the "b" fields from
 * the employee's current perffile, which it looks up. Before the form opens, it is made modal
 * unless it is the detail form; registerListener then hooks the empgroup lookup filter, and
 * beforeBindData prefills the fields and then clears the dirty flag. Editing affiliateorga
 * recomputes ismanaged. A successful addsave or leavesave closes or refreshes the calling views.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pmd.business.application.service.PerffileChangeApplicationService;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

public class PerffileChangeEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Singleton service used to find the current perffile in the leave case; being static, one
     * reference is shared by every form using this plugin.
     */
    private static final PerffileChangeApplicationService perffileChangeApplicationService = PerffileChangeApplicationService.getInstance();

    /**
     * Operation keys tested in afterDoOperation; "leavesave" is also used as a control key that
     * add mode hides.
     */
    private static final String LEAVE_SAVE = "leavesave";

    private static final String ADD_SAVE = "addsave";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt){
        super.preOpenForm(evt);
        final String formId = evt.getFormShowParameter().getFormId();
        // The detail form keeps the open style its caller set, which the list plugin sets to a new
        // main tab; every other form id is turned into a modal dialog.
        if(!"pmd_perffilechangedetail".equals(formId)){
            // 将打开页面切换成模式对话框
            evt.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only empgroup is registered here, so beforeF7Select is reached for that lookup alone.
        final BasedataEdit pmdPerson = this.getView().getControl("empgroup");
        pmdPerson.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt){
        super.beforeBindData(evt);
        // The cast value decides the layout; null or any value other than "0" and "2" skips both
        // branches, and only the dirty flag is then cleared.
        String value = (String) this.getModel().getValue("chgmode");
        if("0".equals(value)){
            initAddChangeInfo();
            // Add mode hides the leave-side fields and the leave save button, then makes perforga,
            // bsed and affiliateorga required.
            this.getView().setVisible(false, "depempb","perforgb"
                    , "affiliateorgb", "bsled"
                    , "leavesave");
            FieldEdit perfOrgA = this.getControl("perforga");
            perfOrgA.setMustInput(true);
            FieldEdit bsed = this.getControl("bsed");
            bsed.setMustInput(true);
            FieldEdit affiliateOrgA = this.getControl("affiliateorga");
            affiliateOrgA.setMustInput(true);
            showAddPageTips();
        }else if("2".equals(value)){
            initLeaveChangeInfo();
            // Leave mode mirrors this by hiding the add-side fields and the add save button;
            // perforgb, already disabled in initLeaveChangeInfo, is also marked required below.
            this.getView().setVisible(false, "depempa","perforga"
                    , "affiliateorga", "bsed"
                    , "btnsave");
            // 离职历史档案相关人员信息不可以修改
            this.getView().setEnable(false, "org", "empgroup", "affiliateorgb", "assesspolicy");
            FieldEdit perfOrgB = this.getControl("perforgb");
            perfOrgB.setMustInput(true);
            FieldEdit bsled = this.getControl("bsled");
            bsled.setMustInput(true);
            FieldEdit affiliateOrgB = this.getControl("affiliateorgb");
            affiliateOrgB.setMustInput(true);
            showCancelPageTips();
        }
        // The setValue calls above mark the model as changed; resetting the flag keeps a form the
        // user has not touched from counting as edited, for example when it is closed.
        this.getModel().setDataChanged(false);
    }

    /**
     * Attaches the configured pmd_perffilechange tips to the six controls shown in leave mode;
     * showAddPageTips does the same for add mode, differing only in the "a" organisation and date
     * keys.
     */
    private void showCancelPageTips(){
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "perforgb", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "empgroup", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "affiliateorgb", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "assesspolicy", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "bsled", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "ismanaged", "pmd_perffilechange");
    }

    private void showAddPageTips(){
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "perforga", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "empgroup", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "affiliateorga", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "assesspolicy", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "bsed", "pmd_perffilechange");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "ismanaged", "pmd_perffilechange");
    }


    /**
     * 初始化入档变动信息
     */
    private void initAddChangeInfo() {
        // The add-side employee record must be filled, since its position and adminorg are read
        // without a null check.
        DynamicObject depempaObj = this.getModel().getDataEntity().getDynamicObject("depempa");
        this.getView().setFormTitle(ResManager.getLocaleString(ResManager.loadKDString("档案变动确认", "PerffileChangeEditPlugin_0", "opmc-pmd-formplugin"), "PerffileChangeEditPlugin_2", "opmc-pmd-formplugin"));
        this.getModel().setValue("position", depempaObj.get("position"));
        // empgroup and assesspolicy start from the defaults in PerffilePageConstants, and
        // archivestatus is set to "1".
        this.getModel().setValue("empgroup", PerffilePageConstants.DEFULTE_PMDPERSON);
        this.getModel().setValue("assesspolicy", PerffilePageConstants.DEFULTE_POLICY);
        this.getModel().setValue("adminorg", depempaObj.get("adminorg"));
        this.getModel().setValue("archivestatus", "1");
        // Hides the change and cancel-archive controls; initLeaveChangeInfo hides the opposite
        // pair, newperffile and normalarchives.
        this.getView().setVisible(Boolean.FALSE, "changeperffile");
        this.getView().setVisible(Boolean.FALSE, "cancelarchives");
    }

    /**
     * 初始化离档变动信息
     */
    private void initLeaveChangeInfo() {
        //相关人员信息
        final DynamicObject depempbObj = this.getModel().getDataEntity().getDynamicObject("depempb");
        // The perffile is read without a null check, so one must exist for the depempb id; the
        // list plugin runs the same lookup before it lets a leave task be opened, left or
        // confirmed.
        DynamicObject leavePerffile = perffileChangeApplicationService.queryPerffileByDepempId(depempbObj.getLong("id"));
        this.getView().setFormTitle(ResManager.getLocaleString(ResManager.loadKDString("档案变动确认", "PerffileChangeEditPlugin_0", "opmc-pmd-formplugin"), "PerffileChangeEditPlugin_2", "opmc-pmd-formplugin"));
        this.getModel().setValue("position", depempbObj.get("position"));
        this.getModel().setValue("adminorg", depempbObj.get("adminorg"));
        this.getModel().setValue("empgroup", leavePerffile.get("pmdperson"));
        this.getModel().setValue("ismanaged", leavePerffile.get("isescrow"));
        // Only the first policy row is copied, so the perffile needs at least one
        // policyentryentity row; isescrow is carried into ismanaged unchanged.
        this.getModel().setValue("assesspolicy", leavePerffile.getDynamicObjectCollection("policyentryentity").get(0).get("policy"));
        this.getModel().setValue("archivestatus", leavePerffile.get("archivesstatus"));
        this.getView().setVisible(Boolean.FALSE, "newperffile");
        this.getView().setVisible(Boolean.FALSE, "normalarchives");
        // 锁定绩效组织
        getView().setEnable(false, "perforgb");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        Object newValue = args.getChangeSet()[0].getNewValue();
        // Reacts only to a non-empty affiliateorga and reads only the first entry of the change
        // set; clearing the field leaves ismanaged as it was.
        if (!HRObjectUtils.isEmpty(newValue) && "affiliateorga".equals(key)) {
            Long changeId = ((DynamicObject)newValue).getLong("id");
            Long adminOrgId = this.getModel().getDataEntity().getDynamicObject("empposrela").getDynamicObject("adminorg").getLong("id");
            // ismanaged becomes true when the chosen affiliated org differs from the admin org of
            // empposrela, e.g. ids 200 and 100 give true, 100 and 100 give false; Long.equals
            // compares values, not references.
            this.getModel().setValue("ismanaged", !changeId.equals(adminOrgId));
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Only the two save keys, and only on success, clear the dirty flag and refresh; a failed
        // save leaves the form and its edits as they are.
        final boolean saveOp = ADD_SAVE.equals(key) || LEAVE_SAVE.equals(key);
        if (saveOp && args.getOperationResult().isSuccess()) {
            this.getModel().setDataChanged(false);
            IFormView parentView = getView().getParentView();
            final String entityId = parentView.getEntityId();
            // When the parent is the detail form, that form is closed and its own parent, if any,
            // is refreshed; otherwise the direct parent is refreshed.
            if("pmd_perffilechangedetail".equals(entityId)){
                getView().getParentView().close();
                // sendFormAction delivers the commands queued on another view to the client;
                // without it the close or refresh of that view would not show.
                getView().sendFormAction(getView().getParentView());
                if(getView().getParentView().getParentView() != null){
                    getView().getParentView().getParentView().invokeOperation("refresh");
                    getView().sendFormAction(getView().getParentView().getParentView());
                }
            } else {
                getView().getParentView().invokeOperation("refresh");
                getView().sendFormAction(getView().getParentView());
            }
        }
    }

    /**
     * beforeF7Select,按业务领域过滤绩效人员组
     *
     * @param beforeF7SelectEvent beforeF7SelectEvent
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control)beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("empgroup", fieldKey)) {
            // Added to the lookup's custom filters, so only groups whose bussinessfield id equals
            // this fixed value can be picked.
            QFilter idFilter = new QFilter("bussinessfield.id", "=", 105010L);
            beforeF7SelectEvent.getCustomQFilters().add(idFilter);
        }
    }

}
