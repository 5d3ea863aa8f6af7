// Stand-in for the platform's selected list rows: their primary keys.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;

public class ListSelectedRowCollection extends ArrayList<Object> {
    public ListSelectedRowCollection(Collection<Object> pks) { super(pks); }
    public Object[] getPrimaryKeyValues() { return toArray(); }
}
