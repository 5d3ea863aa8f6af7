// Stand-in for the platform's list control of a tree list.
package kd.bos.list;

import kd.bos.mvc.list.ListView;

public class BillList extends kd.bos.form.control.Control {
    public void refresh() { ((ListView) view).refresh(); }
}
