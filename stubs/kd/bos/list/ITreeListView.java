// Stand-in for the platform's tree list view interface (TreeListView does the work).
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {
    TreeModel getTreeModel();
    TreeView getTreeView();
}
