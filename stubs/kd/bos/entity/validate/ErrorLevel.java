// Stand-in for the platform's level of an operation message: 0 is an error.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error(0), Warning(1);

    private final int value;

    ErrorLevel(int value) { this.value = value; }
    public int getValue() { return value; }
}
