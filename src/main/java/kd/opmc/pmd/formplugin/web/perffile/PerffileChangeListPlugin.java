/*
 * Backs the list of perffile change tasks: a click on a row's number opens the detail form, and
 * toolbar clicks are checked before their operations run. Each check loads the task through the
 * shared application service. A click is cancelled with a tip when not exactly one row is
 * selected, when processstatus is not "1", or when chgmode does not suit the button. For leave
 * tasks (chgmode "2") a perffile must still exist for the depempb employee. A successful cancel
 * refreshes the list, and two columns are pinned when the columns are built.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pmd.business.application.service.PerffileChangeApplicationService;

/**
 * 档案变动确认列表页面
 */
public class PerffileChangeListPlugin extends HRDataBaseList {

    /**
     * 入档
     */
    private static final String TBL_ADD = "tbladd";
    /**
     * 离档
     */
    private static final String TBL_LEAVE = "tblleave";
    /**
     * 作废
     */
    private static final String TBL_CANCEL = "tblcancel";
    /**
     * 确认变动
     */
    private static final String TBL_CONFIRM = "confirmchange";

    /**
     * Singleton service that loads a task by id and finds the perffile of an employee record; one
     * reference is shared by every instance of this plugin.
     */
    private static final PerffileChangeApplicationService PERFFILE_CHANGE_APP_SERVICE = PerffileChangeApplicationService.getInstance();

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is always cancelled, so a click on a number opens only the
        // detail form below, and a click on another field does nothing.
        args.setCancel(true);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("number".equals(fieldName)) {
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView)formView;
                String perffileChangeId = listView.getFocusRowPkId().toString();
                //查询该任务信息
                DynamicObject perffileChange = PERFFILE_CHANGE_APP_SERVICE.loadSingle((Long) listView.getFocusRowPkId());
                final String chgMode = perffileChange.getString("chgmode");
                // A leave task whose perffile no longer exists is stopped here with a tip, and no
                // detail page is opened.
                if ("2".equals(chgMode)) {
                    // 校验该环节是否已失效
                    DynamicObject leavePerffile = PERFFILE_CHANGE_APP_SERVICE.queryPerffileByDepempId(perffileChange.getLong("depempb.id"));
                    if(HRObjectUtils.isEmpty(leavePerffile)){
                        this.getView().showTipNotification(ResManager.loadKDString("任务对应的档案已失效，创建失败。", "PerffileChangeListPlugin_0", "opmc-pmd-formplugin"));
                        args.setCancel(true);
                        return;
                    }
                }
                // 跳转详情页面
                final BaseShowParameter showParameter = new BaseShowParameter();
                showParameter.setFormId("pmd_perffilechangedetail");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The detail opens read-only in a new main tab; the edit plugin leaves this form
                // id out of its modal switch.
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setPkId(perffileChangeId);
                // The page id joins this list's page id, the app id and the focused row key, so
                // each record gets its own id, e.g. page P, app A and key 42 give "PA42".
                showParameter.setPageId(this.getView().getPageId() + this.getView().getFormShowParameter().getAppId() + this.getFocusRowPkId());
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * 注册工具栏按钮点击监听
     * @param eventObject eventObject
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the add, leave and cancel buttons are registered here.
        this.addItemClickListeners(TBL_ADD, TBL_LEAVE, TBL_CANCEL);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        // The checks run in a fixed order, and the first failure cancels the click: row count
        // first, then processing status, then the rules for each button and chgmode.
        if (TBL_ADD.equals(key) || TBL_LEAVE.equals(key) || TBL_CANCEL.equals(key) || TBL_CONFIRM.equals(key)) {
            // Exactly one row must be selected, e.g. two selected rows hit the batch tip and the
            // operation never runs.
            if (this.getSelectedRows().size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "PerffileChangeListPlugin_1", "opmc-pmd-formplugin"));
                evt.setCancel(true);
                return;
            }
            if (this.getSelectedRows().size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("功能不支持批量操作。", "PerffileChangeListPlugin_2", "opmc-pmd-formplugin"));
                evt.setCancel(true);
                return;
            }
            //查询该任务信息
            DynamicObject perffileChange = PERFFILE_CHANGE_APP_SERVICE.loadSingle((Long) getSelectedRows().getPrimaryKeyValues()[0]);
            // Only tasks with processstatus "1" may be acted on; the cancel button gets its own
            // wording of the tip.
            if (!"1".equals(perffileChange.getString("processstatus"))) {
                String tip = TBL_CANCEL.equals(key)
                        ? ResManager.loadKDString("仅支持作废“待处理”状态的任务。", "PerffileChangeListPlugin_3", "opmc-pmd-formplugin")
                        : ResManager.loadKDString("仅支持操作“待处理”状态的任务。", "PerffileChangeListPlugin_4", "opmc-pmd-formplugin");
                this.getView().showTipNotification(tip);
                evt.setCancel(true);
                return;
            }
            String chgMode = perffileChange.getString("chgmode");
            // Add is refused on a leave task (chgmode "2"); other chgmode values pass.
            if (TBL_ADD.equals(key) && "2".equals(chgMode)) {
                this.getView().showTipNotification(ResManager.loadKDString("该任务不支持创建档案。", "PerffileChangeListPlugin_5", "opmc-pmd-formplugin"));
                evt.setCancel(true);
                return;
            }
            if (TBL_LEAVE.equals(key)) {
                // Leave is refused for add tasks (chgmode "0"); any other mode goes on to the
                // perffile check below.
                if ("0".equals(chgMode)) {
                    this.getView().showTipNotification(ResManager.loadKDString("该任务不支持失效档案。", "PerffileChangeListPlugin_6", "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                // 校验该环节是否已失效
                DynamicObject leavePerffile = PERFFILE_CHANGE_APP_SERVICE.queryPerffileByDepempId(perffileChange.getLong("depempb.id"));
                if(HRObjectUtils.isEmpty(leavePerffile)){
                    this.getView().showTipNotification(ResManager.loadKDString("任务对应的档案已失效，创建失败。", "PerffileChangeListPlugin_0", "opmc-pmd-formplugin"));
                    evt.setCancel(true);
                    return;
                }
            }
            if (TBL_CONFIRM.equals(key)) {
                // A confirm on a leave task returns here whether or not the check fails; a confirm
                // in any other mode passes with no further checks.
                if ("2".equals(chgMode)) {
                    // 校验该环节是否已失效
                    DynamicObject leavePerffile = PERFFILE_CHANGE_APP_SERVICE.queryPerffileByDepempId(perffileChange.getLong("depempb.id"));
                    if(HRObjectUtils.isEmpty(leavePerffile)){
                        this.getView().showTipNotification(ResManager.loadKDString("任务对应的档案已失效，创建失败。", "PerffileChangeListPlugin_0", "opmc-pmd-formplugin"));
                        evt.setCancel(true);
                    }
                    return;
                }
            }

        }
    }

    /**
     * 作废后刷新
     * @param afterDoOperationEventArgs afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String key = afterDoOperationEventArgs.getOperateKey();
        // Only a successful cancel reloads the list so its rows show the result; other operations
        // leave the list as it is.
        if ("cancel".equals(key) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 固定相应的字段
     * @param args  args
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // fseq and processstatus are pinned so they stay in view when the list scrolls sideways;
        // each name must match a list column, since getListColumn's result is used directly.
        List<String> fixedColumnList = Arrays.asList("fseq", "processstatus");
        fixedColumnList.forEach(column -> {
            args.getListColumn(column).setFixed(true);
        });
    }

}
