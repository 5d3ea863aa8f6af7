/*
 * Provides a selection list whose left tree shows administrative organizations from
 * haos_adminorgstruct and haos_adminorgdetail, and filters list rows by the affiliated
 * administrative organization of the clicked tree node. The inherited template builds the tree and
 * calls back into getListPermProKey, buildNodeClickFilter and isDefDirectlySubOrg. The
 * include-child checkbox feeds isDefDirectlySubOrg. A filter button opens a small floating form
 * that receives the page-cached chkshowdisable value.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;

/**
 * F7树列表：档案视角
 */
public class ErmanFileF7TreeListPlugin extends AdminOrgTreeListTemplate {
	private static final String CHK_INCLUDE_CHILD = "chkincludechild";
	private static final String AFFILIATEADMINORG = "affiliateadminorg";
	private static final String AFFILIATEADMINORG_ID = "affiliateadminorg.id";
	private static final String HAOS_ADMINORGSTRUCT = "haos_adminorgstruct";
	private static final String HAOS_ADMINORGDETAIL = "haos_adminorgdetail";

	public ErmanFileF7TreeListPlugin() {
		// The tree model is fixed at construction, so every instance reads the same structure and
		// detail entities.
		super(new OrgTreeModel(HAOS_ADMINORGSTRUCT, HAOS_ADMINORGDETAIL, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE));
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	/**
	 * 注册事件
	 *
	 * @param eventObject
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		// super.registerListener is not called, so this method wires up only three things: the
		// filter button click, the search box Enter key and the struct-project capability.
		addClickListeners("btntreefilter");
		Search search = getView().getControl("searchap");
		// The search control may be absent from the form layout; the null check keeps registration
		// from failing in that case.
		if (search != null) {
			search.addEnterListener(this);
		}
		getStructProjectCapable().registerListener(eventObject);
	}

	@Override
	protected String getListPermProKey() {
		return AFFILIATEADMINORG;
	}

	@Override
	protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
		// Rows match when their affiliated org id is in the list returned by the inherited
		// getAllOrgBoIdList.
		return new QFilter(AFFILIATEADMINORG_ID, "in", getAllOrgBoIdList());
	}

	@Override
	protected boolean isDefDirectlySubOrg() {
		// The value is cast and unboxed, so a null checkbox value throws NullPointerException
		// here, whereas isIncludeChild reads it through getBoolean.
		return (Boolean) this.getModel().getValue(CHK_INCLUDE_CHILD);
	}

	/**
	 * 获取包含子集
	 */

	public boolean isIncludeChild() {
		return this.getModel().getDataEntity().getBoolean(CHK_INCLUDE_CHILD);
	}

	/**
	 * 成员事件处理
	 *
	 * @param evt
	 */
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		// 显示禁用机构
		if ("btntreefilter".equals(control.getKey().toLowerCase(Locale.ROOT))) {
			FormShowParameter formShowParameter = showAdminOrgTreeFilterDialog();
			formShowParameter.setShowTitle(false);
			this.getView().showForm(formShowParameter);
		}
	}

	/**
	 * 显示行政组织树筛选过滤表单
	 *
	 * @return
	 */
	public FormShowParameter showAdminOrgTreeFilterDialog() {
		FormShowParameter formShowParameter = new FormShowParameter();
		OpenStyle openStyle = formShowParameter.getOpenStyle();
		// 自定义弹出风格
		openStyle.setShowType(ShowType.Floating);
		openStyle.setFloatingDirection(FloatingDirection.RightCenter);
		openStyle.setTargetKey("btntreefilter");
		StyleCss cssValue = new StyleCss();
		cssValue.setWidth("140px");
		cssValue.setHeight("50px");
		openStyle.setInlineStyleCss(cssValue);
		formShowParameter.setFormId("pmd_orgtreefiter");
		String chkShowDisable = (String) this.getPageCache().get("chkshowdisable");
		// The cached value is stored as a string; when nothing is cached yet the dialog receives
		// "false".
		formShowParameter.setCustomParam("chkshowdisable", chkShowDisable == null ? String.valueOf(Boolean.FALSE) : chkShowDisable);
		formShowParameter.setCaption(ResManager.loadKDString("显示禁用", "ErmanFileF7TreeListPlugin_0", "opmc-pmd-formplugin"));
		return formShowParameter;
	}
}
