// Stand-in for the HR layer's org-structure capability of a tree list: it wires the tree's node clicks to the template.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.EventObject;

import kd.bos.form.control.TreeView;

public class StructProjectCapable {
    private final AdminOrgTreeListTemplate template;

    public StructProjectCapable(AdminOrgTreeListTemplate template) { this.template = template; }

    public void registerListener(EventObject event) {
        TreeView treeView = template.getView().getControl("treeview");
        treeView.addTreeNodeClickListener(template);
    }
}
