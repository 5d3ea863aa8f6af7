// Stand-in for the platform's search box enter event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class SearchEnterEvent extends EventObject {
    public SearchEnterEvent(Object source) { super(source); }
}
