// Stand-in for the platform's list hyperlink click; a cancel drops the default action.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final HyperLinkClickEvent hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) { this.hyperLinkClickEvent = hyperLinkClickEvent; }
    public HyperLinkClickEvent getHyperLinkClickEvent() { return hyperLinkClickEvent; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
}
