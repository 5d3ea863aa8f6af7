/*
 * Drives a tree list whose left tree shows enabled objective pots and whose right list shows the
 * records for the selected pot. The tree is built fully and recursively after data binding. A node
 * is rebuilt on expand or on toolbar refresh. setFilter swaps the platform's "parent" filter for a
 * "dutyorg in" filter built from the selected node and, when iscontainlower is checked, that
 * node's children. Clicking a node or toggling the checkbox refreshes the list so the filter is
 * applied again.
 */
package kd.opmc.pmd.formplugin.web.objective;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.pot.PotMemberApplicationService;

/**
 * 目标树形列表插件，左树按层级展示已启用的目标池
 */
public class ObjectiveTreeListPlugin extends StandardTreeListPlugin implements TreeNodeClickListener,
        TreeNodeQueryListener {

    private static final PotMemberApplicationService POT_MEMBER_SERVICE = PotMemberApplicationService.getInstance();

    @Override
    public void setTreeListView(ITreeListView treeListView) {
        super.setTreeListView(treeListView);
        // The contain-lower checkbox is forced visible so the user can widen the filter to child
        // pots.
        this.getView().setVisible(Boolean.TRUE, "iscontainlower");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        TreeView treeView = this.getView().getControl("treeview");
        treeView.addTreeNodeQueryListener(this);
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        TreeNode rootNode = this.getTreeModel().getRoot();
        // buildTreeNode recurses through all enabled descendants, so the whole tree is loaded here
        // rather than level by level.
        rootNode.setChildren(this.buildTreeNode(rootNode.getId()));
        this.getTreeModel().setRoot(rootNode);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (HRStringUtils.equals("tblrefresh", evt.getItemKey())) {
            // Rebuilding from the root reloads the entire tree from the service.
            this.refreshTreeView(this.getTreeModel().getRoot().getId());
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {
        super.treeNodeClick(treeNodeEvent);
        BillList billList = this.getControl("billlistap");
        billList.refresh();
    }

    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        super.setFilter(filterEvent);
        List<QFilter> qFilters = filterEvent.getQFilters();
        if (CollectionUtils.isEmpty(qFilters)) {
            return;
        }
        for (QFilter qFilter : qFilters) {
            // The default parent filter is removed because the list is filtered by dutyorg
            // instead. The break stops the loop right after removal, before the iterator can fail
            // on the changed list.
            if (qFilter.getProperty().equals("parent")) {
                qFilters.remove(qFilter);
                break;
            }
        }
        String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
        // 选中根节点取全部
        if (this.getTreeModel().getRoot().getId().equals(currentNodeId)) {
            return;
        }
        List<Long> potIds = new ArrayList<>(10);
        potIds.add(Long.valueOf(currentNodeId));
        Boolean isContainLower = (Boolean) this.getModel().getValue("iscontainlower");
        if (isContainLower) {
            // Only the pots returned for this parent id are added, not deeper levels, and no
            // enable check is made here. For example, node 200 with children 201 and 202 gives
            // dutyorg in (200, 201, 202).
            DynamicObjectCollection potCollection = POT_MEMBER_SERVICE.queryPotByParentId(Long.valueOf(currentNodeId));
            if (potCollection.size() > 0) {
                potCollection.forEach(pot -> {
                    potIds.add((Long) pot.get("Id"));
                });
            }
        }
        qFilters.add(new QFilter("dutyorg", "in", potIds));
    }

    public void search(SearchEnterEvent evt) {
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
        // Expanding a node rebuilds its children from the service, replacing whatever was there.
        String currentNodeId = (String) treeNodeEvent.getNodeId();
        this.refreshTreeView(currentNodeId);
    }

    private void refreshTreeView(String currentNodeId) {
        TreeNode rootNode = this.getTreeModel().getRoot();
        List<TreeNode> childNodes = this.buildTreeNode(currentNodeId);
        TreeNode currentNode = rootNode.getTreeNode(currentNodeId);
        // An empty list is set rather than leaving the old children, so pots that were deleted or
        // disabled disappear from the node.
        currentNode.setChildren(childNodes.size() > 0 ? childNodes : new ArrayList<>(10));
        this.getTreeListView().getTreeView().updateNode(currentNode);
    }

    private List<TreeNode> buildTreeNode(String nodeId) {
        // The root stands for top-level pots, which are queried with parent id 0. Any other node
        // id must be numeric.
        Long parentId = this.getTreeModel().getRoot().getId().equals(nodeId) ? 0L : Long.valueOf(nodeId);
        DynamicObjectCollection potCollection = POT_MEMBER_SERVICE.queryPotByParentId(parentId);
        List<TreeNode> childNodes = new ArrayList<>(10);
        if (potCollection.size() > 0) {
            for (DynamicObject pot : potCollection) {
                String id = pot.getString("Id");
                String name = pot.getString("name");
                String enable = pot.getString("enable");
                // Only pots whose enable value is "1" are shown. A disabled pot hides its whole
                // subtree, because recursion happens only inside this branch.
                if (HRStringUtils.equals("1", enable)) {
                    // The node is created with its parent's id, so getTreeNode can later find it
                    // under the root.
                    TreeNode node = new TreeNode(nodeId, id, name);
                    childNodes.add(node);
                    node.setChildren(this.buildTreeNode(id));
                }
            }
        }
        return childNodes;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String fieldKey = changedArgs.getProperty().getName();
        if (!HRStringUtils.equals("iscontainlower", fieldKey)) {
            return;
        }
        // Only the first change-set entry is read, since the checkbox is a single header field.
        Boolean newValue = (Boolean) changedArgs.getChangeSet()[0].getNewValue();
        Boolean oldValue = (Boolean) changedArgs.getChangeSet()[0].getOldValue();
        // The list is refreshed only on a real change, so setFilter runs again with the new
        // checkbox value.
        if (!newValue.equals(oldValue)) {
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }
    }
}
