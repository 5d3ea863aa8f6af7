/*
 * Changes how the dutyperson and evalperson pot-member pickers show their chosen value: as the
 * person's name followed by the pot name in parentheses, for example "<person>(<pot>)". The edit
 * box searches by the person's number instead.
 */
package kd.opmc.pmd.formplugin.web.objective;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pmd.common.constants.ObjectiveConstants;

public class ObjectivePotMemberF7Plugin extends AbstractFormPlugin implements BasedataEditListener, ObjectiveConstants {
    @Override
    public void initialize() {
        super.initialize();
        BasedataEdit dutyPerson = this.getControl("dutyperson");
        // The controls may be absent from a given form layout, so a listener is attached only to
        // those that exist.
        if (!HRObjectUtils.isEmpty(dutyPerson)) {
            dutyPerson.addBasedataEditListener(this);
        }
        BasedataEdit evalPerson = this.getControl("evalperson");
        if (!HRObjectUtils.isEmpty(evalPerson)) {
            evalPerson.addBasedataEditListener(this);
        }
    }

    public void afterBindingData(AfterBindingDataEvent evt) {
        DynamicObject bindObject = (DynamicObject) evt.getDataEntity();
        String personName = bindObject.getString("person.name");
        String potName = bindObject.getString("pot.name");
        evt.setDisplayProp(String.format("%s(%s)", personName, potName));
        // Typing in the field then matches on person.number, not on the displayed composite text.
        evt.setEditSearchProp(bindObject.getString("person.number"));
    }

}
