// Stand-in for the platform's standard tree list plug-in: a clicked node filters the list by parent.
package kd.bos.list.plugin;

import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeModel;
import kd.bos.orm.query.QFilter;

public class StandardTreeListPlugin extends AbstractListPlugin {
    private ITreeListView treeListView;

    public void setTreeListView(ITreeListView treeListView) { this.treeListView = treeListView; }
    public ITreeListView getTreeListView() { return treeListView; }
    public TreeModel getTreeModel() { return treeListView.getTreeModel(); }
    public void treeNodeClick(TreeNodeEvent e) { }

    @Override
    public void setFilter(SetFilterEvent e) {
        if (getTreeModel().getCurrentNodeId() != null) {
            e.getQFilters().add(new QFilter("parent", "=", getTreeModel().getCurrentNodeId()));
        }
    }
}
