// Stand-in for the platform's tree model of a tree list: its root and the node the user clicked.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public class TreeModel {
    private TreeNode root = new TreeNode(null, "0", "");
    private Object currentNodeId;

    public TreeNode getRoot() { return root; }
    public void setRoot(TreeNode root) { this.root = root; }
    public Object getCurrentNodeId() { return currentNodeId; }
    public void setCurrentNodeId(Object currentNodeId) { this.currentNodeId = currentNodeId; }
}
