// Stand-in for the platform's event building a tree list node filter.
package kd.bos.list.events;

import java.util.EventObject;

public class BuildTreeListFilterEvent extends EventObject {
    public BuildTreeListFilterEvent(Object source) { super(source); }
}
