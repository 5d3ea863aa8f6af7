/*
 * Backs the detail page of a personal performance file. When data is bound, it fills the header
 * labels from the data entity and from a direct-superior lookup, sets the title, grid column mode
 * and toolbar visibility, and reloads the activity and result entries without marking the model
 * dirty. Adding employment records runs through an F7 picker on the helper field "empposorg": the
 * picker is opened in beforeDoOperation and filtered in beforeF7Select, and the selection is
 * turned into entry rows in propertyChanged before the field is cleared. Deleting rows runs from a
 * confirm dialog in beforeDoOperation to confirmCallBack and then to beforeDeleteRow, which
 * enforces the row rules. After each operation, button visibility is recomputed, and the change
 * and audit results are turned into custom notifications.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.business.external.hrpi.IHRPIWorkRoleService;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService;

/**
 * 绩效档案详情编辑页面
 */
public class PerffileDetailEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Keys of the header controls that initDetailHead fills. labelSetText skips any key whose
     * control the view cannot find, so a key missing from the form does not fail.
     */
    private static final String PICTUREFIELD = "headsculpture";
    private static final String LABELAPNAME = "labelapname";
    private static final String LABELAPNO = "labelapno";
    private static final String EMPLYEETYPE = "emplyeetype";
    private static final String LABELAPTEST = "labelaptest";
    private static final String LABELAPCOMPANY = "labelapcompany";
    private static final String LABELAPCENTER = "labelapcenter";
    private static final String LABELAPJOB = "labelapjob";
    private static final String LABELAPGROUP = "labelapgroup";
    private static final String LABELAPORG = "labelaporg";
    private static final String IMAGEAP = "imageap";

    /**
     * SUPERIORNAME is the label for the direct superior's name. COLUMNRESIZEMODE and PRESET form
     * the single style entry that preSetEntryWidth pushes to each entry grid.
     */
    private static final String SUPERIORNAME = "superiorname";
    private static final String COLUMNRESIZEMODE = "columnResizeMode";
    private static final String PRESET = "preset";

    /**
     * Operation keys that beforeDoOperation intercepts: one opens the record picker and the other
     * asks for confirmation before deleting employment rows.
     */
    private static final String ADD_EMP = "adddepempperson";
    private static final String DELETE_EMP = "deleteentry";

    private static final HRBaseServiceHelper EMPPOSORGRELLSERVICEHELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final String EMPENTRYENTITY = "empentryentity";
    /**
     * Used as a list index, so the error handlers read only the first error info of the first
     * validation error.
     */
    private static final int INIT_ZERO = 0;
    private static final String STARTDATE = "startdate";
    /**
     * Queries the activity evaluation-object records that setActivityEntry lists in
     * "activityentryentity".
     */
    private static final HRBaseServiceHelper ACTEVALOBJHELPER = new HRBaseServiceHelper("epa_actevalobj");
    /**
     * Shared service instance that setResultEntry uses to fetch result records by the file's boid.
     */
    private static final PerfFileEvaluObjectApplicationService PERF_FILE_EVALU_OBJECT_APPLICATION_SERVICE = PerfFileEvaluObjectApplicationService.getInstance();

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        // 动态控制页面上的字段的提示语
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "isescrow", "pmd_perffile_detail");
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "advconap", "pmd_perffile_detail");
        super.afterBindData(e);
        //初始化头部信息
        initDetailHead();
        //设置标题
        DynamicObject dynamicObject = this.getView().getModel().getDataEntity();
        // The {0} placeholder takes the file's name field, so a name "X" yields the title
        // "个人绩效档案-X".
        String title = ResManager.loadKDString("个人绩效档案-{0}", "PerffileDetailEdit_0", "opmc-pmd-formplugin", dynamicObject.getString("name"));
        this.getView().setFormTitle(new LocaleString(title));
        //设置分录界面GRID的自动列宽
        preSetEntryWidth();
        //根据单据状态设置按钮的显示和隐藏
        setButtonVisible();
        //只有一条任职时锁定该行
        setPrimaryCanEdit();
        // 参评活动
        setActivityEntry(dynamicObject.getLong("boid"));
        // 结果
        setResultEntry(dynamicObject.getLong("boid"));
    }

    /**
     * 名称: setButtonVisible
     * 描述：根据单据状态，设置按钮的显示和隐藏
     */
    private void setButtonVisible() {
        // Only the values "A", "B" and "C" are handled, each by an exact string match. Any other
        // status leaves visibility as the form already has it. Status "A" only shows items and
        // hides none.
        if ("A".equals(getModel().getValue("billstatus"))) {
            this.getView().setVisible(Boolean.TRUE, "baritemap", "submit", "bar_reflush");
        }
        if ("B".equals(getModel().getValue("billstatus"))) {
            this.getView().setVisible(Boolean.TRUE, "audit", "unsubmit");
            this.getView().setVisible(Boolean.FALSE, "baritemap", "submit", "modify");
            // The bar is refreshed explicitly so that the visibility changes to its items reach
            // the client.
            this.getView().updateView("baritemap");
        }
        if ("C".equals(getModel().getValue("billstatus"))) {
            this.getView().setVisible(Boolean.FALSE, "baritemap", "submit", "modify", "audit", "unsubmit");
            this.getView().setVisible(Boolean.TRUE, "insertdata_his");
            this.getView().updateView("baritemap");
        }
    }

    /**
     * 名称: setPrimaryCanEdit
     * 描述：设置档案分录行
     */
    private void setPrimaryCanEdit() {
        // Only row 0 is ever locked or unlocked. With exactly one row that row is locked; with two
        // or more rows, row 0 is unlocked and other rows keep their current lock state. This is
        // called again after rows are added in setEmpPosValue.
        DynamicObjectCollection empentryentities = getModel().getEntryEntity(EMPENTRYENTITY);
        EntryGrid entryGrid = this.getControl(EMPENTRYENTITY);
        if (empentryentities.size() == 1) {
            entryGrid.setRowLock(true, new int[]{0});
        } else {
            entryGrid.setRowLock(false, new int[]{0});
        }
    }
    /**
     * 名称: preSetEntryWidth
    * 描述：激活自动列宽【平铺】
    */
    private void preSetEntryWidth(){
        // The same one-entry style map is applied to all four entry grids, so each grid switches
        // to the preset column resize mode.
        Map<String, Object> styleMap = new HashMap<>();
        styleMap.put(COLUMNRESIZEMODE, PRESET);
        this.getView().updateControlMetadata(EMPENTRYENTITY, styleMap);
        this.getView().updateControlMetadata("policyentryentity", styleMap);
        this.getView().updateControlMetadata("activityentryentity", styleMap);
        this.getView().updateControlMetadata("resultentryentity", styleMap);
    }

    /**
     * 名称: initDetailHead
     * 描述：初始化考核对象header信息
     */
    private void initDetailHead() {
        IFormView view = this.getView();
        DynamicObject dynamicObject = this.getView().getModel().getDataEntity();
        // The head picture is copied from the linked person into the model field so the page's
        // picture control shows it.
        view.getModel().setValue("headsculpture", dynamicObject.get("person.headsculpture"));
        labelSetText(LABELAPNAME, dynamicObject.getString("name"));
        labelSetText(LABELAPNO, dynamicObject.getString("billno"));
        labelSetText(EMPLYEETYPE, dynamicObject.getString("postype.name"));
        // Each value is written first and then checked. An empty value hides the label, and, for
        // the org, company and position fields, the matching icon control too. The group and
        // affiliated-org labels are never hidden.
        checkHeadText(dynamicObject.getString("postype.name"), "emplyeetype");
        labelSetText(LABELAPTEST, dynamicObject.getString("employee.laborrelstatus.name"));
        checkHeadText(dynamicObject.getString("employee.laborrelstatus.name"), "labelaptest");
        labelSetText(LABELAPCENTER, dynamicObject.getString("adminorg.name"));
        checkHeadText(dynamicObject.getString("adminorg.name"), LABELAPCENTER, "adminorgicon");
        labelSetText(LABELAPCOMPANY, dynamicObject.getString("company.name"));
        checkHeadText(dynamicObject.getString("company.name"), LABELAPCOMPANY, "companyicon");
        labelSetText(LABELAPJOB, dynamicObject.getString("position.name"));
        checkHeadText(dynamicObject.getString("position.name"), LABELAPJOB, "jobicon");
        labelSetText(LABELAPGROUP, dynamicObject.getString("org.name"));
        labelSetText(LABELAPORG, dynamicObject.getString("affiliateadminorg.name"));
        //直接主管信息的查询
        Long personId = dynamicObject.getLong("person.id");
        List<Long> personIds = new ArrayList<>(Collections.singletonList(personId));
        Map<Long, List<Map<String, Object>>> resultMap = IHRPIWorkRoleService.getInstance().getDirectSuperior(personIds);
        this.getView().setVisible(Boolean.FALSE, "superior");
        if (!ObjectUtils.isEmpty(resultMap)) {
            List<Map<String, Object>> list = resultMap.get(personId);
            if (!ObjectUtils.isEmpty(list)) {
                Map<String, Object> superiorMap = list.get(0);
                labelSetText(SUPERIORNAME, String.valueOf(superiorMap.get("superior.name")));
                // The superior's picture URL is set only when a head picture value exists.
                // Otherwise the image control keeps whatever URL it already had.
                if (!ObjectUtils.isEmpty(superiorMap.get("superior.headsculpture"))) {
                    Image image = this.getControl(IMAGEAP);
                    image.setUrl(HRImageUrlUtil.getImageFullUrl(String.valueOf(superiorMap.get("superior.headsculpture"))));
                }
                this.getView().setVisible(Boolean.TRUE, "superior");
            }
        }
    }

    /**
     * The varargs parameter lets one empty check hide a label together with its icon.
     */
    private void checkHeadText(String value, String... name) {
        if (HRStringUtils.isEmpty(value)) {
            this.getView().setVisible(Boolean.FALSE, name);
        }
    }

    /**
     * A null text is written as an empty string, so a label never keeps stale text from an earlier
     * bind.
     */
    private void labelSetText(String key, String text) {
        IFormView view = this.getView();
        Label label = view.getControl(key);
        if (ObjectUtils.isEmpty(label)) {
            return;
        }
        label.setText(text == null ? "" : text);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The event source is cast to FormOperate to read the operation key that the switch
        // dispatches on.
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            // This only opens the picker; the operation itself is not cancelled. The rows are
            // created later, when the picked value reaches propertyChanged.
            case ADD_EMP:
                // 选择员工岗位组织关系
                addEmpPosorgrel();
                break;
            case "modifysave":
            case "save":
            case "submit":
                // 生效日期<组织生效日期报错
                getModel().setValue("startdate", getModel().getDataEntity(true).getDate("bsed"));
                getModel().setValue("enddate", getModel().getDataEntity(true).getDate("bsled"));
                if (!HRObjectUtils.isEmpty(getModel().getDataEntity().getDynamicObject("depemp"))) {
                    Map<String, Object> empOrgrelMap = IDepempService.getInstance().getEmpOrgrel(getModel().getDataEntity().getDynamicObject("depemp").getLong("id"));
                    DynamicObject data = getModel().getDataEntity();
                    if (!ObjectUtils.isEmpty(data.getDate(STARTDATE)) && !ObjectUtils.isEmpty(empOrgrelMap.get(STARTDATE))
                            && HRDateTimeUtils.dayBefore(data.getDate(STARTDATE), (Date) empOrgrelMap.get(STARTDATE))) {
                        getView().showErrorNotification(ResManager.loadKDString("“档案生效日期”应晚于“工作经历开始日期”。", "PerffileDetailEdit_1", "opmc-pmd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                }
                break;
            // The delete operation is always cancelled here. The dialog reports how many rows are
            // selected, for example "3" when three rows are ticked, and the actual deletion
            // happens in confirmCallBack under the callback id "listoperation".
            case DELETE_EMP:
                EntryGrid entryGrid = this.getControl(EMPENTRYENTITY);
                int[] selectRows = entryGrid.getSelectRows();
                String message = MessageFormat.format(ResManager.loadKDString("删除选中的{0}条记录后将无法恢复，", "PerffileDetailEdit_2", "opmc-pmd-formplugin") + "\r\n" + ResManager.loadKDString("确定要删除该记录吗？","PerffileDetailEdit_3", "opmc-pmd-formplugin"), selectRows.length);
                ConfirmCallBackListener closeCallBack = new ConfirmCallBackListener("listoperation", this);
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default, closeCallBack);
                args.setCancel(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Only a Yes answer on this callback id deletes anything. The selected rows are read again
        // at callback time, so any change to the selection made while the dialog was open is what
        // gets deleted.
        if ("listoperation".equals(e.getCallBackId()) && e.getResult().equals(MessageBoxResult.Yes)) {
            IEntryOperate entryOperate = this.getView().getModel();
            EntryGrid entryGrid = this.getControl(EMPENTRYENTITY);
            int[] selectRows = entryGrid.getSelectRows();
            entryOperate.deleteEntryRows(EMPENTRYENTITY, selectRows);
            getView().updateView(EMPENTRYENTITY);
        }
    }

    /**
     * 名称: afterDoOperation
     * 描述：操作后执行
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        // Visibility is recomputed after every operation so the toolbar follows any status change
        // the operation made.
        setButtonVisible();
        //撤销提交后返回编辑状态
        String operationKey = eventArgs.getOperateKey();
        if (HRStringUtils.equals(operationKey, "unsubmit")) {
            // After unsubmit, the show parameter is switched to EDIT so the page becomes editable
            // again.
            getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        } else if (HRStringUtils.equals(operationKey, "confirmchangenoaudit")) {
            getView().setVisible(false, "hisversionbtn");
            getView().setVisible(false, "bar_revise");
            getView().setVisible(false, "advcontoolbarap");
            getView().setEnable(false, "archivesstatus", "bsed");
            buildArchiveTips(eventArgs);
        } else if (HRStringUtils.equals(operationKey, "refresh")) {
            // The refresh operation is the one bound to the button that buildArchiveTips inserts;
            // afterwards the history version button stays hidden.
            getView().setVisible(false, "hisversionbtn");
        } else if (HRStringUtils.equals(operationKey, "audit")) {
            buildAuditTips(eventArgs);
        }
    }

    /**
     * 名称: buildArchiveTips
     * 描述：变更操作后提示
     */
    private void buildArchiveTips(AfterDoOperationEventArgs eventArgs) {
        // Tips depend on archivesstatus. When it is not "2", a failed validation shows only the
        // first error. Level 0 shows "变更失败" followed by the message with "error" removed; any
        // other level shows the message as a tip. In both cases the default message is suppressed.
        if (!HRStringUtils.equals((String) this.getModel().getValue("archivesstatus"), "2")) {
            OperationResult operationResult = eventArgs.getOperationResult();
            if (operationResult != null) {
                ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
                if (!validateResultCollection.isSuccess()) {
                    OperateErrorInfo operateErrorInfo = validateResultCollection.getValidateErrors().get(0).getAllErrorInfo().get(INIT_ZERO);
                    String message = operateErrorInfo.getMessage();
                    if (HRStringUtils.isNotEmpty(message)) {
                        operationResult.setShowMessage(false);
                        if (operateErrorInfo.getLevel().getValue() == 0) {
                            String preMsg = ResManager.loadKDString("变更失败", "PerffileDetailEdit_4", "opmc-pmd-formplugin");
                            this.getView().showErrorNotification(preMsg);
                            this.getView().showErrorNotification(message.replace("error",""));
                        } else {
                            this.getView().showTipNotification(message);
                        }
                    }
                } else {
                    // On success, a message carrying the marker "filecertwarn" is split into a
                    // success toast plus the rest of the message, shown as a tip. A message
                    // without the marker leaves the default display untouched.
                    String message = operationResult.getMessage();
                    if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                        ValidateResultCollection validateResult = eventArgs.getOperationResult().getValidateResult();
                        // This is inside the success branch, so the check passes and the default
                        // message is suppressed.
                        if (validateResult.isSuccess()) {
                            operationResult.setShowMessage(false);
                        }
                        String result = message.replace("filecertwarn", "");
                        String preMsg = ResManager.loadKDString("变更成功。", "PerffileDetailEdit_5", "opmc-pmd-formplugin");
                        this.getView().showSuccessNotification(preMsg);
                        this.getView().showTipNotification(result);
                        Toolbar toolbar = this.getView().getControl("tbmain");
                        // A refresh button with key "tblrefreshhis" and operation "refresh" is
                        // inserted at position 2 of toolbar "tbmain". The insert happens only if
                        // that toolbar exists.
                        List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(16);
                        if (toolbar != null) {
                            BarItemAp refreshBtn = new BarItemAp();
                            refreshBtn.setKey("tblrefreshhis");
                            refreshBtn.setName(new LocaleString(ResManager.loadKDString("刷新", "PerffileDetailEdit_6", "opmc-pmd-formplugin")));
                            refreshBtn.setOperationKey("refresh");
                            items.add(refreshBtn.createControl());
                            toolbar.insertControls(2, items);
                        }
                    }
                }
            }
        } else {
            // When archivesstatus is "2", the operation result is used without a null check, and
            // only the success toast is shown. The remainder of the message is not shown as a tip
            // here, though the refresh button is still added.
            OperationResult operationResult = eventArgs.getOperationResult();
            String message = operationResult.getMessage();
            if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                String preMsg = ResManager.loadKDString("变更成功。", "PerffileDetailEdit_5", "opmc-pmd-formplugin");
                operationResult.setShowMessage(false);
                this.getView().showSuccessNotification(preMsg);
                Toolbar toolbar = this.getView().getControl("tbmain");
                List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(16);
                if (toolbar != null) {
                    BarItemAp refreshBtn = new BarItemAp();
                    refreshBtn.setKey("tblrefreshhis");
                    refreshBtn.setName(new LocaleString(ResManager.loadKDString("刷新", "PerffileDetailEdit_6", "opmc-pmd-formplugin")));
                    refreshBtn.setOperationKey("refresh");
                    items.add(refreshBtn.createControl());
                    toolbar.insertControls(2, items);
                }
            }
        }
    }

    /**
     * 名称: buildAuditTips
     * 描述：审核操作后异常提示
     */
    private void buildAuditTips(AfterDoOperationEventArgs eventArgs) {
        // The archivesstatus split matches the change tips, so status "2" again skips the
        // validation-error handling.
        if (!HRStringUtils.equals((String) this.getModel().getValue("archivesstatus"), "2")) {
            OperationResult operationResult = eventArgs.getOperationResult();
            if (operationResult != null) {
                ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
                // Same handling as buildArchiveTips, but with audit wording and no refresh button.
                if (!validateResultCollection.isSuccess()) {
                    OperateErrorInfo operateErrorInfo = validateResultCollection.getValidateErrors().get(0).getAllErrorInfo().get(INIT_ZERO);
                    String message = operateErrorInfo.getMessage();
                    if (HRStringUtils.isNotEmpty(message)) {
                        operationResult.setShowMessage(false);
                        if (operateErrorInfo.getLevel().getValue() == 0) {
                            String preMsg = ResManager.loadKDString("审核失败。", "PerffileDetailEdit_7", "opmc-pmd-formplugin");
                            this.getView().showErrorNotification(preMsg);
                            this.getView().showErrorNotification(message.replace("error",""));
                        } else {
                            this.getView().showTipNotification(message);
                        }
                    }
                } else {
                    String message = operationResult.getMessage();
                    if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                        ValidateResultCollection validateResult = eventArgs.getOperationResult().getValidateResult();
                        if (validateResult.isSuccess()) {
                            operationResult.setShowMessage(false);
                        }
                        String result = message.replace("filecertwarn", "");
                        String preMsg = ResManager.loadKDString("审核成功。", "PerffileDetailEdit_8", "opmc-pmd-formplugin");
                        this.getView().showSuccessNotification(preMsg);
                        this.getView().showTipNotification(result);
                    }
                }
            }
        } else {
            // When archivesstatus is "2", only the success toast replaces the default message. The
            // text after the "filecertwarn" marker is not shown.
            OperationResult operationResult = eventArgs.getOperationResult();
            String message = operationResult.getMessage();
            if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
                String preMsg = ResManager.loadKDString("审核成功。", "PerffileDetailEdit_8", "opmc-pmd-formplugin");
                operationResult.setShowMessage(false);
                this.getView().showSuccessNotification(preMsg);
            }
        }
    }

    /**
     * 名称: addEmpPosorgrel
     * 描述：添加岗位
     */
    private void addEmpPosorgrel() {
        // This page registers itself as the F7 listener on every call, so beforeF7Select filters
        // the list. It then turns on multi-select and opens the picker by code. The picked records
        // land in "empposorg".
        BasedataEdit baseData = this.getView().getControl("empposorg");
        baseData.addBeforeF7SelectListener(this);
        baseData.setF7MultipleSelect(Boolean.TRUE);
        baseData.click();
    }

    /**
     * 名称:  setEmpPosValue
     * 描述：给岗位分录赋值
     */
    private void setEmpPosValue() {
        // The ids are read from each "fbasedataid" of the multi-basedata value and resolved to
        // relation objects by the service. Each returned object becomes one new employment row.
        // After that, the row lock is re-evaluated, and the grid and its cache are refreshed.
        MulBasedataDynamicObjectCollection datas = (MulBasedataDynamicObjectCollection) getModel().getValue("empposorg");
        List<Long> depIds = datas.stream().map(item -> {
            return item.getDynamicObject("fbasedataid").getLong("id");
        }).collect(Collectors.toList());
        List<DynamicObject> depCollection = IDepempService.getInstance().listDataEmpOrgrelDys(depIds);
        depCollection.stream().forEach(data -> {
            int index = getModel().createNewEntryRow(EMPENTRYENTITY);
            getModel().setValue("empposorgrel", data, index);
        });
        setPrimaryCanEdit();
        getView().updateView(EMPENTRYENTITY);
        getModel().updateEntryCache(getModel().getEntryEntity(EMPENTRYENTITY));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        ChangeData[] datas = e.getChangeSet();
        // Only two fields are handled: the primary flag of an employment row, and the picker
        // field.
        switch (name) {
            case "isprimary":
                //设置其他分录的是否为主考核、员工岗位组织关系
                setEntityAndEmpposInfo(datas);
                break;
            case "empposorg":
                // The picker field works only as a transfer slot. Rows are added when a value
                // arrives, and the field is then cleared so the next pick starts empty. A change
                // to null adds no rows.
                Object changeData = e.getChangeSet()[0].getNewValue();
                if (changeData != null){
                    setEmpPosValue();
                }
                getModel().setValue("empposorg", null);
                break;
            default:
                break;
        }
    }

    /**
     * 名称: setEntityAndEmpposInfo
     * 描述：根据绩效档案关联的员工岗位组织关系设置值
     */
    private void setEntityAndEmpposInfo(ChangeData[] datas) {
        // The changed row's relation id is written to the header "empposrel" whether the flag was
        // set or cleared. When the flag is set, every row with a different relation id loses its
        // flag. For example, with R1 primary and R2 then ticked, R1 is cleared and empposrel gets
        // R2's relation.
        Long empposorgrelId = datas[0].getDataEntity().getLong("empposorgrel.id");
        getModel().setValue("empposrel", empposorgrelId);
        DynamicObjectCollection empentryentities = getModel().getEntryEntity(EMPENTRYENTITY);
        empentryentities.forEach(empentryentity -> {
            if (empposorgrelId.compareTo(empentryentity.getLong("empposorgrel.id")) != 0) {
                if ((Boolean) datas[0].getNewValue()) {
                    // Setting the value on the entity directly, rather than through the model,
                    // raises no further isprimary change events, so this handler does not run
                    // again for the other rows. That is why the grid is refreshed by hand
                    // afterwards.
                    empentryentity.set("isprimary", false);
                    getModel().setValue("empposrel", empposorgrelId);
                }
            }
        });
        getView().updateView(EMPENTRYENTITY);
        // The header is rebuilt from the data entity after the primary flag changes.
        initDetailHead();
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // Only employment rows are guarded. A delete that would leave no rows is refused: with 2
        // rows, deleting 2 gives 0 < 1 and is cancelled, while deleting 1 passes on to the primary
        // check. Any selected primary row also cancels the whole delete.
        if (StringUtils.equals(EMPENTRYENTITY, e.getEntryProp().getName())) {
            int[] rows = e.getRowIndexs();
            DynamicObjectCollection empentryentities = getModel().getEntryEntity(EMPENTRYENTITY);
            if (empentryentities.size() - rows.length < 1) {
                String msg = ResManager.loadKDString("绩效档案需至少关联一条任职经历，删除失败。", "PerffileDetailEdit_9", "opmc-pmd-formplugin");
                e.setCancel(true);
                this.getView().showTipNotification(msg);
                e.setCancel(true);
                return;
            }
            for (int i = 0; i < rows.length; i++) {
                DynamicObject rowData = empentryentities.get(rows[i]);
                if (rowData.getBoolean("isprimary")) {
                    String msg = ResManager.loadKDString("主考核任职不支持删除。", "PerffileDetailEdit_10", "opmc-pmd-formplugin");
                    e.setCancel(true);
                    this.getView().showTipNotification(msg);
                    return;
                }
            }
        }
    }

    /**
     * 名称: checkPrimary
     * 描述：判断是否数据主考核
     */
    private boolean checkPrimary(BeforeDoOperationEventArgs args, DynamicObjectCollection entryEntity) {
        // An operation that is already cancelled returns false without a message. Otherwise the
        // method scans for any row with the primary flag set; if none is found, it cancels the
        // operation with a tip and returns false.
        if (args.isCancel()) {
            return false;
        }
        boolean existPrimary = false;
        for (DynamicObject data : entryEntity) {
            if (data.getBoolean("isprimary")) {
                existPrimary = true;
                break;
            }
        }
        if (!existPrimary) {
            String msg = ResManager.loadKDString("绩效档案需至少关联一条任职经历，操作失败。", "PerffileDetailEdit_11", "opmc-pmd-formplugin");
            args.setCancel(true);
            getView().showTipNotification(msg);
        }
        return existPrimary;
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The picker list is limited to the same person's current-version relations that are not
        // already in the employment entry, so the same record cannot be added twice through the
        // picker.
        String fieldKey = ((Control) event.getSource()).getKey();
        if ("empposorg".equals(fieldKey)) {
            DynamicObject dynamicObject = getView().getModel().getDataEntity();
            DynamicObjectCollection collection = getView().getModel().getEntryEntity(EMPENTRYENTITY);
            List<Long> list = collection.stream().map(data -> data.getLong("empposorgrel.id")).collect(Collectors.toList());
            QFilter ruleFilter = new QFilter("person.id", "=", dynamicObject.getLong("person.id"));
            ruleFilter.and(new QFilter("hrpi_empposorgrel.id", "not in", list));
            ruleFilter.and(new QFilter("iscurrentversion", "=", "1"));
            event.getCustomQFilters().add(ruleFilter);
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.setMultiSelect(true);
            String msg = ResManager.loadKDString("绩效档案任职经历", "PerffileDetailEdit_12", "opmc-pmd-formplugin");
            showParameter.setCaption(msg);
        }
    }
    /**
     * 名称: setResultEntry
    * 描述：设置结果分录
    */
    private void setResultEntry(Long perffileId) {
        // The result entry is cleared even when nothing is found. Filling happens between
        // beginInit and endInit so the loaded rows do not fire change handling, and the dirty flag
        // is reset afterwards. Values in each row follow the addField order: record id, score,
        // activity id.
        DynamicObject[] actevalList = PERF_FILE_EVALU_OBJECT_APPLICATION_SERVICE.queryByPerfBoId(perffileId);
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        model.beginInit();
        model.deleteEntryData("resultentryentity");
        if (actevalList != null && actevalList.length > 0) {
            TableValueSetter setter = new TableValueSetter();
            setter.addField("result");
            setter.addField("scoretext");
            setter.addField("resultactivity");
            for (DynamicObject acteval : actevalList) {
                setter.addRow(new Object[]{acteval.getLong("id"), acteval.getBigDecimal("score"), acteval.getLong("activity.id")});
            }
            model.batchCreateNewEntryRow("resultentryentity", setter);
        }
        model.endInit();
        getView().updateView("resultentryentity");
        getModel().setDataChanged(false);
    }
    /**
     * 名称: setActivityEntry
    * 描述：设置参评活动
    */
    private void setActivityEntry(Long perffileId) {
        // Records are matched by the file's boid and by assessstaus values "10", "20" or "30", and
        // are ordered by the activity's create time, newest first.
        QFilter perffileFilter = new QFilter("perffile", "=", perffileId);
        // 按考核状态过滤
        QFilter assessstausFilter = new QFilter("assessstaus", "in", Arrays.asList("10", "20", "30"));
        DynamicObject[] actevalList = ACTEVALOBJHELPER.query("id,activity", new QFilter[]{perffileFilter, assessstausFilter}, "activity.createtime desc");
        // Unlike the result entry, existing activity rows are replaced only when the query returns
        // records. Records without an activity are skipped, so the entry can end up with fewer
        // rows than the query returned.
        if (actevalList != null && actevalList.length > 0) {
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("activity");
            setter.addField("actevalobj");
            for (DynamicObject acteval : actevalList) {
                if (acteval.getDynamicObject("activity") != null) {
                    setter.addRow(new Object[]{acteval.getDynamicObject("activity").getLong("id"), acteval.getLong("id")});
                }
            }
            // Old rows are deleted and new ones batch-created inside the same init block. The
            // dirty flag is then reset so loading the list does not count as an edit.
            model.deleteEntryData("activityentryentity");
            model.batchCreateNewEntryRow("activityentryentity", setter);
            model.endInit();
            getView().updateView("activityentryentity");
            getModel().setDataChanged(false);
        }
    }
}
