// Stand-in for the platform's label control: records its text.
package kd.bos.form.control;

public class Label extends Control {
    public String text;

    public void setText(String text) { this.text = text; }
}
