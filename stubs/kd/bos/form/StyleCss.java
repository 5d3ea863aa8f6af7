// Stand-in for the platform's inline style of a floating form.
package kd.bos.form;

public class StyleCss {
    public String width;
    public String height;

    public void setWidth(String width) { this.width = width; }
    public void setHeight(String height) { this.height = height; }
}
