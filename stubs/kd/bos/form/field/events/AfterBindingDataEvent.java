// Stand-in for the platform's event when a basedata value is bound: what is shown and searched.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterBindingDataEvent extends EventObject {
    private final Object dataEntity;
    private String displayProp;
    private String editSearchProp;

    public AfterBindingDataEvent(Object source, Object dataEntity) {
        super(source);
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() { return dataEntity; }
    public String getDisplayProp() { return displayProp; }
    public void setDisplayProp(String displayProp) { this.displayProp = displayProp; }
    public String getEditSearchProp() { return editSearchProp; }
    public void setEditSearchProp(String editSearchProp) { this.editSearchProp = editSearchProp; }
}
