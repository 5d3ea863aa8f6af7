// Stand-in for the platform's localised string: one locale only.
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) { this.value = value; }
    public String getLocaleValue() { return value; }
}
