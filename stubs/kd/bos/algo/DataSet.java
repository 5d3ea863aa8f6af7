// Stand-in for the platform's query result set: rows in memory.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {
    private final List<Row> rows;

    public DataSet(List<Row> rows) { this.rows = rows; }
    public boolean isEmpty() { return rows.isEmpty(); }
    public void close() { }
    @Override public Iterator<Row> iterator() { return rows.iterator(); }
}
