// Stand-in for the platform's list view interface (ListView does the work).
package kd.bos.list;

public interface IListView {
    Object getFocusRowPkId();
    void clearSelection();
    void refresh();
}
