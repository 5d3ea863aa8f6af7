/*
 * Tests the objective tree list (pmd_objectivetreelist over pmd_objective) and the objective form.
 * The tree is built from enabled pbs_pot pools: a node click filters the rows to that pool, and
 * node "0" shows all objectives. The iscontainlower switch adds child pools, and refresh and
 * expand rebuild nodes from current Store data. The form test checks how the duty and evaluation
 * person fields show and search pool members.
 */
package kd.opmc.pmd.formplugin.web.objective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.TreeListView;
import kd.opmc.pmd.formplugin.web.HostTestBase;

class ObjectiveTest extends HostTestBase {
    private static TreeListView objectiveTree() {
        return openList("pmd_objectivetreelist", "pmd_objective");
    }

    @Test
    void j27TreeHoldsEnabledPoolsAndANodeClickListsItsObjectives() {
        TreeListView tree = objectiveTree();
        TreeNode root = tree.getTreeModel().getRoot();
        // Pools 5003 and 5004 are missing at the start. The refresh test enables 5003 and then
        // finds 5004 under it, which shows a pool is left out when it is disabled or sits under a
        // disabled parent.
        assertEquals("集团目标池", root.getTreeNode("5001").getText());
        assertEquals("5005", root.getTreeNode("5002").getChildren().get(0).getId());
        assertNull(root.getTreeNode("5003"));
        assertNull(root.getTreeNode("5004"));

        // Pool 5002 alone lists 5202, while node "0" lists all four objectives.
        tree.clickNode("5002");
        assertEquals(List.of(5202L), ids(tree.rows));
        tree.clickNode("0");
        assertEquals(List.of(5201L, 5202L, 5203L, 5204L), ids(tree.rows));
    }

    @Test
    void containLowerAddsTheChildPoolsAndRefreshesTheList() {
        TreeListView tree = objectiveTree();
        tree.clickNode("5002");
        // Setting the switch refreshes the rows with no new click, adding 5203 from a pool below
        // 5002.
        tree.getModel().setValue("iscontainlower", Boolean.TRUE);

        assertEquals(List.of(5202L, 5203L), ids(tree.rows));
    }

    @Test
    void refreshAndExpandRebuildTheNode() {
        TreeListView tree = objectiveTree();
        // The pool is enabled and an objective saved straight in Store, so only a rebuild through
        // tblrefresh can make them appear.
        Store.get("pbs_pot", 5003L).set("enable", "1");
        long objective = Store.save(new DynamicObject("pmd_objective")).getLong("id");
        tree.click("tblrefresh");
        assertEquals("5004", tree.getTreeModel().getRoot().getTreeNode("5003").getChildren().get(0).getId());
        assertTrue(ids(tree.rows).contains(objective));

        DynamicObject pot = new DynamicObject("pbs_pot");
        pot.set("name", "自动化目标池");
        pot.set("parent", Store.get("pbs_pot", 5005L));
        pot.set("enable", "1");
        Store.save(pot);
        // Expanding 5005 reloads its children from Store and picks up the pool saved after the
        // tree opened.
        tree.expandNode("5005");
        assertEquals("自动化目标池", tree.getTreeModel().getRoot().getTreeNode("5005").getChildren().get(0).getText());
        // Across the refresh and the expand, the tree view records exactly two node updates.
        assertTrue(tree.getTreeView().updatedNodes.size() == 2);
    }

    @Test
    void j28PoolMembersShowNameWithPoolAndSearchByPersonNumber() {
        FormView objective = open("pmd_objective", 5201L);
        BasedataEdit dutyPerson = objective.getControl("dutyperson");
        BasedataEdit evalPerson = objective.getControl("evalperson");

        // Pool-member fields show the person's name followed by the pool name in parentheses, and
        // search by person number.
        assertEquals("张三(研发目标池)", dutyPerson.displayProp);
        assertEquals("P001", dutyPerson.editSearchProp);
        assertEquals("李四(测试目标池)", evalPerson.displayProp);

        // Clearing the value clears both the display and the search text, instead of leaving the
        // old member's.
        objective.getModel().setValue("dutyperson", null);
        assertNull(dutyPerson.displayProp);
        assertNull(dutyPerson.editSearchProp);
    }
}
