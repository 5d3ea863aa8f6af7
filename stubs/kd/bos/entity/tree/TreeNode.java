// Stand-in for the platform's tree node.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private final String text;
    private List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentId, String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public List<TreeNode> getChildren() { return children; }
    public void setChildren(List<TreeNode> children) { this.children = children; }

    /** This node or the first node under it with that id, or null. */
    public TreeNode getTreeNode(String nodeId) {
        if (id.equals(nodeId)) {
            return this;
        }
        return children.stream().map(child -> child.getTreeNode(nodeId)).filter(n -> n != null).findFirst().orElse(null);
    }
}
