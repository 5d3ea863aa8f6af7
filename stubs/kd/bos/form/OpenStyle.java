// Stand-in for the platform's open style of a shown form.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private FloatingDirection floatingDirection;
    private String targetKey;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() { return showType; }
    public void setShowType(ShowType showType) { this.showType = showType; }
    public FloatingDirection getFloatingDirection() { return floatingDirection; }
    public void setFloatingDirection(FloatingDirection direction) { this.floatingDirection = direction; }
    public String getTargetKey() { return targetKey; }
    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }
    public StyleCss getInlineStyleCss() { return inlineStyleCss; }
    public void setInlineStyleCss(StyleCss css) { this.inlineStyleCss = css; }
}
