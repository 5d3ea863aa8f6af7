// Stand-in for the platform's event after an F7 pick.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {
    public AfterF7SelectEvent(Object source) { super(source); }
}
