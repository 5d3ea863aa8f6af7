// Stand-in for the platform's operation message about one record.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {
    private final Object pkValue;
    private final ErrorLevel level;
    private String message;

    public OperateErrorInfo(Object pkValue, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() { return pkValue; }
    public ErrorLevel getLevel() { return level; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
