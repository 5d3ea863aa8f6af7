// Stand-in for the HR layer's admin-org tree list template: the list keeps the rows of the user's permitted admin orgs,
// and a clicked org node filters it by the filter the subclass builds over the org and, when asked, its sub-orgs.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public abstract class AdminOrgTreeListTemplate extends AbstractListPlugin implements TreeNodeClickListener, SearchEnterListener {
    private final OrgTreeModel orgTreeModel;

    protected AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) { this.orgTreeModel = orgTreeModel; }

    protected abstract String getListPermProKey();
    protected abstract QFilter buildNodeClickFilter(BuildTreeListFilterEvent event);
    protected abstract boolean isDefDirectlySubOrg();

    public StructProjectCapable getStructProjectCapable() { return new StructProjectCapable(this); }

    @Override
    public void treeNodeClick(TreeNodeEvent event) { ((TreeListView) getView()).refresh(); }

    @Override
    public void setFilter(SetFilterEvent event) {
        AuthorizedOrgResultWithSub perm = HRPermissionServiceHelper.getAuthorizedAdminOrgsWithSub(RequestContext.get().getCurrUserId(),
                null, getView().getEntityId(), null, getListPermProKey());
        if (!perm.isHasAllOrgPerm()) {
            List<Long> orgIds = perm.getHasPermOrgsWithSub().stream().map(OrgSubInfo::getOrgId).collect(Collectors.toList());
            event.getQFilters().add(new QFilter(getListPermProKey(), "in", orgIds));
        }
        Object nodeId = currentNodeId();
        if (nodeId != null) {
            event.getQFilters().add(buildNodeClickFilter(new BuildTreeListFilterEvent(this)));
        }
    }

    /** The clicked org and, when isDefDirectlySubOrg says so, every org under it. */
    protected List<Long> getAllOrgBoIdList() {
        return orgTreeModel.getOrgIds(Long.valueOf(currentNodeId().toString()), isDefDirectlySubOrg());
    }

    private Object currentNodeId() { return ((TreeListView) getView()).getTreeModel().getCurrentNodeId(); }
}
