// Stand-in for the platform's list control of a tree list.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    public void refresh() { ((ListView) view).refresh(); }
}
