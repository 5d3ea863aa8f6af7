/*
 * Backs the modal form for creating a personal performance file, filling it from a chosen
 * org-person (depemp) record. Choosing one through the depemp picker, or importing a row, copies
 * the person, employee, admin org and position into the form, plus dates and job data from that
 * person's default employment record (IDepempService and IEmployeeService). A change to the
 * affiliate admin org recomputes isescrow. Switching pmdorg asks for confirmation, and the answer
 * either clears the person fields or puts the old org back. Save copies policyfield into the
 * policy entry. Import also checks that the record matches one depemp, a valid pmdperson group and
 * no existing current file.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.PersonEdit;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 个人绩效档案新增、编辑插件
 */
public class PerffileEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

    private static final String AFFILIATEADMINORG = "affiliateadminorg";//事件所属管理部门
    private static final String ADMINORG = "adminorg";
    private static final String ADMINORGID = "adminorg.id";
    private static final String STARTDATE = "startdate";
    private static final String POSITION_ID = "position_id";
    private static final String EMPLOYEE_DATE = "employedate";
    private static final String POSTYPE_ID = "postype_id";
    private static final String COMPANY_ID = "company_id";
    private static final String JOB_ID = "job_id";
    private static final String EMPLOYEE_ID = "employee_id";
    /**
     * Held as static fields, so every instance of this plugin uses the same two service objects.
     */
    private static final IEmployeeService EMPLOYEE_SERVICE = IEmployeeService.getInstance();
    private static final PerffileApplicationService perffileApplicationService = PerffileApplicationService.getInstance();

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // The depemp picker gets both listeners: the before hook filters its list and the after
        // hook fills the form. pmdperson gets only the before hook, and beforeF7Select adds
        // nothing for that key.
        PersonEdit personEdit = this.getView().getControl("depemp");
        personEdit.addAfterF7SelectListener(this);
        personEdit.addBeforeF7SelectListener(this);
        BasedataEdit pmdPerson = this.getView().getControl("pmdperson");
        pmdPerson.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        //显示字段配置提示
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "pmdorg","pmd_perffile");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "pmdperson","pmd_perffile");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "policyfield","pmd_perffile");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "startdate","pmd_perffile");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "affiliateadminorg","pmd_perffile");
        ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "isescrow","pmd_perffile");
        super.afterBindData(e);
        this.getView().setFormTitle(ResManager.getLocaleString(ResManager.loadKDString("新增个人绩效档案", "PerffileEdit_0",
                "opmc-pmd-formplugin"), "PerffileEdit_0", "opmc-pmd-formplugin"));
        //是否托管字段不可编辑
        this.getView().setEnable(false, "isescrow");

        // Runs last so the tips, title and disabled field set while binding do not leave the model
        // flagged as changed.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Whatever open style the caller asks for, this form always opens as a modal dialog.
        e.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        Control source = (Control) beforeF7SelectEvent.getSource();
        String fieldKey = source.getKey();
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("depemp");
        // A filter is added only when a depemp is already chosen. It drops that record and keeps
        // entries whose labour relation type class and status ids are in the listed sets. On a
        // first pick the list is unfiltered.
        if (HRStringUtils.equals(fieldKey, "depemp") && !HRObjectUtils.isEmpty(dynamicObject)) {
            QFilter idFilter = new QFilter("id", "not in", dynamicObject.getLong("id"));
            idFilter.and(new QFilter("hrpi_empentrel.laborreltype.laborreltypecls.id", "in", new Long[]{1010L, 1020L, 1030L, 1040L, 1050L}));
            idFilter.and(new QFilter("hrpi_empentrel.labrelstatusprd.id", "in", new Long[]{1010L}));
            beforeF7SelectEvent.getCustomQFilters().add(idFilter);
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        Control source = (Control) afterF7SelectEvent.getSource();
        String fieldKey = source.getKey();
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("depemp");
        // The model already holds the picked depemp here. Setting the affiliate org fires
        // propertyChanged, and setIsescrow then finds both orgs equal, so isescrow becomes false.
        if (HRStringUtils.equals(fieldKey, "depemp") && !HRObjectUtils.isEmpty(dynamicObject)) {
            //设置管理组织  人员员工管理组织与事件所属管理部门相同时  是否托管字段为否
            this.getModel().setValue(AFFILIATEADMINORG, dynamicObject.get(ADMINORG));
            this.getModel().setValue("person", dynamicObject.get("person"));
            this.getModel().setValue("employee", dynamicObject.get("employee"));
            this.getModel().setValue("adminorg", dynamicObject.get("adminorg"));
            // name and billno take the picked person's name and number.
            this.getModel().setValue("name", dynamicObject.getDynamicObject("person").getString("name"));
            this.getModel().setValue("billno", dynamicObject.getDynamicObject("person").getString("number"));

            //设置默认组织人员
            setDefaultDepemp(dynamicObject);
        }
    }

    private void setDefaultDepemp(DynamicObject dynamicObject) {
        // Looks up the depemp's default employment record. It returns a map whose keys this method
        // reads: id, bsed, startdate, position_id, boid, employee_id, postype_id, company_id,
        // job_id.
        Map<String, Object> empOrgrelMap = IDepempService.getInstance().getEmpOrgrel(dynamicObject.getLong("id"));
        this.getModel().setValue("empposrel", empOrgrelMap.get("id"));

        // The start date value comes from the bsed key. The minimum date below is set only when
        // the startdate key holds a value.
        this.getModel().setValue(STARTDATE, empOrgrelMap.get("bsed"));
        //开始日期跟随人员任职记录的默认职位生效日期
        DateEdit dateEdit = this.getControl(STARTDATE);
        if (!HRObjectUtils.isEmpty(empOrgrelMap.get(STARTDATE))) {
            dateEdit.setMinDate((Date) empOrgrelMap.get(STARTDATE));
        }
        //默认职位
        this.getView().getModel().setValue("position", empOrgrelMap.get(POSITION_ID));

        //删除人员任职记录实体的信息
        this.getModel().deleteEntryData("empentryentity");
        // Existing employment entry rows are discarded and one empty row is created for the
        // row-level fields set next, such as empposorgrel.
        this.getModel().createNewEntryRow("empentryentity");

        this.getModel().setValue("empposorgrel", empOrgrelMap.get("boid"));
        //获取员工的工作记录生效日期 设置为默认的入职日期
        Map<String, Object> employee = EMPLOYEE_SERVICE.getEmployee((Long) empOrgrelMap.get(EMPLOYEE_ID));
        this.getModel().setValue("employedate", employee.get("startdate"));

        this.getModel().setValue("postype", empOrgrelMap.get(POSTYPE_ID));
        this.getModel().setValue("company", empOrgrelMap.get(COMPANY_ID));
        this.getModel().setValue("job", empOrgrelMap.get(JOB_ID));
        this.getModel().setValue("isprimary", Boolean.TRUE);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName(); //获取改变字段属性标识
        // Only AFFILIATEADMINORG and pmdorg trigger any work; every other property falls to the
        // default branch.
        switch (name) {
            default:
                break;
            case AFFILIATEADMINORG: {
                //重新设置是否托管
                setIsescrow();
                break;
            }
            case "pmdorg":
                // The first entry of the change set carries the old and new org used by the
                // confirmation prompt.
                orgChangeTips(e.getChangeSet()[0]);
                break;
        }

    }

    //重新设置是否托管
    private void setIsescrow() {
        // isescrow is false only when both depemp and the affiliate org are set and depemp's admin
        // org id equals the affiliate org id. For example, ids 100 and 100 give false, 100 and 200
        // give true, and a missing depemp or affiliate org gives true.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        DynamicObject depemp = dynamicObject.getDynamicObject("depemp");
        DynamicObject affiliateadminorg = dynamicObject.getDynamicObject(AFFILIATEADMINORG);
        if (!HRObjectUtils.isEmpty(depemp) && !HRObjectUtils.isEmpty(affiliateadminorg)) {
            if (HRObjectUtils.equals(depemp.getLong(ADMINORGID), affiliateadminorg.getLong("id"))) {
                this.getModel().setValue("isescrow", Boolean.FALSE);
            } else {
                this.getModel().setValue("isescrow", Boolean.TRUE);
            }
        } else {
            this.getModel().setValue("isescrow", Boolean.TRUE);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate opt = (FormOperate) args.getSource();
        String operateKey = opt.getOperateKey();
        // On save, the header policyfield value is copied into the policy entry row before the
        // operation runs. The row is created on the first save only.
        if (HRStringUtils.equals("save", operateKey)) {
            if (this.getModel().getEntryRowCount("policyentryentity") == 0) {
                this.getModel().createNewEntryRow("policyentryentity");
            }

            // The value always goes into row 0, so later saves overwrite the first row instead of
            // adding another.
            this.getModel().setValue("policy", this.getModel().getValue("policyfield"), 0);
        }


    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only delegates to the base class.
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * The prompt appears only when switching from one non-empty org to another. A first selection
     * or clearing asks nothing. The org has already changed by then, so "No" puts the old org back
     * and keeps the existing data.
     */
    private void orgChangeTips(ChangeData changeData) {
        if (!HRObjectUtils.isEmpty(changeData.getOldValue()) && !HRObjectUtils.isEmpty(changeData.getNewValue())) {
            DynamicObject oldDy = (DynamicObject) changeData.getOldValue();
            String msg = ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "PerffileEdit_1", "opmc-pmd-formplugin");
            // The old org id goes into the dialog as its custom value, and "pmdorg" is the
            // callback id, so confirmCallBack can recognise the reply and restore that org.
            this.getView().showConfirm(msg, null, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                    new ConfirmCallBackListener("pmdorg", this), null, oldDy.getString("id"));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("pmdorg".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // Clearing the affiliate org fires propertyChanged again, and with no affiliate
                // org setIsescrow sets isescrow to true.
                this.getModel().setValue("depemp", null);
                this.getModel().setValue("position", null);
                this.getModel().setValue(AFFILIATEADMINORG, null);
                this.getModel().setValue("pmdperson", null);
                this.getModel().setValue("startdate", null);
            } else {
                // "No" restores the old org without asking again.
                this.getModel().beginInit();
                // The old org id travels as a string and is turned back into a Long here.
                this.getModel().setValue("pmdorg", Long.valueOf(messageBoxClosedEvent.getCustomVaule()));
                this.getModel().endInit();
                // Changes made inside beginInit/endInit raise no change events, so the control is
                // refreshed explicitly to show the restored org.
                this.getView().updateView("pmdorg");
            }
        }
    }

    /**
     * Asks the depemp service for org-person records matching this file's person number, admin org
     * and optional position, and keeps those whose businessstatus is "1". The result is empty when
     * the call reports no success or returns no data, and null when the data has no entry under
     * the person number. Callers check it with CollectionUtils.isEmpty.
     */
    private List<DynamicObject> requireDepempList() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        List<Map<String, Object>> requestList = Lists.newArrayListWithCapacity(10);
        List<DynamicObject> depList = Lists.newArrayListWithCapacity(10);
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
        requestMap.put("number", dynamicObject.getString("person.number"));
        requestMap.put("adminorg", dynamicObject.getLong(ADMINORGID));
        // A position id of 0 means no position and is sent as null.
        requestMap.put("position", 0L == dynamicObject.getLong("position.id") ? null : dynamicObject.getLong("position.id"));
        requestList.add(requestMap);
        Map<String, Object> dempMap = IDepempService.getInstance().listDepEmpInfo(requestList);
        if (!MapUtils.getBoolean(dempMap, "success")) {
            return depList;
        }

        Map data = MapUtils.getMap(dempMap, "data");
        if (HRObjectUtils.isEmpty(data)) {
            return depList;
        }
        // The response data is keyed by person number, so the list is read back under the same
        // number that was sent.
        depList = (List<DynamicObject>) MapUtils.getObject(data, dynamicObject.getString("person.number"));
        if (CollectionUtils.isEmpty(depList)) {
            return depList;
        }

        depList = depList.stream().filter(dy -> "1".equals(dy.getString("businessstatus"))).collect(Collectors.toList());
        return depList;
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        //查该管理部门下的组织人中是否有导入的员工。没有或超过1条提示
        List<DynamicObject> depempList = requireDepempList();
        if (CollectionUtils.isEmpty(depempList)) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, ResManager.loadKDString("没有关联到有效的组织人。", "PerffileEdit_2", "opmc-pmd-formplugin"));
            return;
        }

        if (depempList.size() > 1) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, ResManager.loadKDString("关联组织人不唯一。", "PerffileEdit_3", "opmc-pmd-formplugin"));
            return;
        }

        //系统校验关联的绩效人员组业务类型，要求其属于绩效管理。
        DynamicObject pmdPersonDy = dynamicObject.getDynamicObject("pmdperson");
        if (HRObjectUtils.isEmpty(pmdPersonDy)) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, ResManager.loadKDString("绩效人员组不能为空。", "PerffileEdit_6", "opmc-pmd-formplugin"));
            return;
        }
        Long bussinessfieldId = pmdPersonDy.getLong("bussinessfield.id");
        // Only a business field id of 105010 passes; a missing or zero id is rejected.
        if (null == bussinessfieldId || 0L == bussinessfieldId || 105010L != bussinessfieldId) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, ResManager.loadKDString("绩效人员组的业务类型不属于绩效管理。", "PerffileEdit_7", "opmc-pmd-formplugin"));
            return;
        }

        DynamicObject depemp = depempList.get(0);
        // From here the depemp fields are filled as in afterF7Select, except that values the
        // import already supplied are kept.
        this.getModel().setValue("depemp", depemp);
        this.getModel().setValue("employee", depemp.get("employee"));
        this.getModel().setValue("person", depemp.get("person"));
        this.getModel().setValue("adminorg", depemp.get("adminorg"));

        this.getModel().setValue("name", depemp.getDynamicObject("person").getString("name"));
        this.getModel().setValue("billno", depemp.getDynamicObject("person").getString("number"));

        //设置管理组织  人员员工管理组织与事件所属管理部门相同时  是否托管字段为否
        if (null == dynamicObject.get(AFFILIATEADMINORG)) {
            this.getModel().setValue(AFFILIATEADMINORG, depemp.get("adminorg"));
        }
        setIsescrow();

        Map<String, Object> empOrgrelMap = IDepempService.getInstance().getEmpOrgrel(depemp.getLong("id"));
        this.getModel().setValue("empposrel", empOrgrelMap.get("id"));

        // The start date is defaulted from the record's startdate only when the import gave none.
        if (null == dynamicObject.get(STARTDATE)) {
            this.getModel().setValue(STARTDATE, empOrgrelMap.get(STARTDATE));
        }
        //默认职位
        this.getModel().setValue("position", empOrgrelMap.get(POSITION_ID));

        //删除人员任职记录实体的信息
        this.getModel().deleteEntryData("empentryentity");
        this.getModel().createNewEntryRow("empentryentity");
        this.getModel().setValue("empposorgrel", empOrgrelMap.get("boid"));

        //设置组织为绩效管理组织
        this.getModel().setValue("org", this.getModel().getValue("pmdorg"));

        //获取员工的工作记录生效日期 设置为默认的入职日期
        Map<String, Object> employee = EMPLOYEE_SERVICE.getEmployee((Long) empOrgrelMap.get(EMPLOYEE_ID));
        this.getModel().setValue("employedate", employee.get("startdate"));
        this.getModel().setValue("postype", empOrgrelMap.get(POSTYPE_ID));
        this.getModel().setValue("company", empOrgrelMap.get(COMPANY_ID));
        this.getModel().setValue("job", empOrgrelMap.get(JOB_ID));
        this.getModel().setValue("isprimary", Boolean.TRUE);

        //校验此档案记录在系统中是否存在
        //同组织同人员已有其他当前版本档案，则不允许创建档案
        QFilter qFilter = new QFilter("depemp.id", "=", dynamicObject.getLong("depemp.id"));
        qFilter.and(new QFilter("pmdorg.id", "=", dynamicObject.getLong("pmdorg.id")));
        qFilter.and(new QFilter("billstatus", "!=", "D"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("pmdorg", "=", dynamicObject.getLong("pmdorg.id")));
        qFilter.and(new QFilter("id", "!=", dynamicObject.getLong("id")));

        if (perffileApplicationService.isExists(qFilter)) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, ResManager.loadKDString("该绩效组织已存在该人员档案，请勿重复创建！", "PerffileEdit_8", "opmc-pmd-formplugin"));
            return;
        }
    }
}
