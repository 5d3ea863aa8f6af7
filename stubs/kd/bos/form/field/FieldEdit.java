// Stand-in for the platform's field control: records whether input is required.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public boolean mustInput;

    public void setMustInput(boolean mustInput) { this.mustInput = mustInput; }
}
