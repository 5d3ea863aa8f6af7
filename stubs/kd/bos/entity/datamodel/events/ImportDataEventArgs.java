// Stand-in for the platform's event after an import row is filled; a cancel refuses the row with its messages.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

public class ImportDataEventArgs {
    private final List<String> cancelMessages = new ArrayList<>();
    private boolean cancel;

    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
    public void addCancelMessage(Integer rowIndex, Integer columnIndex, String message) { cancelMessages.add(message); }
    public List<String> getCancelMessages() { return cancelMessages; }
}
