// Stand-in for the platform's entry grid: the rows the user selects and the rows locked.
package kd.bos.form.control;

import java.util.Set;
import java.util.TreeSet;

public class EntryGrid extends Control {
    public final Set<Integer> lockedRows = new TreeSet<>();
    private int[] selectRows = new int[0];

    public int[] getSelectRows() { return selectRows; }
    public void selectRows(int... rows) { selectRows = rows; }

    public void setRowLock(boolean lock, int[] rows) {
        for (int row : rows) {
            if (lock) {
                lockedRows.add(row);
            } else {
                lockedRows.remove(row);
            }
        }
    }
}
