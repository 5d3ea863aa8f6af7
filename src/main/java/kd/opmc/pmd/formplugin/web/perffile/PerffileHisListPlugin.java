/*
 * A list of performance file versions in which clicking a row's name opens that version's detail
 * form read-only in a new main tab, in place of the default link action. It also fixes a set of
 * identifying columns in place and, when the list is opened for lookup, turns off the person.name
 * link.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 个人绩效档案版本列表插件
 */
public class PerffileHisListPlugin extends HRDataBaseList {

	private static final Log LOGGER = LogFactory.getLog(PerffileHisListPlugin.class);
	private static final String NAME = "name";
	private static final String BILLNO = "billno";
	private static final String HISVERSION="hisversion";

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Default link handling is cancelled for every field, so links other than name do nothing.
		args.setCancel(true);
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		if (NAME.equals(fieldName)){
			IFormView formView = getView();
			if (formView instanceof IListView) {
				openDetailPage((IListView) formView);
			}
		}
	}

	/**
	 * 打开单据详情页面
	 * @param formView
	 */
	private void openDetailPage(IListView formView){
		String perffileId = formView.getFocusRowPkId().toString();
		BaseShowParameter showParameter = new BaseShowParameter();
		showParameter.setFormId("pmd_perffile_detail");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCustomParam("fromPage", "openVersionPage");
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.setPkId(perffileId);
		// The page id joins the list page id, the app id and the focused row's key, so each record
		// gets its own page id and reopening a record yields the same id.
		showParameter.setPageId(this.getView().getPageId() + this.getView().getFormShowParameter().getAppId()
				+ this.getFocusRowPkId());
		this.getView().showForm(showParameter);
	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		List<String> fixedColumnList = Arrays.asList("fseq","person.headsculpture","depemp.person.name","depemp.person.number","number","name","billno","hisversion");
		// Only listed columns that exist in this list are fixed; absent ones are skipped.
		fixedColumnList.forEach(column->{
			if(args.getListColumn(column) !=null){
				args.getListColumn(column).setFixed(true);
			}
		});
		ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
		if(parameter.isLookUp()){
			// In lookup mode the person.name column keeps its text but loses its hyperlink.
			IListColumn listColumn = args.getListColumn("person.name");
			listColumn.setHyperlink(false);
		}
	}
}
