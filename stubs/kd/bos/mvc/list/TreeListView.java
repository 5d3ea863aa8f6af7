// Stand-in for the platform's tree list view: a list with a tree model whose node clicks and expansions
// go to the listeners of its tree control.
package kd.bos.mvc.list;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeModel;

public class TreeListView extends ListView implements ITreeListView {
    private final TreeModel treeModel = new TreeModel();

    @Override public TreeModel getTreeModel() { return treeModel; }
    @Override public TreeView getTreeView() { return getControl("treeview"); }

    /** The user clicks a node: it becomes the current node and the click listeners run. */
    public void clickNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        TreeNodeEvent event = new TreeNodeEvent(getTreeView(), nodeId);
        getTreeView().clickListeners.forEach(l -> l.treeNodeClick(event));
    }

    /** The user expands a node: its children are asked for. */
    public void expandNode(String nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(getTreeView(), nodeId);
        getTreeView().queryListeners.forEach(l -> l.queryTreeNodeChildren(event));
    }
}
