// Stand-in for the platform's open style of a shown form.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    public FloatingDirection floatingDirection;
    public String targetKey;
    public StyleCss inlineStyleCss;

    public ShowType getShowType() { return showType; }
    public void setShowType(ShowType showType) { this.showType = showType; }
    public void setFloatingDirection(FloatingDirection direction) { this.floatingDirection = direction; }
    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }
    public void setInlineStyleCss(StyleCss css) { this.inlineStyleCss = css; }
}
