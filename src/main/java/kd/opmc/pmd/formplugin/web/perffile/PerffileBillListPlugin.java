/*
 * Customizes the pmd_perffile list in four ways: name hyperlinks open a detail tab, rows are
 * limited to organizations the current user may access, key columns are frozen, and empty OR
 * branches on person filters are dropped before querying. After each operation, afterDoOperation
 * dispatches on the operation key. Most keys go through postAuditErrInfosProcess, which rewrites
 * the messages of the first validate-error group to carry bill numbers. Audit then passes through
 * buildAuditTips, which turns license messages into notifications. The remaining keys open the
 * history-version tree list, the status-modification modal or the modification-record list.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PerffileBillListPlugin extends HRDataBaseList {

	private static final String DEPEMP_PERSON_NAME = "depemp_person_name";
	/**
	 * 显示历史版本操作标识
	 */
	private static final String SHOWHISVERSION = "hisversion";
	/**
	 * 历史表单标识
	 */
	private static final String HISVERSION_FORMID = "pmd_perffilehislist";

	/**
	 * 审核
	 */
	private static final String AUDIT = "audit";

	/**
	 * 撤销
	 */
	private static final String UNSUBMIT = "unsubmit";

	/**
	 * 提交
	 */
	private static final String SUBMIT = "submit";

	/**
	 * 删除
	 */
	private static final String DELETE = "donothing_delete";

	/**
	 * 失效
	 */
	private static final String INVALID = "invalid";
	/**
	 * 树列表ID
	 */
	private static final String TREE_FORMID = "pmd_perffiletreelist";
	/**
	 * logger
	 */
	private static final Log LOGGER = LogFactory.getLog(PerffileBillListPlugin.class);
	/**
	 * 服务工具类
	 */
	private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

	/**
	 * Field keys used both for the hyperlink check and the frozen-column list.
	 */
	private static final String NAME = "name";
	private static final String BILLNO = "billno";

	/**
	 * 修改档案状态
	 */
	private static final String MODIFY = "modifyarchivesstatus";

	/**
	 * 修改记录
	 */
	private static final String MODIFYRECORD = "modifyrecord";


	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// 关闭默认的超链接行为
		args.setCancel(true);
		// Every hyperlink click is cancelled, and only the name field opens anything; clicks on
		// other hyperlinked fields do nothing.
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		// 超连接打开ID详情
		if (NAME.equals(fieldName)) {
			IFormView formView = getView();
			if (formView instanceof IListView) {
				IListView listView = (IListView) formView;
				// The focused row's primary key is cast to Long, so the entity's key must be a
				// long id.
				Long perffileId = (Long) listView.getFocusRowPkId();
				// 调用打开详情页面
				BaseShowParameter showParameter = new BaseShowParameter();
				showParameter.setFormId("pmd_perffile_detail");
				// 浏览态，点击打开系统新页签，区分于换版本打开态
				showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				DynamicObject perffile = HELPER.queryOne("billstatus", perffileId);
				// Status A opens the detail editable with fromPage=revise. Any other status,
				// including a null one, opens it read-only.
				if (!"A".equals(perffile.getString("billstatus"))) {
					showParameter.setStatus(OperationStatus.VIEW);
				} else {
					showParameter.setCustomParam("fromPage", "revise");
				}

				showParameter.setPkId(perffileId);
				// Concatenates list page id, app id and record id, giving each record opened from
				// this list its own page id.
				String pageId = getView().getPageId() + getView().getFormShowParameter().getAppId() + getFocusRowPkId();
				showParameter.setPageId(pageId);
				getView().showForm(showParameter);
			}
		}

	}

	/**
	 * 自定义过滤条件，只查询管理权限内的数据
	 *
	 * @param e
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		IFormView parentView = getView().getParentView();
		// When the list is embedded in epa_apphome, no organization restriction is added.
		if (parentView != null && "epa_apphome".equals(parentView.getFormShowParameter().getFormId())) {
			return;
		}
		long userId = RequestContext.get().getCurrUserId();
		HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId);
		// Users with permission on all organizations get no extra filter; others see only rows
		// whose pmdorg is in their permitted org list.
		if (!result.hasAllOrgPerm()) {
			e.setMainOrgQFilter(new QFilter("pmdorg", "in", result.getHasPermOrgs()));
		}
	}

	/**
	 * 列表创建列信息
	 *
	 * @param args
	 */
	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		// 冻结列
		List<String> fixedColumnList = Arrays.asList("fseq", "person.headsculpture", "depemp.person.name",
				"depemp.person.number", "number", NAME, BILLNO);
		// Columns missing from the list definition are skipped, so the list works without some of
		// them.
		fixedColumnList.forEach(column -> {
			if (args.getListColumn(column) != null) {
				args.getListColumn(column).setFixed(true);
			}
		});

		// 查找模式下，不显示“姓名”的超链接
		ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
		if (parameter.isLookUp()) {
			// Unlike the loop above, this has no null check, so a lookup list must contain the
			// name column.
			IListColumn listColumn = args.getListColumn(NAME);
			listColumn.setHyperlink(false);
		}

	}

	/**
	 * 清理人员相关过滤条件中值为QEmptyValue的OR嵌套条件。
	 * 
	 * @param args
	 */
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// Any provider installed by the super call is replaced by this anonymous one, which
		// post-processes the filters the base provider builds.
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public List<QFilter> getQFilters() {

				List<QFilter> qFilters = super.getQFilters();
				for (QFilter qFilter : qFilters) {
					String property = qFilter.getProperty();
					// Matching is by substring, so any field path containing "person", such as
					// depemp.person.name, is examined.
					if (property.contains("person")) {

						final List<QFilter.QFilterNest> nests = qFilter.getNests(true);
						for (QFilter.QFilterNest nest : nests) {
							final QFilter filter = nest.getFilter();
							// Only OR branches whose value is QEmptyValue.value are removed. For
							// example, "x = 'a' OR x = empty" keeps just "x = 'a'". The log lines
							// record the filter before and after removal.
							if ("OR".equals(nest.getOp()) && QEmptyValue.value.equals(filter.getValue())) {
								LOGGER.info("before clear nest filter string : " + qFilter.toString());
								nest.remove();
								LOGGER.info("cleared nest filter string : " + qFilter.toString());
							}
						}
					}
				}

				return qFilters;
			}
		});

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operationKey = afterDoOperationEventArgs.getOperateKey();
		switch (operationKey) {
			case SHOWHISVERSION:
				// 历史版本
				showHisVersionListPage();
				break;
			case AUDIT:
				// 审核
				postAuditErrInfosProcess(AUDIT, afterDoOperationEventArgs);
				// Runs after postAuditErrInfosProcess, so the "error" check in buildAuditTips sees
				// messages that may already carry bill-number prefixes.
				buildAuditTips(afterDoOperationEventArgs);
				break;
			case UNSUBMIT:
				// 撤销
				postAuditErrInfosProcess(UNSUBMIT, afterDoOperationEventArgs);
				break;
			case SUBMIT:
				// 提交
				postAuditErrInfosProcess(SUBMIT, afterDoOperationEventArgs);
				break;
			case DELETE:
				// 删除
				postAuditErrInfosProcess(DELETE, afterDoOperationEventArgs);
				// Deleted rows would otherwise stay selected and visible; clearing and refreshing
				// drops them.
				IListView listView = (IListView) this.getView();
				listView.clearSelection();
				listView.refresh();
				break;
			case INVALID:
				// 失效
				postAuditErrInfosProcess(INVALID, afterDoOperationEventArgs);
				break;
			case MODIFY:
				// 修改档案状态
				modifyArchivesStatus(afterDoOperationEventArgs);
				break;
			case MODIFYRECORD:
				// 修改记录
				showModifyRecordListPage();
				break;
			default:
				break;
		}
	}

	/**
	 * 构建审核提示信息：错误信息和警告信息
	 *
	 * @param eventArgs
	 */
	private void buildAuditTips(AfterDoOperationEventArgs eventArgs) {
		OperationResult operationResult = eventArgs.getOperationResult();
		// With no operation result, no tips are shown at all.
		if (operationResult != null) {
			ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
			// 不是全部成功，就要处理
			if (!validateResultCollection.isSuccess()) {
				List<ValidateResult> validateResults = validateResultCollection.getValidateErrors();
				for (ValidateResult result : validateResults) {
					List<OperateErrorInfo> operateErrorInfos = result.getAllErrorInfo();
					for (int i = 0; i < operateErrorInfos.size(); i++) {
						OperateErrorInfo operateErrorInfo = operateErrorInfos.get(i);
						String message = operateErrorInfo.getMessage();
						if (HRStringUtils.isNotEmpty(message)) {
							//默认弹层提示-OperateErrorInfo中的信息需要改为其他方式提示
							operationResult.setShowMessage(true);
							// Messages containing "error" are license messages. They are removed
							// from the list and shown as notifications instead. The index steps
							// back so the element shifting into slot i is still checked. For [a,
							// b(error), c], b is removed at i=1, i becomes 0, and the loop's
							// increment checks c at 1.
							if (message.contains("error")) {
								operateErrorInfos.remove(i);
								i = i - 1;
								// Level value 0 means the limit was exceeded and shows an error
								// notification. Any other level shows a tip that the limit is
								// near. With exactly one selected row, an "audit failed"
								// notification comes first and the default popup is suppressed.
								if (operateErrorInfo.getLevel().getValue() == 0) {
									if (this.getSelectedRows().size() == 1) {
										//单条选择时，屏蔽需要通知信息
										operationResult.setShowMessage(false);
										String preMsg = ResManager.loadKDString("审核失败。", "PerffileBillListPlugin_0",
												"opmc-pmd-formplugin");
										this.getView().showErrorNotification(preMsg);
									}
									//许可超限错误提示
									this.getView()
											.showErrorNotification(String.format(
													ResManager.loadKDString(
															"目标与绩效管理应用分组许可占用数量已超出购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。",
															"PerffileBillListPlugin_1", "opmc-pmd-formplugin")));
								} else {
									this.getView()
											.showTipNotification(String.format(
													ResManager.loadKDString(
															"目标与绩效管理应用分组许可占用数量即将达到购买数量上限，请联系系统管理员及时补充许可购买数量。",
															"PerffileBillListPlugin_2", "opmc-pmd-formplugin")));
								}

							}
						}
					}

					// Once a result's error list is empty, the default popup is switched off,
					// since everything was already shown as notifications.
					if (operateErrorInfos.size() == 0) {
						operationResult.setShowMessage(false);
					}
				}

			}

			String message = operationResult.getMessage();
			// 审核处理结果
			if (HRStringUtils.isNotEmpty(message) && message.contains("filecertwarn")) {
				ValidateResultCollection validateResult = eventArgs.getOperationResult().getValidateResult();
				if (validateResult.isSuccess()) {
					operationResult.setShowMessage(false);
					String preMsg = ResManager.loadKDString("审核成功。", "PerffileBillListPlugin_3",
							"opmc-pmd-formplugin");
					this.getView().showSuccessNotification(preMsg);
				}
				String result = message.replace("filecertwarn", "");
				this.getView().showTipNotification(result);
			}
		}
	}

	/**
	 * 对操作之后的错误信息进行处理
	 *
	 * @param operation              操作
	 * @param afterDoOperationEventArgs 操作事件参数
	 */
	private void postAuditErrInfosProcess(String operation, AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// Acts only when errors exist, and only on the error infos of the first ValidateResult.
		if (afterDoOperationEventArgs.getOperationResult().getValidateResult().errorSize() > 0) {
			List<OperateErrorInfo> errInfos = afterDoOperationEventArgs.getOperationResult().getValidateResult()
					.getValidateErrors().get(0).getAllErrorInfo();
			Map<Object, String> billNos = afterDoOperationEventArgs.getOperationResult().getBillNos();

			List<OperateErrorInfo> retErrorInfos = errInfos.stream().map(errorInfo -> {

				String message = errorInfo.getMessage();
				// For submit, each message is replaced by a fixed text saying only draft bills can
				// be submitted.
				if (HRStringUtils.equals(SUBMIT, operation)) {
					message = ResManager.loadKDString("仅支持提交“暂存”状态的单据。", "PerffileBillListPlugin_4",
							"opmc-pmd-formplugin");
				}

				if (errInfos.size() > 1) {
					// 批量操作
					if (!message.contains(billNos.get(errorInfo.getPkValue().toString()))) {
						message = billNos.get(errorInfo.getPkValue().toString()) + ":" + message;
						errorInfo.setMessage(message);
					}
				} else {
					// A single error keeps its message, or the submit text, without a prefix.
					errorInfo.setMessage(message);
				}
				return errorInfo;
			}).collect(Collectors.toList());

			// 重新设置返回的错误信息
			afterDoOperationEventArgs.getOperationResult().getValidateResult().getValidateErrors().get(0)
					.setAllErrorInfo(retErrorInfos);
		}
	}

	/**
	 * 打开历史版本列表页，显示树列表
	 */
	private void showHisVersionListPage() {
		ListShowParameter showParameter = new ListShowParameter();
		// History shows only records with status C or D that are not the current version, opened
		// in the tree list form with the history list as its bill form.
		showParameter.getListFilterParameter().getQFilters()
				.add(new QFilter("billstatus", "in", new String[]{"C", "D"}));
		showParameter.getListFilterParameter().getQFilters().add(new QFilter("iscurrentversion", "!=", "1"));
		showParameter.setBillFormId(HISVERSION_FORMID);
		// 设置树列表弹出界面
		showParameter.setFormId(TREE_FORMID);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(showParameter);
	}

	/**
	 * 修改档案状态
	 *
	 * @param args args
	 */
	private void modifyArchivesStatus(AfterDoOperationEventArgs args) {
		// Anything but exactly one selected row is rejected.
		if (this.getSelectedRows().size() != 1) {
			this.getView().showTipNotification(ResManager.loadKDString("功能不支持批量操作。", "PerffileBillListPlugin_5",
					"opmc-pmd-formplugin"));
			return;
		}
		Long perffileId = (Long) this.getSelectedRows().getPrimaryKeyValues()[0];

		DynamicObject perffile = HELPER.loadSingle(perffileId);
		// Only status C may be modified; any other status, including a null one, is rejected with
		// a tip.
		if (!"C".equals(perffile.getString("billstatus"))) {
			this.getView().showTipNotification(
					ResManager.loadKDString("档案未审核，不支持修订考核状态。", "PerffileBillListPlugin_6", "opmc-pmd-formplugin"));
			return;
		}
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.setFormId("pmd_perffilemodify");
		// The modal receives the record id as the custom parameter perffileId.
		baseShowParameter.setCustomParam("perffileId", perffileId);
		baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(baseShowParameter);

	}

	/**
	 * 修改记录页面
	 */
	private void showModifyRecordListPage() {
		ListShowParameter showParameter = new ListShowParameter();
		// A generic list of all pmd_perffilemodify records, with no filter added here.
		showParameter.setFormId("bos_list");
		showParameter.setBillFormId("pmd_perffilemodify");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(showParameter);
	}


}
