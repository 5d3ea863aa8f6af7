// Stand-in for the platform's tree control: its click and expand listeners and the nodes updated on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
    public final Set<TreeNodeClickListener> clickListeners = new LinkedHashSet<>();
    public final Set<TreeNodeQueryListener> queryListeners = new LinkedHashSet<>();
    public final List<TreeNode> updatedNodes = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) { clickListeners.add(listener); }
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) { queryListeners.add(listener); }
    /**
     * Only records the node; the platform's tree sends the update to the client.
     */
    public void updateNode(TreeNode node) { updatedNodes.add(node); }
}
