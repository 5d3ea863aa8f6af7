// Stand-in for the platform's event before a form opens.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(FormShowParameter source) { super(source); }
    public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }
}
