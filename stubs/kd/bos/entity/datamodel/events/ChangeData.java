// Stand-in for the platform's change of one field value on one row.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
    private final DynamicObject dataEntity;
    private final Object oldValue;
    private final Object newValue;
    private final int rowIndex;

    public ChangeData(DynamicObject dataEntity, Object oldValue, Object newValue, int rowIndex) {
        this.dataEntity = dataEntity;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getDataEntity() { return dataEntity; }
    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
    public int getRowIndex() { return rowIndex; }
}
