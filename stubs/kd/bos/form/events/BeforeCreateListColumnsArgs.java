// Stand-in for the platform's event before the list columns are made.
package kd.bos.form.events;

import java.util.Map;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final Map<String, ? extends IListColumn> columns;

    public BeforeCreateListColumnsArgs(Map<String, ? extends IListColumn> columns) { this.columns = columns; }
    public IListColumn getListColumn(String key) { return columns.get(key); }
}
