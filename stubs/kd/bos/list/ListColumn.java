// Stand-in for the platform's list column: records whether it is fixed and a hyperlink.
package kd.bos.list;

public class ListColumn implements IListColumn {
    public boolean fixed;
    public boolean hyperlink;

    public ListColumn(boolean hyperlink) { this.hyperlink = hyperlink; }
    @Override public void setFixed(boolean fixed) { this.fixed = fixed; }
    @Override public void setHyperlink(boolean hyperlink) { this.hyperlink = hyperlink; }
}
