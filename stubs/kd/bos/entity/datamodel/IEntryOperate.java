// Stand-in for the platform's entry row operations.
package kd.bos.entity.datamodel;

public interface IEntryOperate {
    void deleteEntryRows(String entryKey, int[] rowIndexs);
}
